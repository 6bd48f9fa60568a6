package com.smart.videorender.webrtc.widget;

import android.content.Context;
import android.view.MotionEvent;

import com.smart.videorender.info.RenderInfo;

import org.webrtc.SurfaceViewRenderer;

/**
 * WebRTC流的显示视图：记录画面和视图尺寸，把首帧、分辨率变化和触摸交给TouchEventListener
 */
public class WebRtcViewRender extends SurfaceViewRenderer {
    private TouchEventListener touchListener;

    public WebRtcViewRender(Context context) {
        super(context);
    }

    public void setITouch(TouchEventListener listener) {
        touchListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        RenderInfo.getInstance().setRenderSize(w, h);
    }

    @Override
    public void onFirstFrameRendered() {
        super.onFirstFrameRendered();
        if (touchListener != null) {
            touchListener.onFirstFrameRendered();
        }
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        super.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        RenderInfo.getInstance().setScreenSize(videoWidth, videoHeight);
        if (touchListener != null) {
            touchListener.onVideoResolutionChanged(videoWidth, videoHeight, rotation);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null) {
            touchListener.dispatchTouch(event, getWidth() > getHeight());
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void release() {
        touchListener = null;
        super.release();
    }
}
