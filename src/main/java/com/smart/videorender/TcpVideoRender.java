package com.smart.videorender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;

/**
 * TCP流的显示视图：硬解时解码器输出到本视图的Surface；软解时把解码得到的Bitmap画到Surface上。
 * 触摸事件交给Callback。
 */
public class TcpVideoRender extends SurfaceView {
    private VideoRenderer.Callback callback;
    private BaseRenderer renderer;
    private boolean softRender;
    private Bitmap bitmap;

    public TcpVideoRender(Context context) {
        super(context);
    }

    public TcpVideoRender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSoftRender(boolean softRender) {
        this.softRender = softRender;
    }

    public void setCallback(VideoRenderer.Callback callback) {
        this.callback = callback;
    }

    public Surface getSurface() {
        return getHolder().getSurface();
    }

    public synchronized BaseRenderer getRenderer() {
        if (renderer == null && !softRender) {
            renderer = new BaseRenderer(this);
        }
        return renderer;
    }

    public synchronized Bitmap obtainBitmap(int width, int height) {
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            recycleBitmap(bitmap);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    public synchronized void recycleBitmap(Bitmap old) {
        if (old != null && !old.isRecycled()) {
            old.recycle();
        }
        if (old == bitmap) {
            bitmap = null;
        }
    }

    /**
     * 软解：锁定渲染数据后把当前帧画到Surface上
     */
    public void requestRender() {
        VideoRenderer.Callback cb = callback;
        if (!softRender || cb == null || cb.onLockRenderer() < 0) {
            return;
        }
        try {
            synchronized (this) {
                Canvas canvas = bitmap != null ? getHolder().lockCanvas() : null;
                if (canvas != null) {
                    canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                    getHolder().unlockCanvasAndPost(canvas);
                }
            }
        } finally {
            cb.onUnlockRenderer();
        }
        cb.onCollectRenderer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        VideoRenderer.Callback cb = callback;
        if (cb != null && cb.onTouch(event, true)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public synchronized void release() {
        callback = null;
        renderer = null;
        recycleBitmap(bitmap);
    }
}
