/*
 * Bridges a natively driven software video renderer to a TcpVideoRender view, and watches for
 * video that never arrives. Construction starts a private HandlerThread whose EventHandler runs
 * the no-video watchdog and the rotation and quality-data messages, then calls native setup. The
 * renderer callback routes lock and unlock requests to native, and touch events to a HandlerEvent
 * built once setKeyEventHandler supplies an SWDataSource. The private native* bitmap and render
 * hooks hand frames to the view. The shared lock object guards attach, detach, release, resize and
 * bitmap handling, and release tears all of this down.
 */
package com.nortetec.play;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;

import com.baidu.armvm.log.SWLog;
import com.baidu.armvm.util.HandlerUtils;
import com.baidu.armvm.videorender.SoftRender;
import com.baidu.armvm.videorender.TcpVideoRender;
import com.nortetec.base.SWDataSourceListener;
import com.nortetec.base.ScreenHelper;
import com.nortetec.base.uplog.LogBean;
import com.nortetec.base.uplog.StatisticsHelper;

public class SWViewDisplay implements BaseDisPlay {
    private final static String TAG = "SWViewDisplay";

    /**
     * Message codes for EventHandler; postEventFromNative forwards any what value unchanged, so
     * native events must use these same numbers.
     */
    private static final int SWDISPLAY_ON_SCREENROTATION = 200;
    private static final int SWDISPLAY_CHECK_NO_VIDEO = 201;
    private static final int SWDISPLAY_ON_COLLECT_DECODE_TIME = 202;
    private static final int SWDISPLAY_ON_COLLECT_CAP_TIME = 203;

    private SWDataSource swDataSource;
    private HandlerThread mHandlerThread;
    public interface OnScreenRotationChangedListener {
        void onScreenRotation(int screenRotation);

        void onNoVideoTimeout(int errCode);
    }
    private OnScreenRotationChangedListener mOnScreenRotationChangedListener = null;
    private long mNativeContext = 0;

    /**
     * Empty array used only as a monitor; the same object is passed to HandlerEvent, so both
     * classes serialize on one lock.
     */
    private byte[] lock = new byte[0];
    /**
     * Static, so the value is shared by every instance; the watchdog measures elapsed time against
     * it.
     */
    private static long mLastDecodeVideoTime; //最后一帧拿到的实际时间。

    //视频显示View相关
    private final Point videoSize = new Point(720, 1280);
    private Bitmap tempBitmap;

    private int mId = 0;
    private HandlerEvent mHandlerEvent;
    /**
     * Zero means no player is attached; attach and detach compare and set it under lock.
     */
    private int mPlayerID = 0;
    private EventHandler mEventHandler = null;

    protected boolean rendering = true;
    /**
     * Static and copied from the data source in setKeyEventHandler; release clears it for every
     * instance.
     */
    private static SWDataSourceListener mSwDataSourceListener;

    private TcpVideoRender tcpVideoRender = null;

    private boolean isFirstRender = false;
    /**
     * The thread must be started before getLooper is called, because getLooper returns a looper
     * only for a running thread; the handler therefore exists before native setup runs.
     */
    public SWViewDisplay() {
        mHandlerThread = new HandlerThread("SWViewDisplay_Thread");
        mHandlerThread.start();
        mEventHandler = new EventHandler(this, mHandlerThread.getLooper());
        nativeSetup();
    }

    @Override
    public void setSurfaceView(TcpVideoRender glSurfaceView) {
        if (null != glSurfaceView) {
            glSurfaceView.setCallback(new SoftRender.Callback() {
                @Override
                public int lockRenderer() {
                    return SWViewDisplay.this.lockRenderer();
                }

                @Override
                public void unlockRenderer() {
                    SWViewDisplay.this.unlockRenderer();
                }

                @Override
                public boolean onTouchEvent(MotionEvent event, boolean isEffectiveEvent) {
                    // Touches are consumed only when the data source allows control events and a
                    // HandlerEvent exists; otherwise false is returned so the view can handle the
                    // event itself.
                    if (null != swDataSource && null != swDataSource.commonStates) {
                        boolean commandEvent = swDataSource.commonStates.isEnableControlEvent();
                        if (commandEvent && null != mHandlerEvent)
                            return mHandlerEvent.handlerTouchEvent(event, videoSize, isEffectiveEvent);
                    }
                    return false;
                }

                @Override
                public  void collectVideoRenderer(String logStr) {
                    // The log string is appended before the data source is notified, so the
                    // quality data is kept even if the notification throws.
                    FullLinkVideoQualityUtil.appendData(logStr);
                    try {
                        if (swDataSource!=null) {
                            swDataSource.collectVideoRenderer();
                        }

                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }

                }
            });
        }
        this.tcpVideoRender = glSurfaceView;
    }

    @Override
    public void setOrientation(int screenOrientation) {

    }

    @Override
    public Surface getSurface() {
        return null;
    }

    @Override
    public void init(int decodeApi, int id) {
        this.mId = id;
    }

    @Override
    public boolean attach(int id, int playerID) {
        // Only decode type 1 is accepted. One player may hold the display at a time: attach(1, 5)
        // stores 5, a later attach(1, 7) returns false until detach(5) frees the slot.
        if (id != 1) {
            SWLog.e(21, "id:" + playerID + ", attach, not support this decode type:" + id);
            return false;
        }
        synchronized (lock) {
            if (mPlayerID == 0) {
                mPlayerID = playerID;
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean detach(int playerID) {
        synchronized (lock) {
            if (mPlayerID == playerID) {
                mPlayerID = 0;
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void release(boolean releaseAll) {
        synchronized (lock) {
            if (mHandlerEvent != null) {
                mHandlerEvent.release();
                mHandlerEvent = null;
            }
            Log.d(TAG, "release 1" + " releaseAll: " + releaseAll);
            if (releaseAll) {
                nativeRelease();
                if (null != tcpVideoRender) {
                    tcpVideoRender.release();
                }
            }
            Log.d(TAG, "release 1");
            if (mEventHandler != null) {
                // Pending watchdog and rotation messages are removed first, so quitting the thread
                // safely leaves no queued work to run on it.
                mEventHandler.removeCallbacksAndMessages(null);
                mEventHandler = null;
            }
            if (mHandlerThread != null) {
                mHandlerThread.quitSafely();
                mHandlerThread = null;
            }
            swDataSource = null;
            mSwDataSourceListener = null;
            mOnScreenRotationChangedListener = null;
            tempBitmap = null;
            tcpVideoRender = null;
            SWLog.i(TAG, "id:" + mId + ", release");
        }
    }

    @Override
    public void pauseOrResume(boolean isResume) {
        rendering = isResume;

        if (!Util.isFirstVideoReceive()) {
            SWLog.i("id:" + mId + " pauseOrResume isResume " + isResume);
            HandlerUtils.removeMessages(mEventHandler, SWDISPLAY_CHECK_NO_VIDEO);
            if (isResume) {
                HandlerUtils.sendEmptyMessageDelayed(mEventHandler, SWDISPLAY_CHECK_NO_VIDEO, Util.getNoVideoDataTimeout());
            }
        }
    }

    @Override
    public long getRef() {
        return mNativeContext;
    }

    @Override
    public void setKeyEventHandler(SWKeyEvent swKeyEvent) {
        synchronized (lock) {
            if (swKeyEvent instanceof SWDataSource) {
                swDataSource = (SWDataSource) swKeyEvent;
                mSwDataSourceListener = swDataSource.mListener;
                mHandlerEvent = new HandlerEvent(swDataSource, lock, swKeyEvent, tcpVideoRender);
                mLastDecodeVideoTime = System.currentTimeMillis();
                if (mEventHandler != null) {
                    HandlerUtils.removeMessages(mEventHandler, SWDISPLAY_CHECK_NO_VIDEO);
                    HandlerUtils.sendEmptyMessageDelayed(mEventHandler, SWDISPLAY_CHECK_NO_VIDEO, Util.getNoVideoDataTimeout());
                }
            }
        }
    }

    @Override
    public boolean isVideoSizeChanged(int width, int height) {
        if (!videoSize.equals(width, height)) {
            videoSize.set(width, height);
            LogBean.setResponseResolution(width + " x " + height);
            if (mSwDataSourceListener != null)
                mSwDataSourceListener.onVideoSizeChanged(width, height);
            return true;
        }
        return false;
    }

    @Override
    public void resetVideoSize(int width, int height) {
        synchronized (lock) {
            SWLog.i(21, "resetVideoSize width: " + width + ", height: " + height);
            videoSize.set(width, height);
            LogBean.setResponseResolution(width + " x " + height);
            nativeResetVideoSize(width, height);
        }
    }

    @Override
    public void removeFirstFrameTimeout() {
        HandlerUtils.removeMessages(mEventHandler, SWDISPLAY_CHECK_NO_VIDEO);
        SWLog.i(TAG, "id:" + mId + ", removeFirstFrameTimeout");
    }

    int lockRenderer() {
        return nativeLockRenderer();
    }

    void unlockRenderer() {
        nativeUnlockRenderer();
    }

    @Override
    public void setOnScreenRotationChangedListener(OnScreenRotationChangedListener rotationChangedListener) {
        mOnScreenRotationChangedListener = rotationChangedListener;
    }

    /**
     * A wider-than-tall frame, such as 1280x720, reports rotation 1 and forces landscape, but only
     * when a rotation listener is set. With no renderer, the previously prepared bitmap is
     * returned, which is null after release.
     */
    private Bitmap nativePrepareBitmap(int width, int height) {
        synchronized (lock) {
            if (width > height) {
                if (null != mOnScreenRotationChangedListener) {
                    mOnScreenRotationChangedListener.onScreenRotation(1);
                    ScreenHelper.setForceLandScape(true); //收到横屏分辨率时强制横屏
                }
            }
            if (null != tcpVideoRender) {
                tempBitmap = tcpVideoRender.prepareBitmap(width, height);
            }
            return tempBitmap;
        }
    }

    private void nativeReleaseBitmap(Bitmap nativeBitmap) {
        synchronized (lock) {
            if (null != tcpVideoRender) {
                tcpVideoRender.releaseBitmap(nativeBitmap);
            }
        }
    }

    private void nativePostRender() {
        // Only the first post is logged; isFirstRender is never reset here, so later renders after
        // a release are not logged again.
        if (false == isFirstRender) {
            SWLog.i(TAG, "id:" + mId + " first nativePostRender");
            isFirstRender = true;
        }

        if (null != tcpVideoRender) {
            tcpVideoRender.requestRender();
        }
    }

    /**
     * The receiver comes in as Object and is cast back; events are dropped when it is null or when
     * release has already cleared the handler.
     */
    private static void postEventFromNative(Object weakThiz, int what, int arg1, int arg2, Object obj) {
        SWViewDisplay display = (SWViewDisplay) weakThiz;

        if (display == null) {
            return;
        }

        if (display.mEventHandler != null) {
            Message m = display.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            display.mEventHandler.sendMessage(m);
        }
    }

    /**
     * Runs on the display's HandlerThread, so listener callbacks from here happen off the thread
     * that posted the message.
     */
    private class EventHandler extends Handler {
        private SWViewDisplay display;

        EventHandler(SWViewDisplay display, Looper looper) {
            super(looper);
            this.display = display;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SWDISPLAY_ON_SCREENROTATION:
                    if (display.mOnScreenRotationChangedListener != null) {
                        display.mOnScreenRotationChangedListener.onScreenRotation(msg.arg1);
                    }
                    break;
                case SWDISPLAY_CHECK_NO_VIDEO: {
                    // Elapsed time since the last decode time; with a 10000 ms timeout and 4000 ms
                    // elapsed, the check below re-posts itself after 6000 ms.
                    long interval = System.currentTimeMillis() - mLastDecodeVideoTime;
                    long noVideoTimeOut = Util.getNoVideoDataTimeout();
                    if ((interval >= noVideoTimeOut)) {
                        boolean shouldReport;
                        try {
                            // A report needs a listener and data source, no error code already
                            // reported, and no first video yet; any exception while checking
                            // counts as no report.
                            shouldReport = mSwDataSourceListener != null && null != swDataSource &&
                                    null != swDataSource.commonStates &&
                                !swDataSource.commonStates.isReportErrCode()&&
                                    !Util.isFirstVideoReceive();
                        } catch (Exception e) {
                            SWLog.ex(TAG, e);
                            shouldReport = false;
                        }
                        if (shouldReport) {
                            SWLog.i(TAG, "id:" + mId + " no video data timeout: " + noVideoTimeOut);
                            // while paused the error is only recorded, not reported
                            boolean paused = false;
                            try {
                                if (swDataSource != null && swDataSource.commonStates != null) {
                                    // The error code is stored even while paused; only the upload
                                    // and the disconnect callbacks below depend on the pause
                                    // state.
                                    swDataSource.commonStates.setErrCode(10006);
                                    paused = swDataSource.commonStates.getPlayState() != null && swDataSource.commonStates.getPlayState().getPauseState() == 1;
                                }
                            } catch (Exception e) {
                                SWLog.ex(TAG, e);
                            }
                            if (!paused) {
                                StatisticsHelper.upErrLog(10006);
                                try {
                                    if (swDataSource != null && swDataSource.internalListener != null) {
                                        swDataSource.internalListener.errCodeNotify(10006);
                                    }
                                    if (mSwDataSourceListener != null) {
                                        mSwDataSourceListener.onDisconnected(false,10006);
                                    }
                                } catch (Exception e) {
                                    SWLog.ex(TAG, e);
                                }
                            }
                            try {
                                // The rotation listener hears about the timeout whether or not
                                // playback is paused.
                                if (display != null && display.mOnScreenRotationChangedListener != null) {
                                    display.mOnScreenRotationChangedListener.onNoVideoTimeout(10006);
                                }
                            } catch (Exception e) {
                                SWLog.ex(TAG, e);
                            }
                            // After reporting, the check is not re-armed, so the timeout fires at
                            // most once per arming.
                            break;
                        }
                    }
                    // When the timeout has passed but no report was due, this test is false and
                    // the watchdog stops instead of rescheduling.
                    if (noVideoTimeOut > interval) {
                        if (null != mEventHandler && !Util.isFirstVideoReceive()) {
                            HandlerUtils.sendEmptyMessageDelayed(mEventHandler, SWDISPLAY_CHECK_NO_VIDEO, noVideoTimeOut - interval);
                        }
                    }
                    break;
                }
                case SWDISPLAY_ON_COLLECT_DECODE_TIME:
                    if (FullLinkVideoQualityUtil.sAllowCollectEvaData) {
                        // Wraps the count in a fragment: arg1 = 35 appends "{video_dec_times:35}".
                        FullLinkVideoQualityUtil.appendData("{video_dec_times:"+msg.arg1+"}");
                    }
                    break;
                case SWDISPLAY_ON_COLLECT_CAP_TIME:
                    if (FullLinkVideoQualityUtil.sAllowCollectEvaData) {
                        // The message object must be a String, otherwise the cast throws on the
                        // handler thread.
                        FullLinkVideoQualityUtil.appendData((String) msg.obj);
                    }
                    break;
            }
        }

    }

    private native void nativeSetup();

    private native int nativeLockRenderer();

    private native void nativeUnlockRenderer();

    private native void nativeResetVideoSize(int w, int h);

    private native void nativeRelease();
}
