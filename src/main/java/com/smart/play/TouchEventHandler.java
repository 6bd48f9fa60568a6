package com.smart.play;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.smart.log.SmartLog;

/**
 * 把视图上的触摸点换算到云机画面坐标，交给SmartDataSource发送
 */
public class TouchEventHandler {
    private static final int MAX_TOUCH_POINT = 8;

    private SmartDataSource dataSource;
    private byte[] lock;
    private View view;
    private final int[] xs = new int[MAX_TOUCH_POINT];
    private final int[] ys = new int[MAX_TOUCH_POINT];
    private final float[] pressures = new float[MAX_TOUCH_POINT];

    public TouchEventHandler(SmartDataSource dataSource, byte[] lock, View view) {
        this.dataSource = dataSource;
        this.lock = lock;
        this.view = view;
    }

    public void release() {
        dataSource = null;
        view = null;
        lock = null;
    }

    /**
     * @param videoSize    云机画面大小
     * @param isFullscreen 画面是否按视图方向显示（否则竖屏画面横放）
     */
    public boolean handleTouchEvent(MotionEvent event, Point videoSize, boolean isFullscreen) {
        View target = view;
        byte[] sync = lock;
        if (target == null || sync == null || target.getWidth() <= 0 || target.getHeight() <= 0) {
            return false;
        }
        int videoW = videoSize.x;
        int videoH = videoSize.y;
        int count = Math.min(event.getPointerCount(), MAX_TOUCH_POINT);
        for (int i = 0; i < count; i++) {
            float rateX = event.getX(i) / target.getWidth();
            float rateY = event.getY(i) / target.getHeight();
            if (videoW > videoH || isFullscreen) {
                xs[i] = (int) (videoW * rateX);
                ys[i] = (int) (videoH * rateY);
            } else {
                xs[i] = (int) (videoW * (1.0f - rateY));
                ys[i] = (int) (videoH * rateX);
            }
            ys[i] = Math.max(ys[i], 0);
            pressures[i] = event.getPressure(i);
            SmartLog.d(17, "onTouchEvent, x:" + xs[i] + ", y:" + ys[i]);
        }
        synchronized (sync) {
            if (dataSource != null) {
                dataSource.onTouchEvent(event.getActionMasked(), count, xs, ys, pressures, new int[]{videoW, videoH}, event);
            }
        }
        return true;
    }
}
