package com.baidu.armvm.videorender.webrtc.widget;

import android.view.MotionEvent;

/**
 * WebRtcViewRender 的触控与渲染事件
 */
public interface IView {
    void onTouchEvent(MotionEvent event, boolean isPortrait);

    void onTouchEvent(int eventAction, int pointerCount, int[] x, int[] y, float[] pressure);

    void onFirstFrameRendered();

    void onVideoResolutionChanged(int videoWidth, int videoHeight, int rotation);

    void onDrawFrame();
}
