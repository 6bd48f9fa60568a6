package com.baidu.armvm.videorender.webrtc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;

import com.baidu.armvm.videorender.webrtc.PlayInfo;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;

/**
 * WebRTC画面：渲染远端视频，把触控、首帧、分辨率变化和每帧绘制交给 IView
 */
public class WebRtcViewRender extends SurfaceViewRenderer {
    private volatile IView iView;
    private int orientation = 0;

    public WebRtcViewRender(Context context) {
        super(context);
    }

    public void setITouch(IView iView) {
        this.iView = iView;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        IView view = iView;
        if (view != null) {
            view.onTouchEvent(event, orientation != 1);
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        PlayInfo.getInstance().setViewSize(w, h);
    }

    @Override
    public void onFirstFrameRendered() {
        super.onFirstFrameRendered();
        IView view = iView;
        if (view != null) {
            view.onFirstFrameRendered();
        }
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        super.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        if (rotation % 180 == 0) {
            PlayInfo.getInstance().setVideoSize(videoWidth, videoHeight);
        } else {
            PlayInfo.getInstance().setVideoSize(videoHeight, videoWidth);
        }
        IView view = iView;
        if (view != null) {
            view.onVideoResolutionChanged(videoWidth, videoHeight, rotation);
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        super.onFrame(frame);
        IView view = iView;
        if (view != null) {
            view.onDrawFrame();
        }
    }
}
