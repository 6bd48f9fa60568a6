package com.nortetec.play;

import android.view.MotionEvent;

public interface SWKeyEvent {
    /**
     * 绑定到安卓keyDown
     */
    int SEND_KEY_DOWN = 1;
    /**
     * 绑定到安卓keyUp
     */
    int SEND_KEY_UP = 2;

    /**
     * 绑定到安卓keyDown
     * @param keyCode int
     */
    void onKeyDown(int keyCode);

    /**
     * 绑定到安卓 KeyUp
     * @param keyCode int
     */
    void onKeyUp(int keyCode);

    /**
     * Coordinates are video pixels. Only the first touchPointCount entries are valid, and the
     * arrays are reused between calls.
     */
    void onTouchEvent(int action, int touchPointCount, int[] mX, int[] mY, float[] mForce, MotionEvent event);
}
