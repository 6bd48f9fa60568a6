/*
 * Hosts two stacked video surfaces, a TCP render and a WebRTC render, and a main-thread handler
 * makes one of them visible according to the display type passed to setUsingSoftDecode. initView
 * builds the renders, a 1x1 camera preview TextureView handed to HandlerAV, and a hidden local
 * text input. They are torn down when the view leaves the window and rebuilt when it is attached
 * again. When forced portrait is on, the visible render is resized from the video size, video
 * orientation and measured screen size, which may arrive in any order and are combined only once
 * all are known. Local keyboard text and a few keys reach the host through SdkViewCallback.
 */
package com.baidu.armvm.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.armvm.log.BLog;
import com.baidu.armvm.log.SWLog;
import com.baidu.armvm.videorender.TcpVideoRender;
import com.baidu.armvm.videorender.webrtc.widget.WebRtcViewRender;
import com.nortetec.base.av.HandlerAV;
import com.nortetec.play.Util;
import com.nortetec.play.localinput.DeviceInputEditText;
import com.nortetec.play.localinput.LocalKeyboardHelper;

/**
 * 实现内视频容器封装，方便业务层同学接入
 */
public class SdkView extends FrameLayout {
    /**
     * Message codes for SdkHandler and values for mDisplayType; any other value leaves both
     * renders as they are and makes getSwDisplay return the TCP render.
     */
    public final static int TCP_RENDER_SET = 1;
    public final static int WEBRTC_RENDER_SET = 2;

    /**
     * Stays -1 until setUsingSoftDecode is called; it is kept across detach so onAttachedToWindow
     * can show the same render again.
     */
    private int mDisplayType = -1;

    private WebRtcViewRender mWebRtcViewRender;
    private TcpVideoRender mTcpVideoRender;

    private SdkHandler mSdkHandler;

    /**
     * All five start at -1, and setViewPortrait does nothing until each size is positive and the
     * orientation is at least 0.
     */
    private int mVideoWidth = -1;
    private int mVideoHeight = -1;
    private int mVideoOrientation = -1;
    private int mScreenWidth = -1;
    private int mScreenHeight = -1;

    /**
     * Last touch point seen by onTouchEvent, in this view's coordinates; setLocalInputActive
     * places the hidden input there.
     */
    private int touchX = 0;
    private int touchY = 0;

    private TextureView cameraPreview;

    private DeviceInputEditText localInput;
    private LocalKeyboardHelper localKeyboardHelper;


    /**
     * Receives local keyboard output; while it is null, committed text and keys are dropped.
     */
    private SdkViewCallback sdkViewCallback;

    public void setSdkViewCallback(SdkViewCallback sdkViewCallback) {
        this.sdkViewCallback = sdkViewCallback;
    }

    public SdkView(Context context) {
        super(context);
        initView(context);
    }

    public SdkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SdkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SdkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Renders are null after onDetachedFromWindow or when initView got no context, so
        // reattaching rebuilds the children and replays the stored display type.
        if (mTcpVideoRender == null && mWebRtcViewRender == null) {
            initView(getContext());
            setUsingSoftDecode(mDisplayType);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The renders are dropped and HandlerAV released even if removing the children throws, so
        // the next attach builds fresh ones.
        try {
            if (getChildCount() > 0) {
                removeAllViews();
            }
        } catch (Exception e) {
            SWLog.ex("SdkView", e);
        } finally {
            mTcpVideoRender = null;
            mWebRtcViewRender = null;
            HandlerAV.releaseView();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Visibility is forwarded only to the render chosen by mDisplayType; the other render
        // keeps its own state.
        if (getSwDisplay() != null) {
            getSwDisplay().setVisibility(visibility);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Records the position before the default handling so the local keyboard can be shown at
        // the last tap.
        touchX = (int) event.getX();
        touchY = (int) event.getY();
        return super.onTouchEvent(event);
    }

    /**
     * Posted to both renders, so it can run twice once they are laid out; the TCP render's
     * measured size is used first, and the WebRTC render's only when that size is still below 1.
     */
    private Runnable mScreenSizeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mTcpVideoRender != null) {
                    mScreenWidth = mTcpVideoRender.getMeasuredWidth();
                    mScreenHeight = mTcpVideoRender.getMeasuredHeight();
                }

                if ((mScreenWidth < 1 || mScreenHeight < 1) && mWebRtcViewRender != null) {
                    mScreenWidth = mWebRtcViewRender.getMeasuredWidth();
                    mScreenHeight = mWebRtcViewRender.getMeasuredHeight();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setViewPortrait();
        }
    };

    /**
     * Each setter stores its value and retries the resize, because size, orientation and screen
     * dimensions may come in any order.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        setViewPortrait();
    }

    public void setVideoOrientation(int videoOrientation) {
        mVideoOrientation = videoOrientation;
        setViewPortrait();
    }

    /**
     * Resizes the visible render only when forced portrait is on and all inputs are known. On a
     * portrait screen (width < height) with orientation 0, the height becomes the screen width and
     * the width follows the video aspect: screen 1080x1920 and video 1280x720 give scale 1.78 and
     * a 1920x1080 view. Orientation 1 swaps the screen sides, and any other orientation fills the
     * screen.
     */
    private void setViewPortrait() {
        if (!Util.getForcePortrait()) {
            return;
        }

        if (mVideoWidth <= 0 || mVideoHeight <= 0 || mVideoOrientation <= -1 || mScreenWidth <= 0 || mScreenHeight <= 0) {
            return;
        }
        // Both renders must exist, even though only one of them is resized.
        if (mTcpVideoRender == null || mWebRtcViewRender == null) {
            return;
        }
        // 用于调整当前流的横竖屏方向
        SWLog.d(10, "videoWidth = " + mVideoWidth + ", videoHeight = " + mVideoHeight + ", videoOrientation = " + mVideoOrientation + ", mScreenWidth = " + mScreenWidth + ", mScreenHeight = " + mScreenHeight);
        // 目标视图
        SurfaceView targetView;
        int dstWidth;
        int dstHeight;

        // The TCP render is the target when neither render is visible.
        if (mTcpVideoRender.getVisibility() == View.VISIBLE) {
            targetView = mTcpVideoRender;
        } else if (mWebRtcViewRender.getVisibility() == VISIBLE) {
            targetView = mWebRtcViewRender;
        } else {
            targetView = mTcpVideoRender;
        }

        // 根据Orientation判断进行视图的等比缩放
        float scale = mVideoWidth / (mVideoHeight * 1.0f);
        if (mScreenWidth < mScreenHeight) {
            if (mVideoOrientation == 0 && Util.getForcePortrait()) {
                dstHeight = mScreenWidth;
                dstWidth = (int) (dstHeight * scale);
            } else if (mVideoOrientation == 1) {
                dstHeight = mScreenWidth;
                dstWidth = mScreenHeight;
            } else {
                dstWidth = mScreenWidth;
                dstHeight = mScreenHeight;
            }
        } else {
            // On a landscape screen with orientation 0 the height fills the screen and the width
            // follows the aspect: screen 1920x1080 and video 720x1280 give scale 0.5625 and
            // 607x1080. Other orientations fill the screen.
            if (mVideoOrientation == 0 && Util.getForcePortrait()) {
                dstWidth = (int) (mScreenHeight * scale);
                dstHeight = mScreenHeight;
            } else {
                dstWidth = mScreenWidth;
                dstHeight = mScreenHeight;
            }
        }

        SWLog.d(10, "dstWidth = " + dstWidth + "; dstHeight = " + dstHeight);
        // 调整视图大小
        ViewGroup.LayoutParams params = targetView.getLayoutParams();
        params.width = dstWidth;
        params.height = dstHeight;
        targetView.setLayoutParams(params);
    }

    /**
     * Returns early without a context, which leaves the renders null.
     */
    private void initView(Context context) {
        if (context == null) {
            SWLog.e("SdkView initView context is null");
            return;
        }
        // 初始化WebRTC
        mWebRtcViewRender = new WebRtcViewRender(context.getApplicationContext());
        // 初始化TCPVideoView
        mTcpVideoRender = new TcpVideoRender(context.getApplicationContext());

        // Both renders fill the view and start GONE; SdkHandler later shows one of them.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mWebRtcViewRender.setLayoutParams(params);
        mTcpVideoRender.setLayoutParams(params);

        // The TCP render is added first, so the WebRTC render is drawn above it.
        addView(mTcpVideoRender);
        addView(mWebRtcViewRender);

        // The preview is kept at 1x1 pixels and registered with HandlerAV, which
        // onDetachedFromWindow releases.
        LayoutParams cameraPreviewParam = new LayoutParams(1, 1);
        cameraPreview = new TextureView(context);
        cameraPreview.setLayoutParams(cameraPreviewParam);
        addView(cameraPreview);
        HandlerAV.setPreviewTextureView(cameraPreview);

        // The input is created here but added to the view only by setLocalInputActive(true).
        localInput = new DeviceInputEditText(context);
        localKeyboardHelper = new LocalKeyboardHelper(localInput, new LocalKeyboardHelper.KeyboardInputCallback() {
            @Override
            public void commitText(String text) {
                if (sdkViewCallback != null) {
                    // A NUL character is appended to each committed text before it reaches the
                    // host.
                    sdkViewCallback.onTextChanged(text + "\0");
                }
            }

            @Override
            public void sendKeyEvent(int keyCode) {
                BLog.d("local_keyboard", String.valueOf(keyCode));
                // Only codes 66 and 67 are forwarded, as 28 and 14; every other key is only
                // logged.
                switch (keyCode) {
                    case 66:
                        if (sdkViewCallback != null) {
                            sdkViewCallback.onKeyDown(28);
                        }
                        break;
                    case 67:
                        if (sdkViewCallback != null) {
                            sdkViewCallback.onKeyDown(14);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        mTcpVideoRender.setVisibility(GONE);
        mWebRtcViewRender.setVisibility(GONE);

        // Posting defers the screen-size read until the renders have been through layout.
        mTcpVideoRender.post(mScreenSizeRunnable);
        mWebRtcViewRender.post(mScreenSizeRunnable);

        // The handler runs on the main looper, so visibility changes happen on the UI thread
        // whatever thread calls setUsingSoftDecode.
        mSdkHandler = new SdkHandler(Looper.getMainLooper());
    }

    /**
     * The type is stored at once, so getSwDisplay reflects it right away, while the visibility
     * switch happens later on the main thread.
     */
    public void setUsingSoftDecode(int displayType) {
        mDisplayType = displayType;
        if (mSdkHandler != null) {
            mSdkHandler.sendEmptyMessage(displayType);
        }
    }

    /**
     * Returns the TCP render for every type except WEBRTC_RENDER_SET, including the initial -1,
     * and returns null while the view is detached.
     */
    public View getSwDisplay() {
        if (mDisplayType != WEBRTC_RENDER_SET) {
            return mTcpVideoRender;
        } else {
            return mWebRtcViewRender;
        }
    }

    /**
     * Passes the orientation to whichever render getSwDisplay picks; nothing happens if that
     * render is null.
     */
    public void setOrientation(int videoOrientation) {
        if (getSwDisplay() instanceof TcpVideoRender) {
            ((TcpVideoRender) getSwDisplay()).setOrientation(videoOrientation);
        } else if (getSwDisplay() instanceof WebRtcViewRender) {
            ((WebRtcViewRender) getSwDisplay()).setOrientation(videoOrientation);
        }
    }

    public View getTcpView() {
        return mTcpVideoRender;
    }


    /**
     * 唤起本地键盘
     *
     * @param active 是否唤起本地键盘
     */
    public void setLocalInputActive(boolean active) {
        // Showing adds the input once, moves it as a 1x1 view to the last touch point and opens
        // the keyboard 100 ms later through the input's message queue. Hiding closes the keyboard
        // and removes the input.
        if (localInput != null) {
            if (active) {
                if (localInput.getParent() == null) {
                    addView(localInput);
                }
                LayoutParams params = new LayoutParams(1, 1);
                params.leftMargin = touchX;
                params.topMargin = touchY;
                localInput.setLayoutParams(params);
                localInput.setEnabled(true);
                localInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        localKeyboardHelper.showLocalKeyboard();
                    }
                }, 100);
            } else {
                localKeyboardHelper.hideSoftInput(this);
                if (localInput.getParent() != null) {
                    removeView(localInput);
                }
            }
        }
    }


    /**
     * Implemented by the host to receive text and translated key codes from the local keyboard.
     */
    public interface SdkViewCallback {
        void onTextChanged(String text);

        void onKeyDown(int keyCode);
    }

    /**********************Private Class***********************/
    private class SdkHandler extends Handler {
        public SdkHandler(Looper looper) {
            super(looper);
        }

        /**
         * msg.what carries the display type; the handler shows the matching render, hides the
         * other one and ignores any other value.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TCP_RENDER_SET:
                    if (mTcpVideoRender != null) {
                        mTcpVideoRender.setVisibility(VISIBLE);
                        if (mWebRtcViewRender != null) {
                            mWebRtcViewRender.setVisibility(GONE);
                        }
                    }
                    break;
                case WEBRTC_RENDER_SET:
                    if (mWebRtcViewRender != null) {
                        mWebRtcViewRender.setVisibility(VISIBLE);
                        if (mTcpVideoRender != null) {
                            mTcpVideoRender.setVisibility(GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
