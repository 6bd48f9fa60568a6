/*
 * Plays a remote stream by feeding video frames from a DataSource into a hardware TcpVideoDecoder
 * that renders to the display's surface, and by starting an AudioHandler when audio arrives.
 * Public calls such as start, stop and pause run on the caller's thread and guard state with the
 * inherited lock. Decoding and stream setup run as messages on a private HandlerThread, where
 * PLAYER_DECODING reposts itself to form the decode loop. Stream-change callbacks from the
 * DataSource post messages to that thread, and a delayed PLAYER_CHECK_NO_VIDEO message reports an
 * error and stops the player if no frame is fed before the first video arrives. setDataSource and
 * setDisplay must come before start, and release ends the thread.
 */
package com.nortetec.play;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.baidu.armvm.log.SWLog;
import com.baidu.armvm.tracking.TrackingUtils;
import com.baidu.armvm.util.HandlerUtils;
import com.baidu.armvm.videodecoder.IVideoDecoderCallBack;
import com.baidu.armvm.videodecoder.TcpVideoDecoder;
import com.baidu.armvm.videodecoder.VideoDecodeStatus;
import com.baidu.armvm.videorender.ARender;
import com.nortetec.base.SWDataSourceListener;
import com.nortetec.base.ScreenHelper;
import com.nortetec.base.uplog.StatisticsHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 硬解播放实现类
 */
public class SWPlayerHardImpl extends SWPlayerImpl {
    /**
     * Created lazily on the handler thread by the first audio-stream-changed message, and dropped
     * by stop and release.
     */
    private AudioHandler audioHandler = null;

    /**
     * Created by PLAYER_VIDOESTREAM_START once the surface exists. Released and nulled on stop, on
     * video-stream stop, or when the decode type switches.
     */
    private TcpVideoDecoder tcpVideoDecoder = null;

    /**
     * Holds a frame the decoder did not accept, so the next onDecode pass feeds it again before
     * popping a new one.
     */
    private DecoderInputBuffer mUnDecodeBuffer = new DecoderInputBuffer(null);

    /**
     * Reused for every frame that is popped or restored and then fed to the decoder.
     */
    private DecoderInputBuffer mInputBuffer = new DecoderInputBuffer(null);

    private OnAVStreamChangedListener mOnAVStreamChangedListener = new OnAVStreamChangedListener();

    private HandlerThread mThread = null;

    private Handler mHandler = null;

    /**
     * True until the decoder's first onFirstFrame callback runs. After that, size-change callbacks
     * from PLAYER_VIDOESTREAM_START are allowed.
     */
    private boolean mRenderedFirstFrame = true;

    /**
     * Time of the last feed attempt in onDecode, set by start. PLAYER_CHECK_NO_VIDEO measures from
     * it.
     */
    private long mLastDecodeVideoTime = 0;

    /**
     * Pts of the previously fed frame, used with mLastProcessOutputTime to pace feeding. -1 means
     * nothing has been fed yet, so no sleep happens.
     */
    private long mLastPts = -1;

    private long mLastProcessOutputTime = -1;

    /**
     * Wall time of the last frame the decoder accepted. -1 after start or resume, so the first
     * interval after either is not reported as a receive delay.
     */
    private long lastReceiveFrameTime = 0;

    private static final String TAG = "SWPlayerHardImpl-j";

    /**
     * Message codes handled by PlayerHandler. Only their distinctness matters.
     */
    private static final int PLAYER_STOP = 1;

    private static final int PLAYER_DECODING = 20;

    private static final int PLAYER_AUDIOSTREAM_CHANGED = 10;

    private static final int PLAYER_VIDOESTREAM_START = 11;

    private static final int PLAYER_VIDOESTREAM_STOP = 12;

    private static final int PLAYER_CHECK_NO_VIDEO = 40; // 长时间无视频数据处理

    /**
     * Pacing sleeps are taken only when the computed gap is below this many milliseconds, so a
     * large pts jump does not stall the loop.
     */
    private static final int DECODE_MAX_GAP = 200;

    /**
     * Set on the callback thread when a stream change switches decode type. While it is set,
     * onDecode keeps frames for later and stops rescheduling itself, until the old decoder is
     * released on the handler thread.
     */
    private final AtomicBoolean decodeTypeChange = new AtomicBoolean(false);


    public SWPlayerHardImpl(Context activity) {
        mActivity = activity;
        mId = SWRuntime.getInstance().genId();
        SWLog.i(TAG, "id:" + mId + ", new SWPlayerHardImpl");
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        // Once started, a new source is ignored. The player's listener is registered on the source
        // so stream changes reach this player's handler.
        synchronized (lock) {
            if (started) {
                return;
            }
            if (dataSource != null) {
                mDataSource = dataSource;
                mDataSource.setOnAudioStreamChangedListener(mOnAVStreamChangedListener);
                mDataSource.setOnVideoStreamChangedListener(mOnAVStreamChangedListener);
                mDataSource.setId(mId);
            }
        }
    }

    @Override
    public void setDisplay(BaseDisPlay display) {
        synchronized (lock) {
            if (started) {
                return;
            }
            if (display != null) {
                mSurfaceView = display;
                // Ignored after start, because the decoder already renders to the current
                // display's surface.
                mSurfaceView.init(2, mId);
            } else {
                SWLog.e(TAG, "id:" + mId + ", Display is null, attach fail");
            }
        }
    }

    @Override
    public int start() {
        synchronized (lock) {
            if (started) {
                return 0;
            }
            // -4 signals a missing source or display. Otherwise the source's own start result is
            // returned, while the thread and handler are created regardless of that value.
            if (mDataSource == null || mSurfaceView == null) {
                return -4;
            }
            SWLog.i(TAG, "id:" + mId + ", start");
            int iRet = mDataSource.start();
            mSurfaceView.setKeyEventHandler(mDataSource.getKeyEventHandler());

            mThread = new HandlerThread("SWPlayerHardImpl_" + mId);
            mThread.start();
            mHandler = new PlayerHandler(mThread.getLooper());
            started = true;

            // Resets the no-video timer, then arms a single delayed check. Any earlier pending
            // check is removed first, so only one check is ever queued.
            mLastDecodeVideoTime = System.currentTimeMillis();
            lastReceiveFrameTime = -1;
            HandlerUtils.removeMessages(mHandler, PLAYER_CHECK_NO_VIDEO);
            HandlerUtils.sendEmptyMessageDelayed(mHandler, PLAYER_CHECK_NO_VIDEO, Util.getNoVideoDataTimeout());

            return iRet;
        }
    }

    @Override
    public void stop() {
        synchronized (lock) {
            if (!started) {
                return;
            }

            // The source is stopped and the decoder released before PLAYER_STOP is posted, so no
            // new frames arrive while the handler thread winds down.
            if (null != mDataSource) {
                mDataSource.stop();
            }
            if (null != tcpVideoDecoder) {
                tcpVideoDecoder.release();
                tcpVideoDecoder = null;
            }

            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (null != audioHandler) {
                audioHandler.release();
                audioHandler = null;
            }

            // The handler thread clears started when it handles PLAYER_STOP. lock.wait gives up
            // the lock while waiting, and the loop forces started to false after 3000 ms so stop
            // cannot hang.
            HandlerUtils.sendEmptyMessage(mHandler, PLAYER_STOP);
            if (mHandler != null) {
                long now = System.currentTimeMillis();
                while (started) {
                    try {
                        lock.wait(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (now + 3000 < System.currentTimeMillis()) {
                        started = false;
                    }
                }
            }
        }
        SWLog.i(TAG, "id:" + mId + ", stop.");
    }


    @Override
    public void pause() {
        if (null != audioHandler) {
            audioHandler.pause();
        }
        if (null != tcpVideoDecoder) {
            tcpVideoDecoder.pause();
        }
        // The no-video check only matters before the first video frame, so it is cancelled during
        // pause only in that phase.
        if(!Util.isFirstVideoReceive()) {
            // 首屏未出前不上报卡顿
            SWLog.i("pause PLAYER_CHECK_NO_VIDEO");
            HandlerUtils.removeMessages(mHandler, PLAYER_CHECK_NO_VIDEO);
        }
    }

    @Override
    public void audioPauseResume(boolean isResume) {
        super.audioPauseResume(isResume);
        if (audioHandler != null) {
            if (isResume) {
                audioHandler.resume();
            } else {
                audioHandler.pause();
            }
        }
    }

    @Override
    public void resume() {
        if (null != audioHandler) {
            audioHandler.resume();
        }
        if (null != tcpVideoDecoder) {
            tcpVideoDecoder.resume();
        }

        // Clears the last receive time so the paused interval is not counted as delay between two
        // frames. If no video has arrived yet, the no-video check is re-armed with a full timeout.
        lastReceiveFrameTime = -1;
        if(!Util.isFirstVideoReceive()) {
            SWLog.i("resume PLAYER_CHECK_NO_VIDEO");
            HandlerUtils.removeMessages(mHandler, PLAYER_CHECK_NO_VIDEO);
            HandlerUtils.sendEmptyMessageDelayed(mHandler, PLAYER_CHECK_NO_VIDEO, Util.getNoVideoDataTimeout());
        }
    }

    @Override
    public BaseDisPlay detachDisplay() {
        BaseDisPlay display = mSurfaceView;
        if (display != null) {
            // Resets the display's video size to 0x0 before detaching, so the next player's first
            // size is seen as a change. The display is returned to the caller for reuse.
            display.resetVideoSize(0, 0);
            display.detach(mId);
        }
        SWLog.i(TAG, "id:" + mId + ", detachDisplay.");
        return display;
    }

    @Override
    public void release() {
        release(true);
    }

    @Override
    public void release(boolean canRelaseDisPlay) {
        // Listeners are unregistered from the source and all pending messages removed before the
        // thread quits. This keeps late callbacks or messages from touching the released fields.
        synchronized (lock) {
            if (null != audioHandler) {
                audioHandler.release();
                audioHandler = null;
            }
            if (mDataSource != null) {
                mDataSource.release();
                mDataSource.setOnAudioStreamChangedListener(null);
                mDataSource.setOnVideoStreamChangedListener(null);
                mDataSource = null;
            }
            if (mSurfaceView != null) {
                mSurfaceView.release(canRelaseDisPlay);
                // When canRelaseDisPlay is false, the display keeps its field reference so it can
                // still be detached and reused.
                if (canRelaseDisPlay) {
                    mSurfaceView = null;
                }
            }

            if (mHandler != null) {
                HandlerUtils.removeCallbacksAndMessages(mHandler, null);
                mHandler = null;
            }
            if (mThread != null) {
                mThread.quitSafely();
                mThread = null;
            }
            mActivity = null;
            mOnAVStreamChangedListener = null;
        }
        SWLog.i(TAG, "id:" + mId + ", release.");
    }

    @Override
    public void removeFirstFrameTimeout() {
        HandlerUtils.removeMessages(mHandler, PLAYER_CHECK_NO_VIDEO);
    }

    /**
     * Runs on the DataSource's callback thread. It only updates the renderer size or posts work to
     * the player's handler, and never touches the decoder directly.
     */
    private class OnAVStreamChangedListener implements DataSource.OnVideoStreamChangedListener, DataSource.OnAudioStreamChangedListener {


        public OnAVStreamChangedListener() {
        }

        @Override
        public void onAudioStreamChanged(DataSource dataSource) {
            // Audio setup is done on the handler thread after a 5 ms delay. The handler creates
            // the AudioHandler only if none exists, so repeated notifications are harmless.
            HandlerUtils.sendEmptyMessageDelayed(mHandler, PLAYER_AUDIOSTREAM_CHANGED, 5);
        }

        @Override
        public void onVideoStreamChanged(DataSource dataSource, int width, int height, boolean decodeTypeChange) {
            // The renderer learns the new size right away on the caller's thread. Decoder work is
            // posted with width in arg1, height in arg2 and the switch flag in obj.
            if (mSurfaceView != null && mSurfaceView instanceof HardDisplay) {
                ARender aRender = ((HardDisplay) mSurfaceView).getRenderer();
                if (aRender != null) {
                    aRender.setVideoSize(width, height);
                }
            }
            if (mHandler != null) {
                Message msg = HandlerUtils.obtainMessage(mHandler, PLAYER_VIDOESTREAM_START, width, height);
                msg.obj = decodeTypeChange; // 解码类型切换时需重新创建解码器
                if(decodeTypeChange) {
                    // 切换期间不再继续送入视频数据
                    SWPlayerHardImpl.this.decodeTypeChange.set(true);
                }
                SWLog.i(TAG, "onVideoStreamChanged " + SWPlayerHardImpl.this.decodeTypeChange.get());
                HandlerUtils.sendMessageDelayed(mHandler, msg, 0);
            }
        }

        @Override
        public void onScreenRotation(DataSource dataSource, int orientation) {
            // With an attached Context, the orientation is applied directly unless the source's
            // states forbid rotation. Without a Context it is forwarded to the size listener
            // instead.
            if (mActivity != null) {
                if (mDataSource != null && mDataSource.commonStates != null &&
                        mDataSource.commonStates.isNotScreenRotation()) return;
                ScreenHelper.setScreenOrientation(mActivity, orientation);
            } else if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onScreenRotation(SWPlayerHardImpl.this, orientation);
            }
        }
    }

    private class PlayerHandler extends Handler {

        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages still queued after stop or the timeout in stop are dropped here, including
            // self-reposting ones, which ends the decode loop.
            if (!started) {
                return;
            }
            switch (msg.what) {
                case PLAYER_STOP: {
                    started = false;
                    break;
                }

                case PLAYER_DECODING: {
                    onDecode();
                    break;
                }

                case PLAYER_AUDIOSTREAM_CHANGED: { // 接受到音频流
                    SWLog.i(TAG, "id:" + mId + ", PLAYER_AUDIOSTREAM_CHANGED");
                    try {
                        // audioIsResume reflects earlier audioPauseResume calls, so audio created
                        // while paused starts paused. Exceptions are logged so the handler thread
                        // survives.
                        if (audioHandler == null) {
                            audioHandler = new AudioHandler();
                            audioHandler.setId(mId);
                            audioHandler.start(mDataSource);
                            SWLog.i(TAG, "audioIsResume:" + audioIsResume);
                            if (!audioIsResume.get()) {
                                audioHandler.pause();
                            }
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                }

                case PLAYER_VIDOESTREAM_START: { // 接受到视频流
                    SWLog.i(TAG, "id:" + mId + ", PLAYER_VIDOESTREAM_START");
                    // With no surface yet, the message is reposted every 10 ms with the same size
                    // and switch flag until the display provides one.
                    if (mSurfaceView != null && mSurfaceView.getSurface() != null) {

                        // A true obj means the decode type switched. The old decoder is released
                        // and the flag cleared, so a new decoder is built below and onDecode can
                        // feed again.
                        if(msg.obj != null && msg.obj instanceof Boolean && (boolean) msg.obj) {
                            // 解码类型切换,旧解码器销毁
                            if (null != tcpVideoDecoder) {
                                tcpVideoDecoder.release();
                                tcpVideoDecoder = null;
                                decodeTypeChange.set(false);
                            }
                        }

                        // The decoder is created only when none exists, and initDecode binds it to
                        // the surface. Posting PLAYER_DECODING then starts the feed loop, so a
                        // plain size change reuses the running decoder and loop.
                        if (mSurfaceView != null && tcpVideoDecoder == null) {
                            tcpVideoDecoder = new com.baidu.armvm.videodecoder.TcpVideoDecoder(mDataSource.getTcpVideoFormat(), new IVideoDecoderCallBack() {
                                @Override
                                public void onError(int code, Exception e) {
                                    SWLog.ex("hardDecode error: ", e);
                                    // Errors are forwarded to the hard-decode listener except code
                                    // 100044, which is only logged.
                                    if (mOnHardDecodeErrorListener != null && code != 100044) {
                                        mOnHardDecodeErrorListener.onHardDecodeError(code, e.getMessage());
                                    }
                                }

                                @Override
                                public void onFirstFrame(int videoWidth, int videoHeight) {
                                    //首帧出现处理
                                    if (mRenderedFirstFrame) {
                                        mRenderedFirstFrame = false;
                                        boolean isReceiveVideo = Util.isFirstVideoReceive();
                                        if (!isReceiveVideo) {
                                            Util.setIsFirstVideoReceive(true);
                                            if (mOnVideoSizeChangedListener != null) {
                                                if (mDataSource != null) {
                                                    videoWidth = mDataSource.videoWidth;
                                                    videoHeight = mDataSource.videoHeight;
                                                }
                                                mOnVideoSizeChangedListener.onRenderedFirstFrame(SWPlayerHardImpl.this, videoWidth, videoHeight);
                                            }
                                        }
                                        if (mDataSource != null) {
                                            mDataSource.internalListener.onFirstFrameRendered("firstVideoStream", "first frame", isReceiveVideo);
                                        }
                                    }
                                }

                                @Override
                                public void onFrameChanged(MediaFormat outputFormat) {
                                    if (mDataSource != null) {
                                        if (mDataSource.baseInfo != null && outputFormat != null) {
                                            mDataSource.baseInfo.setOutputFormat(outputFormat.toString());
                                        }
                                        // The output format is passed to the renderer only when
                                        // the source's states ask for the cut-YUV check and the
                                        // display is a HardDisplay.
                                        if (mDataSource.commonStates != null && mDataSource.commonStates.isCheckCutYuv() &&
                                                mSurfaceView != null && mSurfaceView instanceof HardDisplay) {
                                            ARender aRender = ((HardDisplay) mSurfaceView).getRenderer();
                                            if (aRender != null) {
                                                aRender.handlerFormat(outputFormat, SWDataSource.sDecodeMimeType);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void collectDecodeTime(int decodeTime) {
                                    if (mDataSource != null) {
                                        mDataSource.collectDecodeTime(decodeTime);
                                    }
                                    if (FullLinkVideoQualityUtil.sAllowCollectEvaData) {
                                        FullLinkVideoQualityUtil.appendData("{video_dec_times:" + decodeTime + "}");
                                    }
                                }

                                @Override
                                public void onDecodeName(String name) {
                                    if (mDataSource != null && mDataSource.baseInfo != null && mDataSource.baseInfo.getClientOsInfo() != null) {
                                        mDataSource.baseInfo.getClientOsInfo().setDecodeName(name);
                                    }
                                }

                                @Override
                                public void onVideoCaptureInfo(String data) {
                                    FullLinkVideoQualityUtil.appendData(data);
                                }
                            });
                            tcpVideoDecoder.initDecode(mSurfaceView.getSurface());
                            HandlerUtils.sendEmptyMessage(mHandler, PLAYER_DECODING);
                        }
                        if (mSurfaceView != null) {
                            // isVideoSizeChanged is called before the first frame too. Listeners
                            // are notified only after the first frame has rendered.
                            boolean sizeChanged = mSurfaceView.isVideoSizeChanged(msg.arg1, msg.arg2);
                            if (!mRenderedFirstFrame && sizeChanged && mOnVideoSizeChangedListener != null) {
                                mOnVideoSizeChangedListener.onVideoSizeChanged(SWPlayerHardImpl.this, msg.arg1, msg.arg2);
                            }
                        }
                    } else {
                        Message newMsg = HandlerUtils.obtainMessage(mHandler, PLAYER_VIDOESTREAM_START, msg.arg1, msg.arg2);
                        newMsg.obj = msg.obj;
                        HandlerUtils.sendMessageDelayed(mHandler, newMsg, 10);
                    }
                    break;
                }

                case PLAYER_VIDOESTREAM_STOP: {
                    SWLog.i(TAG, "id:" + mId + ", PLAYER_VIDOESTREAM_STOP");
                    // Pending decode messages are removed both before and after release, so no
                    // onDecode runs against a null decoder.
                    if (null != tcpVideoDecoder) {
                        HandlerUtils.removeMessages(mHandler, PLAYER_DECODING);
                        tcpVideoDecoder.release();
                        tcpVideoDecoder = null;
                        decodeTypeChange.set(false);
                    }
                    HandlerUtils.removeMessages(mHandler, PLAYER_DECODING);
                    break;
                }
                case PLAYER_CHECK_NO_VIDEO: {
                    long nowTime = System.currentTimeMillis();
                    long timeout = Util.getNoVideoDataTimeout();
                    // Example: with a timeout of 10000 ms and a last feed 3000 ms ago, span is
                    // 3000, so the check is reposted for the remaining 7000 ms.
                    long span = nowTime - mLastDecodeVideoTime;
                    // The error path needs a SWDataSourceListener. If the listener is of another
                    // type and the timeout has passed, the else branch does not repost, so the
                    // checks end.
                    if (span >= timeout && mOnVideoSizeChangedListener != null && mOnVideoSizeChangedListener instanceof SWDataSourceListener) {
                        SWDataSourceListener listener = (SWDataSourceListener) mOnVideoSizeChangedListener;
                        SWLog.i(TAG, "id:" + mId + " no video data timeout: " + timeout);
                        boolean isFirstVideoReceive = Util.isFirstVideoReceive();
                        // Code 10006 is reported only before the first video frame and only once,
                        // guarded by isReportErrCode. The upload and disconnect callbacks are
                        // skipped when the play state's pause state is 1, but stop still runs.
                        if (!isFirstVideoReceive && listener != null && mDataSource != null && mDataSource.commonStates != null
                                && !mDataSource.commonStates.isReportErrCode()) {
                            mDataSource.commonStates.setErrCode(10006);
                            if(mDataSource.commonStates.getPlayState() == null ||
                                    mDataSource.commonStates.getPlayState().getPauseState() != 1) {
                                StatisticsHelper.upErrLog(10006);
                                if (mDataSource != null && mDataSource.internalListener != null) {
                                    mDataSource.internalListener.errCodeNotify(10006);
                                }
                                listener.onDisconnected(false, 10006);
                            }
                            stop();
                        }
                    } else {
                        // Reposts for the remaining time only while the first video is still
                        // missing. After the first frame, the periodic check ends.
                        if(timeout > span) {
                            timeout = timeout - span;
                            boolean isFirstVideoReceive = Util.isFirstVideoReceive();
                            if (!isFirstVideoReceive) {
                                HandlerUtils.sendEmptyMessageDelayed(mHandler, PLAYER_CHECK_NO_VIDEO, timeout);
                            }
                        }
                    }
                    break;
                }
                default: {
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    }

    public static final int WAIT_OUTPUT_BUFFER = 10000;

    /**
     * One pass of the decode loop. It feeds a retained frame or pops a new one (waiting up to 10
     * ms), paces it against the previous pts, and feeds it to the decoder. It then reposts itself
     * with a delay of 1, 10, 20 or 200 ms depending on the outcome.
     */
    private void onDecode() {
        if (!started) {
            return;
        }

        boolean read_ok = true;

        // A frame the decoder refused earlier is fed before any new one, so frame order is kept.
        if (mUnDecodeBuffer.haveData()) {
            mInputBuffer.copyFrom(mUnDecodeBuffer);
            mUnDecodeBuffer.reset();
            SWLog.i(TAG, "mUnDecodeBuffer read");
        } else {
            int iRet = 0;
            try {
                if(mDataSource == null) {
                    return;
                }
                iRet = mDataSource.popVideoFrame(mInputBuffer, 10);
            } catch (Exception e) {
                SWLog.ex("onDecode", e);
            }
            // A negative pop result, an exception before the pop, or a missing source returns
            // without reposting, which ends the loop until PLAYER_VIDOESTREAM_START posts
            // PLAYER_DECODING again. A result of 0 means no frame, and the loop retries after 1
            // ms.
            if (iRet < 0) {
                return;
            }
            if (iRet == 0) {
                read_ok = false;
            }
        }

        int loop_interval = 1;
        if (read_ok) {
            try {
                // 硬解出错时不再送入数据
                boolean hardDecodeError = mDataSource != null && mDataSource.commonStates != null
                        && mDataSource.commonStates.isHardDecodeError();

                if (!hardDecodeError && null != mInputBuffer) {
                    mInputBuffer.data = Util.addH264Heads(mInputBuffer.data);

                    // Pacing: gap = pts - lastPts - ms since last feed - 4. Example: pts 1000,
                    // lastPts 966 and 10 ms elapsed give 1000 - 966 - 10 - 4 = 20, so the thread
                    // sleeps 20 ms. discardPts replaces lastPts when larger, so frames skipped
                    // upstream do not inflate the gap.
                    if(mLastPts > 0 && mLastProcessOutputTime > 0) {
                        if(mInputBuffer.discardPts > mLastPts) {
                            mLastPts = mInputBuffer.discardPts;
                        }
                        long gap = mInputBuffer.pts - mLastPts - (System.currentTimeMillis() - mLastProcessOutputTime) - 4;
                        if (gap > 0 && gap < DECODE_MAX_GAP) {
                            try {
                                Thread.sleep(gap);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mLastPts = mInputBuffer.pts;
                    mLastProcessOutputTime = System.currentTimeMillis();


                    mLastDecodeVideoTime = System.currentTimeMillis();

                    //  mInputBuffer.data：待解码数据
                    long globalPresentationTimeUs = android.os.SystemClock.elapsedRealtime();
                    VideoDecodeStatus status = tcpVideoDecoder.feedVideoData(mInputBuffer.data, globalPresentationTimeUs);
                    // An OK status while a decode-type switch is pending falls through to the last
                    // branch. The frame is then kept in mUnDecodeBuffer and fed to the new
                    // decoder.
                    if (status == VideoDecodeStatus.OK && !decodeTypeChange.get()) {
                        if(mDataSource != null) {
                            // 记录两帧前后收到的时间
                            long nowTime = System.currentTimeMillis();
                            if(lastReceiveFrameTime > 0) {
                                // The ms between two accepted frames is recorded as receive delay,
                                // skipped for the first frame after start or resume.
                                TrackingUtils.handlerReceiveFrameDelay(mDataSource.sdkTrackingData, (int)(nowTime - lastReceiveFrameTime));
                            }
                            lastReceiveFrameTime = nowTime;
                        }
                    } else if (status == VideoDecodeStatus.PAUSE) {
                        // A paused decoder holds the loop at 200 ms polls, and the frame is not
                        // kept.
                        loop_interval = 200;
                    } else {
                        // Any other status keeps a copy of the frame for the next pass and retries
                        // after 10 ms.
                        mUnDecodeBuffer.copyFrom(mInputBuffer);
                        loop_interval = 10;
                        SWLog.i(TAG, "mUnDecodeBuffer " + "copyFrom " + status + ":" + decodeTypeChange.get());
                    }
                }
            } catch (Exception e) {
                SWLog.e(TAG, "id:" + mId + ", onDeocde, Exception:" + e.toString());
                // After an exception the retained frame is discarded, so one frame that keeps
                // failing cannot block the loop, which retries after 20 ms.
                mUnDecodeBuffer.reset();
                loop_interval = 20;
            }
        }

        // The loop is not rescheduled while a decode-type switch is pending. The new decoder's
        // PLAYER_DECODING message restarts it.
        if (!decodeTypeChange.get()) {
            HandlerUtils.sendEmptyMessageDelayed(mHandler, PLAYER_DECODING, loop_interval);
        }
    }
}
