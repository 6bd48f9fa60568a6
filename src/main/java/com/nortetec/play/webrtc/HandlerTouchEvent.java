/*
 * Converts an Android MotionEvent into touch points in video-pixel coordinates and passes them to
 * an IView. It reads the video and view sizes from PlayInfo and scales each pointer's view
 * position into the video frame, rotating the axes when the video is portrait and the screen is
 * not vertical. It maps the platform action to one of its own codes and then calls onTouchEvent
 * with static arrays. Those arrays are reused across calls, so slots beyond the current pointer
 * count keep values from earlier events, and all callers share them.
 */
package com.nortetec.play.webrtc;

import android.view.MotionEvent;

import com.baidu.armvm.log.SWLog;
import com.baidu.armvm.videorender.webrtc.PlayInfo;
import com.baidu.armvm.videorender.webrtc.widget.IView;

import java.util.Arrays;

public class HandlerTouchEvent {
    private final static String TAG = HandlerTouchEvent.class.getSimpleName();
    public final static int ACTION_DOWN = 0;
    public final static int ACTION_UP = 1;
    public final static int ACTION_MOVE = 2;
    public final static int ACTION_CANCEL = 3;
    public final static int ACTION_ROLLER = 4;
    /**
     * Pointers beyond eight are dropped, and pointCount never exceeds this.
     */
    public final static int MAX_TOUCH_POINT = 8;
    /**
     * Slots are indexed by pointer index; a lifted pointer's slot is set to -1.
     */
    private static final int[] X_POS = new int[MAX_TOUCH_POINT];
    private static final int[] Y_POS = new int[MAX_TOUCH_POINT];
    private static final float[] FORCE = new float[MAX_TOUCH_POINT];

    /**
     * 判断主控端最新分辨率，然后缩放触点坐标换成
     * 和主控端一致
     */
    static public boolean handlerMotionEvent(MotionEvent event, boolean mIsVerticalScreen, IView iView) {
        int videoW = PlayInfo.getInstance().getVideoW();
        int videoH = PlayInfo.getInstance().getVideoH();

        int viewW = PlayInfo.getInstance().getViewW();
        int viewH = PlayInfo.getInstance().getViewH();

        // Prevents division by zero when a size is not yet known; returning false tells the caller
        // the event was not handled.
        if (videoW <= 0 || videoH <= 0 || viewW <= 0 || viewH <= 0) {
            SWLog.e(TAG, "handlerMotionEvent resolution error！");
            return false;
        }

        int pointCount = Math.min(event.getPointerCount(), MAX_TOUCH_POINT);
        // Masking drops the pointer-index bits so POINTER_DOWN and POINTER_UP match their case
        // labels.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        int controlAction = -1;
        for (int index = 0; index < pointCount && index < MAX_TOUCH_POINT; index++) {
            float x = event.getX(index);
            float y = event.getY(index);
            // Position as a fraction of the view; a touch outside the view gives a value outside
            // 0..1.
            float normalX = (x / (1.0f * viewW));
            float normalY = (y / (1.0f * viewH));
            // Example: a 1920x1080 video in a 960x540 view, with a touch at (480,270), gives
            // fractions 0.5,0.5 and sends (960,540).
            if (videoW > videoH) {
                X_POS[index] = (int) (videoW * normalX);
                Y_POS[index] = (int) (videoH * normalY);
            } else if (mIsVerticalScreen) {
                X_POS[index] = (int) (videoW * normalX);
                Y_POS[index] = (int) (videoH * normalY);
            } else {
                // Portrait video on a non-vertical screen, with the view axes swapped. Example: a
                // 720x1280 video in a 1280x720 view, with a touch at (1280,0), gives normalX 1 and
                // normalY 0, so X is 720 and Y is 1280.
                X_POS[index] = (int) (videoW * (1.f - normalY));
                Y_POS[index] = (int) (videoH * normalX);
            }
            // 纵坐标不能为负
            if (Y_POS[index] < 0) {
                Y_POS[index] = 0;
            }

            try {
                // If the index is rejected, the slot keeps its pressure from an earlier event.
                FORCE[index] = event.getPressure(index);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN: {
                controlAction = ACTION_DOWN;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // 只清除抬起的那个触点
                int pointerId = event.getActionIndex();
                // The bounds check keeps the slot index inside the pointers just filled.
                if (pointerId >= 0 && pointerId < pointCount) {
                    X_POS[pointerId] = -1;
                    Y_POS[pointerId] = -1;
                    FORCE[pointerId] = -1.0f;
                }
                controlAction = ACTION_UP;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The final lift resets every active slot to -1 before reporting ACTION_UP.
                Arrays.fill(X_POS, 0, pointCount, -1);
                Arrays.fill(Y_POS, 0, pointCount, -1);
                Arrays.fill(FORCE, 0, pointCount, -1.0f);
                controlAction = ACTION_UP;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                Arrays.fill(X_POS, 0, pointCount, -1);
                Arrays.fill(Y_POS, 0, pointCount, -1);
                Arrays.fill(FORCE, 0, pointCount, -1.0f);
                // A cancel is reported to the view as a lift.
                controlAction = ACTION_UP;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                controlAction = ACTION_MOVE;
                break;
            }
            // Other actions, such as hover, leave controlAction at -1, so nothing is sent and
            // false is returned.
            default:
                break;
        }
        if (controlAction > -1) {
            if (iView != null) {
                iView.onTouchEvent(controlAction, pointCount, X_POS, Y_POS, FORCE);
            }
            // True is returned for a mapped action even when iView is null.
            return true;
        }
        return false;
    }
}
