/*
 * Base player type shared by the soft and hard decoding players: create() picks the subclass from
 * a decode-type constant, and the class holds the state every player keeps, namely the context,
 * data source, display, a lock object, the started flag, a numeric id and three listeners stored
 * by the setters. Subclasses override the lifecycle methods, while audioPauseResume and
 * removeFirstFrameTimeout do nothing at this level.
 */
package com.smart.play;

import android.content.Context;

import com.smart.base.PlayerSession;

/**
 * Description: 播放对象基类
 */
public class BasePlayer extends PlayerSession {

    private static final String TAG = "SdkPlayer-j";


    protected Context mActivity = null;

    protected SmartDataSource mDataSource = null;

    protected SurfaceDisplay mSurfaceView = null;

    /**
     * Zero-length array used only as a monitor; HardPlayer synchronizes on it and calls
     * lock.wait() on it while stopping.
     */
    protected byte[] lock = new byte[0];

    /**
     * Volatile because it is written under lock by the calling thread and read without the lock by
     * the decode handler thread.
     */
    protected volatile boolean started = false;

    protected int mId = 0;

    protected NotifyListener mOnPlayerErrorListener = null;
    protected SessionListener mOnVideoSizeChangedListener;
    protected MessageListener mOnHardDecodeErrorListener = null;

    public static final int DECODE_TYPE_SOFT = 1;
    public static final int DECODE_TYPE_HARD = 2;

    /**
     * Returns null for any type other than DECODE_TYPE_SOFT (1) or DECODE_TYPE_HARD (2), so
     * callers must check the result.
     */
    public static BasePlayer create(Context context, int type) {
        BasePlayer player = null;
        if (type == DECODE_TYPE_SOFT) {
            player = new SdkPlayerSoftImpl(context);
        } else if (type == DECODE_TYPE_HARD) {
            player = new HardPlayer(context);
        }
        return player;
    }

    public DataSource getDataSource() {
        return mDataSource;
    }
    public int getId() {
        return mId;
    }
    public SurfaceDisplay getmSurfaceView() {
        return mSurfaceView;
    }

    public void audioPauseResume(boolean resume) {

    }

    public SurfaceDisplay detachDisplay() {
        throw null;
    }

    public void pause() {
        throw null;
    }

    public void release() {
        throw null;
    }

    public void release(boolean hide) {
        throw null;
    }

    public void removeFirstFrameTimeout() {

    }

    public void resume() {
        throw null;
    }

    public void setDataSource(DataSource source) {
        throw null;
    }

    public void setDisplay(SurfaceDisplay display) {
        throw null;
    }

    public int start() {
        throw null;
    }

    public void stop() {
        throw null;
    }

    public void setOnHardDecodeErrorListener(MessageListener onHardDecodeErrorListener) {
        mOnHardDecodeErrorListener = onHardDecodeErrorListener;
    }


    public void setOnPlayerErrorListener(NotifyListener listener) {
        mOnPlayerErrorListener = listener;
    }

    public void setOnVideoSizeChangedListener(SessionListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

}
