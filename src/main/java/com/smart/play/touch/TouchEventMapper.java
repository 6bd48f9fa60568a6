/*
 * Converts an Android touch event into screen-space touch coordinates for a remote view and passes
 * them to a TouchEventListener. It reads the screen and render sizes from RenderInfo, then scales
 * each pointer's position from render space to screen space. In portrait without the landscape SDK
 * flag, it rotates the position by 90 degrees. It then sets the released pointers to -1 and
 * reports a touch type: 0 for down, 1 for up, 2 for move.
 */
package com.smart.play.touch;

import android.view.MotionEvent;

import com.smart.log.SmartLog;
import com.smart.videorender.info.RenderInfo;
import com.smart.videorender.webrtc.widget.TouchEventListener;

import java.util.Arrays;

public class TouchEventMapper {
    private static final String TAG = "a";
    /**
     * Static buffers shared by all calls and passed directly to the listener, so their contents
     * are overwritten by the next event; at most 8 pointers are tracked.
     */
    private static final int[] touchXs = new int[8];
    private static final int[] touchYs = new int[8];
    private static final float[] pressures = new float[8];

    public static boolean dispatchMotionEvent(MotionEvent event, boolean isLandSDK, TouchEventListener touchListener) {
        RenderInfo renderInfo = RenderInfo.getInstance();
        int width = renderInfo.getScreenWidth();// 屏幕宽度
        int height = renderInfo.getScreenHeight();// 屏幕高度
        int renderWidth = renderInfo.getRenderWidth();
        int renderHeight = renderInfo.getRenderHeight();
        int[] decodeMode = new int[2];
        // All four sizes must be positive, both to avoid dividing by zero and because no mapping
        // is possible without them.
        if (width <= 0 || height <= 0 || renderWidth <= 0 || renderHeight <= 0) {
            SmartLog.e(TAG, "handlerMotionEvent resolution error！");
            return false;
        }
        int touchType = -1;//0:手指按下,1:代表手指离开屏幕,2:代表按在屏幕上移动

        // Caps the pointer count at the buffer size, so any fingers beyond the eighth are ignored.
        int pointerCount = Math.min(event.getPointerCount(), 8);
        int touchEvent = event.getAction() & MotionEvent.ACTION_MASK;
        for (int i = 0; i < pointerCount && i < 8; i++) {
            final float x = event.getX(i);
            final float y = event.getY(i);
            // Position as a fraction of the render area, e.g. x=250 with renderWidth=1000 gives
            // 0.25.
            final float xPercent = x / (renderWidth * 1.0f);
            final float yPercent = y / (renderHeight * 1.0f);
            if (width > height) {// 宽大于高：坐标按比例直接映射
                touchXs[i] = (int) (width * (xPercent));
                touchYs[i] = (int) (height * (yPercent));
                decodeMode[0] = width;
                decodeMode[1] = height;
            } else {
                if (isLandSDK) {
                    touchXs[i] = (int) (width * (xPercent));
                    touchYs[i] = (int) (height * (yPercent));
                    decodeMode[0] = width;
                    decodeMode[1] = height;
                } else {// 非横屏SDK：坐标旋转90度后映射
                    // Rotates the touch point, e.g. xPercent=0.25 and yPercent=0.2 on a 1080x1920
                    // screen give x=1080*0.8=864 and y=1920*0.25=480.
                    touchXs[i] = (int) (width * (1f - yPercent));
                    touchYs[i] = (int) (height * (xPercent));
                    decodeMode[0] = width;
                    decodeMode[1] = height;
                }
            }
            // Negative Y values are clamped to 0.
            touchYs[i] = touchYs[i] < 0 ? 0 : touchYs[i];

            try {
                // If the read fails, this slot keeps the pressure from an earlier event.
                pressures[i] = event.getPressure(i);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        switch (touchEvent) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:// 当有多个手指按在屏幕上时
                touchType = 0;
                break;
            case MotionEvent.ACTION_UP:// 最后一个手指离开屏幕
            case MotionEvent.ACTION_CANCEL: // 事件终止
                // Every tracked pointer is marked released with -1, because no finger remains on
                // the screen.
                Arrays.fill(touchXs, 0, pointerCount, -1);// 填充
                Arrays.fill(touchYs, 0, pointerCount, -1);
                Arrays.fill(pressures, 0, pointerCount, -1);
                touchType = 1;
                break;
            case MotionEvent.ACTION_POINTER_UP:// 当还有大于等于1个手指在屏幕上时，某个手指离开屏幕
                // Only the finger that lifted is cleared; the other slots keep their mapped
                // positions.
                int i = event.getActionIndex();
                if (i >= 0 && i < pointerCount) {
                    touchXs[i] = -1;
                    touchYs[i] = -1;
                    pressures[i] = -1;
                }
                touchType = 1;
                break;
            case MotionEvent.ACTION_MOVE:
                touchType = 2;
                break;
            default:
                break;
        }

        // The method returns true for any recognised action, even when no listener is set;
        // unhandled actions return false without notifying anyone.
        if (touchType > -1) {
            if (touchListener != null) {
                touchListener.onTouchEvent(touchType, pointerCount, touchXs, touchYs, pressures, decodeMode, event);
            }
            return true;
        }
        return false;
    }
}
