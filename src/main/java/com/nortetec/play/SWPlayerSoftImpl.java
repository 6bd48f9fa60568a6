/*
 * Software-decoding player that wraps a native player object and passes it the data source, the
 * display and start and stop requests. Calls must come in this order: construct, which creates the
 * native player and takes its id; then setDataSource and setDisplay, both ignored once started;
 * then start, which returns -5 if either is missing; then stop and release. Native code reports
 * events through postEventFromNative, which queues them on EventHandler, and the handler drops
 * them while the player is not started. Audio playback is created lazily when the data source
 * reports an audio stream change. started, mDataSource and mSurfaceView are changed under lock,
 * but pause, resume and detachDisplay take no lock.
 */
package com.nortetec.play;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.armvm.log.SWLog;
import com.baidu.armvm.util.HandlerUtils;
import com.nortetec.base.ScreenHelper;
import com.nortetec.base.uplog.StatisticsHelper;

public class SWPlayerSoftImpl extends SWPlayerImpl implements SWViewDisplay.OnScreenRotationChangedListener {
    private final static String TAG = "SWPlayerSoftImpl-j";

    /**
     * Holds the native player pointer and is read and written by the native methods, so its name
     * and type must stay as they are.
     */
    private long mNativeContext = 0; // accessed by native methods
    private EventHandler mEventHandler = null;

    private AudioHandler audioHandler = null;

    private OnAVStreamChangedListener mOnAVStreamChangedListener;

    /**
     * These message codes must match the what values native code passes to postEventFromNative.
     */
    private static final int SWPLAYER_ON_FIRSTFRAME = 200;
    private static final int SWPLAYER_ON_VIDEOSIZE_CHANGED = 201;
    private static final int SWPLAYER_ON_DECODER_FAILED = 300;
    private static final int PLAYER_AUDIOSTREAM_CHANGED = 10;

    /*
     * Native methods for SWPlayer
     */
    private native void nativeSetup();

    private native void nativeRelease();

    private native void nativeSetDatasource(long ref);

    private native int nativeStart(boolean allowCollectEvaData);

    private native void nativeStop();

    private native void nativeSetDisplay(long ref);

    private native int nativeGetId();

    /**
     * The event handler is bound to the calling thread's looper if it has one, else to the main
     * looper, so event callbacks run on that thread. nativeSetup must come before nativeGetId
     * because the id comes from the native object.
     */
    public SWPlayerSoftImpl(Context context) {
        synchronized (lock) {
            Looper looper;
            looper = Looper.myLooper();
            if (looper != null) {
                mEventHandler = new EventHandler(this, looper);
            } else {
                looper = Looper.getMainLooper();
                if (looper != null) {
                    mEventHandler = new EventHandler(this, looper);
                } else {
                    mEventHandler = null;
                }
            }
            mOnAVStreamChangedListener = new OnAVStreamChangedListener();
            mActivity = context;
            nativeSetup();
            mId = nativeGetId();
            SWLog.i(TAG, "id:" + mId + ", new SWPlayerSoftImpl");
        }
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        synchronized (lock) {
            // Ignored while started or when null, so the source cannot be swapped during playback;
            // stop first.
            if (!started && dataSource != null) {
                this.mDataSource = dataSource;
                // The id and the audio-stream listener are set on the data source before its
                // native ref is handed over.
                this.mDataSource.setId(mId);
                this.mDataSource.setOnAudioStreamChangedListener(mOnAVStreamChangedListener);
                nativeSetDatasource(this.mDataSource.getRef());
            }
        }
    }

    @Override
    public void setDisplay(BaseDisPlay display) {
        synchronized (lock) {
            if (!started) {
                // attach runs first, and if it fails the display is neither kept nor given to
                // native code; a null display is never attached.
                if (display == null || !display.attach(DECODE_TYPE_SOFT, mId)) {
                    SWLog.e(TAG, "id:" + mId + ", Display is null, attach fail");
                } else {
                    mSurfaceView = display;
                    nativeSetDisplay(mSurfaceView.getRef());
                    mSurfaceView.init(DECODE_TYPE_SOFT, mId);
                }
            }
        }
    }

    @Override
    public int start() {
        synchronized (lock) {
            // A second call returns 0 without restarting.
            if (started) {
                return 0;
            }

            // Returns -5 when either input is missing; otherwise the native start's result is
            // returned.
            if (mDataSource == null || mSurfaceView == null) {
                return -5;
            }

            SWLog.i(TAG, "id:" + mId + ", start");
            if (mDataSource != null && mDataSource.internalListener != null) {
                mDataSource.internalListener.videoDecodeTypeNotify("video/avc");
            }
            int rt = nativeStart(FullLinkVideoQualityUtil.sAllowCollectEvaData);

            // Only an SWDataSource has its timing reset.
            if (mDataSource instanceof SWDataSource) {
                SWDataSource dataSource = (SWDataSource) mDataSource;
                dataSource.resetTime(true);
            }

            if (mSurfaceView != null) {
                // The key handler and rotation listener are wired after the native start;
                // rotations come back to onScreenRotation in this class.
                mSurfaceView.setKeyEventHandler(mDataSource.getKeyEventHandler());
                mSurfaceView.setOnScreenRotationChangedListener(this);
            }

            // The flag is set after the native start returns, and EventHandler handles messages
            // only while it is true.
            started = true;
            return rt;
        }
    }

    @Override
    public void stop() {
        // Does nothing if not started.
        synchronized (lock) {
            if (!started) {
                return;
            }

            if (mDataSource != null) {
                mDataSource.stop();
            }

            if (mSurfaceView != null) {
                mSurfaceView.removeFirstFrameTimeout();
            }
            // Logs the caller's stack through a throwaway exception; nothing is thrown.
            SWLog.ex("soft decode stop stack: ", new Exception("stop track"));
            // The native player stops before audio is released.
            nativeStop();

            if (audioHandler != null) {
                audioHandler.release();
                audioHandler = null;
            }

            // Pending events are cleared so none left from this run fire after a later start.
            HandlerUtils.removeCallbacksAndMessages(mEventHandler, null);

            started = false;
        }
        SWLog.i(TAG, "id:" + mId + ", stop.");
    }

    @Override
    public void pause() {
        // Neither pause nor resume changes started or audioIsResume, so audio created later still
        // follows the last audioPauseResume value.
        if (audioHandler != null) {
            audioHandler.pause();
        }

        if (mSurfaceView != null) {
            mSurfaceView.pauseOrResume(false);
        }
    }

    @Override
    public void audioPauseResume(boolean resume) {
        // The flag is recorded first; if audio does not exist yet, it is read when audio is
        // created.
        super.audioPauseResume(resume);
        if (audioHandler != null) {
            if (resume) {
                audioHandler.resume();
            } else {
                audioHandler.pause();
            }
        }
    }

    @Override
    public void resume() {
        if (audioHandler != null) {
            audioHandler.resume();
        }
        if (mSurfaceView != null) {
            mSurfaceView.pauseOrResume(true);
        }
    }

    @Override
    public BaseDisPlay detachDisplay() {
        // The display is reset to size 0,0 and detached by session id, yet mSurfaceView still
        // points to it and it is also returned to the caller.
        BaseDisPlay surfaceView = mSurfaceView;
        if (mSurfaceView != null) {
            mSurfaceView.resetVideoSize(0, 0);
            mSurfaceView.detach(mId);
        }
        SWLog.i(TAG, "id:" + mId + ", detachDisplay.");
        return surfaceView;
    }

    @Override
    public void release() {
        release(true);
    }

    @Override
    public void release(boolean releaseDisPlay) {
        synchronized (lock) {
            if (mEventHandler != null) {
                mEventHandler.removeCallbacksAndMessages(null);
                mEventHandler = null;
            }

            nativeRelease();

            if (audioHandler != null) {
                audioHandler.release();
                audioHandler = null;
            }

            if (mDataSource != null) {
                mDataSource.release();
                mDataSource = null;
            }

            if (mSurfaceView != null) {
                mSurfaceView.release(releaseDisPlay);
                if (releaseDisPlay) {
                    mSurfaceView = null;
                }
            }

            mActivity = null;
            mOnAVStreamChangedListener = null;
            SWLog.i(TAG, "id:" + mId + ", release.");
        }
    }

    @Override
    public void onScreenRotation(int orientation) {
        if (mActivity != null) {
            if (mDataSource == null || mDataSource.commonStates == null || !mDataSource.commonStates.isNotScreenRotation()) {
                ScreenHelper.setScreenOrientation(mActivity, orientation);
            }
        } else {
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onScreenRotation(this, orientation);
            }
        }
    }

    @Override
    public void removeFirstFrameTimeout() {
        if (mSurfaceView != null) {
            mSurfaceView.removeFirstFrameTimeout();
        }
    }

    @Override
    public void onNoVideoTimeout(int timeout) {
        // A no-video timeout stops playback through the usual stop path.
        stop();
    }

    /**
     * Called from native code with the player as weakThiz; it queues the event with the same what,
     * args and object, and drops it once the handler is null.
     */
    private static void postEventFromNative(Object weakThiz, int what,
                                            int arg1, int arg2, Object obj) {
        SWPlayerSoftImpl player = (SWPlayerSoftImpl) weakThiz;
        if (player == null) {
            return;
        }
        if (player.mEventHandler != null) {
            Message m = player.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            player.mEventHandler.sendMessage(m);
        }
    }

    /*
     * Handles events posted from native code
     */
    private static class EventHandler extends Handler {
        private SWPlayerSoftImpl player;

        public EventHandler(SWPlayerSoftImpl player, Looper looper) {
            super(looper);
            this.player = player;
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped while the player is stopped.
            if (player == null || !player.started) {
                return;
            }

            switch (msg.what) {
                case PLAYER_AUDIOSTREAM_CHANGED:
                    SWLog.i(TAG, "id:" + player.mId + ", PLAYER_AUDIOSTREAM_CHANGED");
                    try {
                        // Audio is created once and kept until stop or release nulls it; it starts
                        // on the data source and is paused at once if audioIsResume is false.
                        // Exceptions are logged so the handler keeps running.
                        if (player != null && player.audioHandler == null) {
                            player.audioHandler = new AudioHandler();
                            player.audioHandler.setId(player.mId);
                            player.audioHandler.start(player.mDataSource);
                            SWLog.i(TAG, "audioIsResume:" + player.audioIsResume);
                            if (!player.audioIsResume.get()) {
                                player.audioHandler.pause();
                            }
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;

                case SWPLAYER_ON_VIDEOSIZE_CHANGED:
                    if (player != null && player.mSurfaceView != null) {
                        // arg1 and arg2 carry width and height, as in isVideoSizeChanged.
                        player.mSurfaceView.isVideoSizeChanged(msg.arg1, msg.arg2);
                    }
                    if (player != null && player.mOnVideoSizeChangedListener != null) {
                        player.mOnVideoSizeChangedListener.onVideoSizeChanged(player, msg.arg1, msg.arg2);
                    }
                    break;
                case SWPLAYER_ON_FIRSTFRAME:
                    if (player != null && player.mSurfaceView != null) {
                        player.mSurfaceView.isVideoSizeChanged(msg.arg1, msg.arg2);
                    }
                    // onRenderedFirstFrame fires only while the Util flag is still false, and the
                    // flag is then set to true. The internal listener gets the flag's prior value,
                    // so the first report passes false; both calls happen only when a size
                    // listener is set.
                    boolean isFirstReceive = Util.isFirstVideoReceive();
                    if (player != null && player.mOnVideoSizeChangedListener != null) {
                        if (!isFirstReceive) {
                            Util.setIsFirstVideoReceive(true);
                            player.mOnVideoSizeChangedListener.onRenderedFirstFrame(player, msg.arg1, msg.arg2);
                        }
                        if (player != null && player.mDataSource != null) {
                            player.mDataSource.internalListener.onFirstFrameRendered("firstVideoStream", "first frame", isFirstReceive);
                        }
                    }
                    break;
                case SWPLAYER_ON_DECODER_FAILED:
                    // The error code comes in arg1, and the text is used only if obj is a String.
                    // With no error listener the error is neither uploaded nor reported.
                    if (player != null && player.mOnPlayerErrorListener != null) {
                        String error = null;
                        if (msg.obj instanceof String) {
                            error = (String) msg.obj;
                        }
                        StatisticsHelper.upErrLog(msg.arg1, error);
                        player.mOnPlayerErrorListener.onPlayError(player, msg.arg1, error);
                    }
                    break;
                default:
                    // Unknown codes fall to the default Handler behaviour.
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private class OnAVStreamChangedListener implements DataSource.OnAudioStreamChangedListener {
        public OnAVStreamChangedListener() {
        }

        @Override
        public void onAudioStreamChanged(DataSource mp) {
            // Posted to the event handler after a 5 ms delay, so audio is created on the handler's
            // thread and not on the caller's.
            long postMilli = 5;
            HandlerUtils.sendEmptyMessageDelayed(mEventHandler, PLAYER_AUDIOSTREAM_CHANGED, postMilli);
        }
    }

}
