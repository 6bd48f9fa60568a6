/*
 * Base player that builds a soft- or hard-decoding player and holds the state both share: context,
 * data source, display, a lock object, the started flag, session id, audio-resume flag and
 * listeners. Its lifecycle methods are empty or return failure values, so real behaviour comes
 * from subclass overrides such as SWPlayerSoftImpl.
 */
package com.nortetec.play;

import android.content.Context;

import com.nortetec.base.SWPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SWPlayerImpl extends SWPlayer {
    private final static String TAG = "SWPlayer-j";
    public static final int DECODE_TYPE_SOFT = 1;
    public static final int DECODE_TYPE_HARD = 2;
    protected Context mActivity = null;
    protected DataSource mDataSource = null;
    protected BaseDisPlay mSurfaceView = null;
    /**
     * Empty array used as a monitor object, as SWPlayerSoftImpl does in its synchronized blocks.
     */
    protected byte[] lock = new byte[0];
    protected volatile boolean started = false;
    protected int mId = 0;
    /**
     * Remembers the last audioPauseResume request, so audio that is created later can start paused
     * or playing to match it.
     */
    protected AtomicBoolean audioIsResume = new AtomicBoolean(false);

    protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    protected OnPlayerErrorListener mOnPlayerErrorListener = null;
    protected OnHardDecodeErrorListener mOnHardDecodeErrorListener = null;

    /**
     * Returns null for any decType other than 1 or 2, so callers must check the result before use.
     */
    public static SWPlayerImpl create(Context context, int decType) {
        if (decType == DECODE_TYPE_SOFT) {
            return new SWPlayerSoftImpl(context);
        } else if (decType == DECODE_TYPE_HARD) {
            return new SWPlayerHardImpl(context);
        }
        return null;
    }



    public BaseDisPlay getSurfaceView() {
        return mSurfaceView;
    }

    public int getId() {
        return mId;
    }

    public DataSource getDataSource() {
        return mDataSource;
    }
    public BaseDisPlay detachDisplay(){return null;};
    public void resume(){};
    public void pause() {};
    public void stop(){};
    public void release(){};
    public void release(boolean releaseView){};
    public void removeFirstFrameTimeout(){};
    public void setDisplay(BaseDisPlay display){};
    public void setDataSource(DataSource dataSource){};
    /**
     * Returns -1 here, meaning nothing was started.
     */
    public int start(){return -1;};

    /**
     * Only records the flag; SWPlayerSoftImpl also applies it to live audio.
     */
    public void audioPauseResume(boolean resume) {
        audioIsResume.set(resume);
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {
        this.mOnVideoSizeChangedListener = onVideoSizeChangedListener;
    }

    public void setOnPlayerErrorListener(OnPlayerErrorListener onPlayerErrorListener) {
        this.mOnPlayerErrorListener = onPlayerErrorListener;
    }

    public void setOnHardDecodeErrorListener(OnHardDecodeErrorListener hardDecodeErrorListener) {
        this.mOnHardDecodeErrorListener = hardDecodeErrorListener;
    }
}
