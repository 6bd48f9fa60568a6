package com.smart.videorender.webrtc.widget;

import android.view.MotionEvent;

public interface TouchEventListener {
    void onTouchEvent(int action, int pointerCount, int[] xs, int[] ys, float[] pressures, int[] screenSize, MotionEvent event);

    void onFirstFrameRendered();

    void onVideoResolutionChanged(int videoWidth, int videoHeight, int rotation);

    void dispatchTouch(MotionEvent event, boolean isViewRotation);
}
