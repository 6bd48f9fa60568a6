/*
 * Stacks two full-size video renders, a TCP one and a WebRTC one, so that one of them is shown at
 * a time. Above them sit a 1x1 camera preview handed to CaptureManager, a hidden BottomBar, and an
 * invisible EditText that forwards typed text and key events to an EditTextChangeListener.
 * setUsingSoftDecode stores the display type and posts it to a main-looper handler that swaps
 * which render is visible. A runnable posted after layout records the screen size. setVideoSize
 * and setVideoOrientation store the video geometry, and setViewPortrait resizes the visible render
 * once all of these values are known. The bottom bar methods shrink the visible render by 48dp;
 * onConfigurationChanged reapplies this, and onDetachedFromWindow releases the renders and clears
 * the handler, bar and context.
 */
package com.smart.play.api;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.smart.base.capture.CaptureManager;
import com.smart.base.util.AppHelper;
import com.smart.log.SmartLog;
import com.smart.play.SdkVideoDisplay;
import com.smart.videorender.TcpVideoRender;
import com.smart.videorender.webrtc.widget.WebRtcViewRender;

import java.lang.ref.WeakReference;

public class SdkView extends FrameLayout {


    /**
     * Receives what the hidden inputView captures: each chunk of typed text, and every key except
     * back together with its action.
     */
    public interface EditTextChangeListener {

        // 编辑文字更改时
        void onTextChange(String text);

        //按键 代码更改以及事件
        void onKeyChange(int keyCode, int event);
    }

    /**
     * Both values serve as handler message codes and as values of mDisplayType.
     */
    public static final int TCP_RENDER_SET = 1;
    public static final int WEBRTC_RENDER_SET = 2;

    /**
     * -1 until setUsingSoftDecode runs; getYsDisplay treats it as the TCP render.
     */
    private int mDisplayType = -1;
    private RenderSwitchHandler mSdkHandler;
    private WeakReference<Context> context;
    private TcpVideoRender mTcpVideoRender;
    private WebRtcViewRender mWebRtcViewRender;
    private BottomBar bottomBar;
    private EditText inputView;
    private EditTextChangeListener editTextChangeListener;
    private TextureView cameraPreview;
    /**
     * -1 marks a value as unknown; setViewPortrait does nothing until the video and screen sizes
     * are positive and the orientation is at least 0.
     */
    private int mVideoWidth = -1;
    private int mVideoHeight = -1;
    private int mVideoOrientation = -1;
    private int mScreenWidth = -1;
    private int mScreenHeight = -1;
    /**
     * Prefers the TCP render's measured size and falls back to the WebRTC render when either
     * dimension is below 1. It is posted to both renders, so it runs twice. Exceptions are
     * printed, and setViewPortrait is still attempted.
     */
    private Runnable mScreenSizeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mTcpVideoRender != null) {
                    mScreenWidth = mTcpVideoRender.getMeasuredWidth();
                    mScreenHeight = mTcpVideoRender.getMeasuredHeight();
                }
                // 如果TcpVideoRender宽高有一个小于1，则改用WebRtcViewRender的宽高
                if ((mScreenWidth < 1 || mScreenHeight < 1)
                        && mWebRtcViewRender != null) {
                    mScreenWidth = mWebRtcViewRender.getMeasuredWidth();
                    mScreenHeight = mWebRtcViewRender.getMeasuredHeight();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setViewPortrait();
        }
    };

    public SdkView(Context context) {
        super(context);
        // The context is held only weakly; initView gets the constructor's argument straight back
        // through get().
        this.context = new WeakReference<>(context);
        initView(this.context.get());
    }

    public SdkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = new WeakReference<>(context);
        initView(this.context.get());
    }

    public SdkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = new WeakReference<>(context);
        initView(this.context.get());
    }

    public SdkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = new WeakReference<>(context);
        initView(this.context.get());
    }

    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * The render chosen by getYsDisplay follows this view's visibility; the other render is left
     * as it is.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (getYsDisplay() != null) {
            getYsDisplay().setVisibility(visibility);
        }
    }

    /**
     * Only a visible render is changed, with TCP checked first; if neither is visible nothing
     * happens.
     */
    public void setZOrderOnTop(boolean onTop) {
        if (mTcpVideoRender.getVisibility() == VISIBLE) {
            mTcpVideoRender.setZOrderOnTop(onTop);
        } else if (mWebRtcViewRender.getVisibility() == VISIBLE) {
            mWebRtcViewRender.setZOrderOnTop(onTop);
        }
    }

    /**
     * Child order is TCP render 0, WebRTC 1, camera preview 2, bottom bar 3, input 4; later
     * FrameLayout children draw on top, so the bar and input sit over the video.
     */
    private void initView(Context context) {
        mWebRtcViewRender = new WebRtcViewRender(context);
        mTcpVideoRender = new TcpVideoRender(context);
        LayoutParams sdkLayoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebRtcViewRender.setZOrderOnTop(false);
        mWebRtcViewRender.setLayoutParams(sdkLayoutParams);
        mTcpVideoRender.setLayoutParams(sdkLayoutParams);
        addView(mTcpVideoRender);
        addView(mWebRtcViewRender);

        // 摄像头预览视图
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
        cameraPreview = new TextureView(context);
        cameraPreview.setLayoutParams(params);
        addView(cameraPreview);
        CaptureManager.setPreviewView(cameraPreview);

        // Both renders stay hidden until setUsingSoftDecode selects one through the handler.
        mTcpVideoRender.setVisibility(View.GONE);
        mWebRtcViewRender.setVisibility(View.GONE);

        // render布局完成后，才能获取到mScreenWidth、mScreenHeight
        mTcpVideoRender.post(mScreenSizeRunnable);
        mWebRtcViewRender.post(mScreenSizeRunnable);

        mSdkHandler = new RenderSwitchHandler(Looper.getMainLooper());

        bottomBar = new BottomBar(context);
        bottomBar.setVisibility(View.GONE);
        addView(bottomBar, 3);

        // A 1x1 input at the top with transparent text and background can take focus and receive
        // the keyboard without being seen.
        params = new FrameLayout.LayoutParams(1, 1);
        params.gravity = Gravity.TOP;
        inputView = new EditText(context);
        inputView.setVisibility(View.GONE);
        inputView.setLayoutParams(params);
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.setTextColor(0x00000000);
        inputView.setBackgroundColor(0x00000000);
        inputView.setCursorVisible(true);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each chunk is forwarded and then cleared. The clearing re-enters this method
                // with empty text, which the length check skips. With no listener, text simply
                // builds up.
                if (s.length() > 0) {
                    if (editTextChangeListener != null) {
                        editTextChangeListener.onTextChange(s.toString());
                        inputView.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // With a listener set, back returns false so the system still handles it, and every other
        // key is forwarded with its action and consumed. Without a listener, all keys, back
        // included, are consumed unforwarded.
        inputView.setOnKeyListener((v, keyCode, event) -> {
            if (editTextChangeListener != null) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return false;
                } else {
                    editTextChangeListener.onKeyChange(keyCode, event.getAction());
                }
            }
            return true;
        });
        addView(inputView, 4);
    }

    /**
     * Sizes the visible render (TCP by default) from the stored video and screen dimensions; it
     * returns early while any of them is unknown.
     */
    private void setViewPortrait() {
        if (!AppHelper.isEnabled())
            return;
        if (mVideoWidth <= 0 || mVideoHeight <= 0 || mVideoOrientation <= -1
                || mScreenWidth <= 0 || mScreenHeight <= 0) {
            return;
        }
        if (mTcpVideoRender == null || mWebRtcViewRender == null) {
            return;
        }
        SmartLog.d(10, "videoWidth = " + mVideoWidth
                + ", videoHeight = " + mVideoHeight + ", videoOrientation = " + mVideoOrientation
                + ", mScreenWidth = " + mScreenWidth + ", mScreenHeight = " + mScreenHeight);
        View view = mTcpVideoRender;
        if (mTcpVideoRender.getVisibility() == VISIBLE) {
            view = mTcpVideoRender;
        } else if (mWebRtcViewRender.getVisibility() == VISIBLE) {
            view = mWebRtcViewRender;
        }
        float dvRatio = mVideoWidth / (mVideoHeight * 1.0f);
        int dstWidth, dstHeight;
        // Portrait with orientation 0 fits the height to the screen width and scales the width by
        // the video ratio: 1080x2340 screen, 1280x720 video gives 1080 high and 1920 wide.
        // Orientation 1 swaps the screen sides to 2340x1080, and other values fill the screen.
        if (mScreenWidth < mScreenHeight) {             // 竖屏
            if (mVideoOrientation == 0 && AppHelper.isEnabled()) {
                dstHeight = mScreenWidth;
                dstWidth = (int) (dstHeight * dvRatio);
            } else if(mVideoOrientation == 1){
                dstHeight = mScreenWidth;
                dstWidth = mScreenHeight;
            }else{
                dstHeight = mScreenHeight;
                dstWidth = mScreenWidth;
            }
        } else {                                        // 横屏
            // Landscape with orientation 0 keeps the screen height and scales the width, so
            // 2340x1080 with a 720x1280 video gives 607x1080; otherwise the render fills the
            // screen.
            if (mVideoOrientation == 0 && AppHelper.isEnabled()) {
                dstHeight = mScreenHeight;
                dstWidth = (int) (dstHeight * dvRatio);
            } else  {
                dstHeight = mScreenHeight;
                dstWidth = mScreenWidth;
            }
        }
        SmartLog.d(10, "dstWidth = " + dstWidth + "; dstHeight = " + dstHeight);
        // Edits the render's existing params in place and reapplies them so a new layout pass
        // picks up the size.
        ViewGroup.LayoutParams p = view.getLayoutParams();
        p.width = dstWidth;
        p.height = dstHeight;
        view.setLayoutParams(p);
    }

    public BottomBar getBottomBar() {
        return bottomBar;
    }

    /**
     * Reports GONE once the bar has been cleared by detaching.
     */
    public int getBottomBarVisibility() {
        if (bottomBar != null) {
            return bottomBar.getVisibility();
        }
        return View.GONE;
    }

    public EditText getInputView() {
        return inputView;
    }

    /**
     * When Build.MANUFACTURER matches the checked name, it reads the real display height and
     * subtracts the navigation_bar_height resource, e.g. 2340 − 130 = 2210. If that resource is
     * missing it uses getMetrics with nothing subtracted, which is also the path for all other
     * devices. It returns 0 on any exception.
     */
    public int getScreenHeight(Context context) {
        int bottomStatusHeight = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            DisplayMetrics dm = new DisplayMetrics();
            if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) { //若为小米手机，减去导航栏高度
                windowManager.getDefaultDisplay().getRealMetrics(dm);
                int resourceNavigationBar = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceNavigationBar > 0) {
                    bottomStatusHeight = getResources().getDimensionPixelSize(resourceNavigationBar);
                } else {
                    windowManager.getDefaultDisplay().getMetrics(dm);
                }
            } else {
                windowManager.getDefaultDisplay().getMetrics(dm);
            }
            return dm.heightPixels - bottomStatusHeight;
        } catch (Exception e) {
            SmartLog.d(10, "获取屏幕高度异常:" + e.getMessage());
        }
        return 0;
    }

    public View getTcpView() {
        return mTcpVideoRender;
    }

    /**
     * Maps the stored display type to a render, falling back to the TCP render for -1 or unknown
     * types.
     */
    public View getYsDisplay() {
        switch (mDisplayType) {
            case TCP_RENDER_SET:
                return mTcpVideoRender;
            case WEBRTC_RENDER_SET:
                return mWebRtcViewRender;
            default:
                return mTcpVideoRender;
        }
    }

    /**
     * Bound to the main looper, so render visibility always changes on the UI thread whatever
     * thread calls setUsingSoftDecode; unknown codes are ignored.
     */
    private class RenderSwitchHandler extends Handler {
        public RenderSwitchHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TCP_RENDER_SET:
                    if (mTcpVideoRender != null) {
                        mTcpVideoRender.setVisibility(View.VISIBLE);
                        if (mWebRtcViewRender != null) {
                            mWebRtcViewRender.setVisibility(View.GONE);
                        }
                    }
                    break;

                case WEBRTC_RENDER_SET:
                    if (mWebRtcViewRender != null) {
                        mWebRtcViewRender.setVisibility(View.VISIBLE);
                        if (mTcpVideoRender != null) {
                            mTcpVideoRender.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Last orientation from onConfigurationChanged; it stays 0 until the first change, so the bar
     * methods take the 48dp from the height until then.
     */
    private int orientation;

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        // Acts only while the bar is visible. It orders the current sides so the longer one is
        // passed as height in portrait and as width in landscape, matching the new orientation
        // even if getWidth and getHeight still show the old one.
        if (bottomBar.getVisibility() == View.VISIBLE) {
            int width = getWidth();
            int height = getHeight();
            if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) { // 竖屏
                if (height > width) {
                    setBottomBarVisibility(View.VISIBLE, width, height);
                } else {
                    setBottomBarVisibility(View.VISIBLE, height, width);
                }
            } else if (width > height) {
                setBottomBarVisibility(View.VISIBLE, width, height);
            } else {
                setBottomBarVisibility(View.VISIBLE, height, width);
            }
            if (bottomBar != null) {
                bottomBar.setBarOrientation(orientation);
            }
        }
    }

    /**
     * Removes all children and releases both renders, but keeps the handler, bottom bar reference
     * and context.
     */
    public void removeAll() {
        super.onDetachedFromWindow();
        removeAllViews();
        if (mTcpVideoRender != null) {
            mTcpVideoRender.release();
            mTcpVideoRender = null;
        }
        if (mWebRtcViewRender != null) {
            mWebRtcViewRender.release();
            mWebRtcViewRender = null;
        }
        cameraPreview = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending render switches are dropped first, and the handler is nulled so later
        // setUsingSoftDecode calls only store the type.
        if (mSdkHandler != null) {
            mSdkHandler.removeCallbacksAndMessages(null);
            mSdkHandler = null;
        }
        if (mTcpVideoRender != null) {
            mTcpVideoRender.release();
        }
        if (mWebRtcViewRender != null) {
            mWebRtcViewRender.release();
        }
        mTcpVideoRender = null;
        mWebRtcViewRender = null;

        if (bottomBar != null) {
            bottomBar.removeAllViews();
            bottomBar = null;
        }
        cameraPreview = null;
        removeAllViews();
        if (context != null) {
            context.clear();
            context = null;
        }
    }

    /**
     * Uses this view's current size. Showing the bar shrinks the visible render by 48dp, from the
     * width in landscape and from the height otherwise; hiding restores match_parent. It returns
     * the size used, e.g. 1080x2340 at density 3 gives {1080, 2196}; the unreduced size when
     * hiding; and {0, 0} when the bar is null.
     */
    public int[] setBottomBarVisibility(int visibility) {
        int width = 0;
        int height = 0;
        if (bottomBar != null) {
            height = getHeight();
            width = getWidth();
            bottomBar.setBarVisibility(visibility);
            // WebRTC is checked before TCP here; TCP is the fallback when neither is visible.
            View view = mTcpVideoRender;
            if (mWebRtcViewRender.getVisibility() == View.VISIBLE) {
                view = mWebRtcViewRender;
            } else if (mTcpVideoRender.getVisibility() == View.VISIBLE) {
                view = mTcpVideoRender;
            }
            LayoutParams sdkLayoutParams;
            if (visibility != View.VISIBLE) {
                sdkLayoutParams = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    width -= dpToPx(48);
                } else {
                    height -= dpToPx(48);
                }
                sdkLayoutParams = new LayoutParams(width, height);
            }
            view.setLayoutParams(sdkLayoutParams);
        }
        return new int[]{width, height};
    }

    /**
     * Same resizing as the single-argument version, but with the caller's width and height and no
     * return value.
     */
    public void setBottomBarVisibility(int visibility, int width, int height) {
        if (bottomBar != null) {
            bottomBar.setBarVisibility(visibility);
            View view = mTcpVideoRender;
            if (mWebRtcViewRender.getVisibility() == View.VISIBLE) {
                view = mWebRtcViewRender;
            } else if (mTcpVideoRender.getVisibility() == View.VISIBLE) {
                view = mTcpVideoRender;
            }
            LayoutParams sdkLayoutParams;
            if (visibility != View.VISIBLE) {
                sdkLayoutParams = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    width -= dpToPx(48);
                } else {
                    height -= dpToPx(48);
                }
                sdkLayoutParams = new LayoutParams(width, height);
            }
            view.setLayoutParams(sdkLayoutParams);
        }
    }

    /**
     * Setting a listener turns on text forwarding and the key rules in inputView's key listener.
     */
    public void setEditTextChangeListener(EditTextChangeListener editTextChangeListener) {
        this.editTextChangeListener = editTextChangeListener;
    }

    public void setOrientation(int orientation) {
        // Forwarded only when the selected render is an SdkVideoDisplay; otherwise the call is
        // ignored.
        if (getYsDisplay() instanceof SdkVideoDisplay) {
            ((SdkVideoDisplay) getYsDisplay()).setOrientation(orientation);
        }
    }

    public void setUsingSoftDecode(int displayType) {
        // The type is stored at once so getYsDisplay reflects it immediately, while the visibility
        // swap waits for the handler on the main thread.
        mDisplayType = displayType;
        if (mSdkHandler != null) {
            mSdkHandler.sendEmptyMessage(displayType);
        }
    }

    public void setVideoOrientation(int videoOrientation) {
        this.mVideoOrientation = videoOrientation;
        // Each setter retries the resize, so it takes effect once every required value is known,
        // whatever the order of calls.
        setViewPortrait();
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.mVideoWidth = videoWidth;
        this.mVideoHeight = videoHeight;
        setViewPortrait();
    }
}
