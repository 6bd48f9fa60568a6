/*
 * Plays a video and audio stream with a hardware decoder driven from a dedicated HandlerThread.
 * start() starts the data source, creates the thread and its PlayerHandler, and schedules a
 * no-video check. Stream callbacks from the data source arrive in StreamListener, which posts
 * messages; PLAYER_VIDOESTREAM_START builds a HardDecoder on the display's surface and starts the
 * decodeFrame loop. That loop pulls a frame, paces it by pts, decodes it and requests the next
 * pass. stop() tears the pieces down, posts PLAYER_STOP and waits on lock for the thread to clear
 * started. The frame-timing fields, the started flag and the global PlayerConfig video-ready flag
 * tie these paths together.
 */
package com.smart.play;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.smart.base.OrientationHelper;
import com.smart.base.SdkEventAdapter;
import com.smart.base.log.LogHelper;
import com.smart.log.SmartLog;
import com.smart.videorender.BaseRenderer;
import com.smart.videorender.VideoRenderer;

import sdk.core.decoder.DecodeResult;
import sdk.core.decoder.DecoderCallback;
import sdk.core.decoder.HardDecoder;
import app.media.util.HandlerMessenger;
import app.media.stats.StatsUpdater;

/**
 * Description: 硬解码
 */
public class HardPlayer extends BasePlayer {

    private static final int PLAYER_STOP = 1;
    private static final int PLAYER_AUDIOSTREAM_CHANGED = 10;
    private static final int PLAYER_VIDOESTREAM_START = 11;
    private static final int PLAYER_VIDOESTREAM_STOP = 12;
    private static final int PLAYER_DECODE_FRAME = 20;
    private static final int PLAYER_TIMEOUT_FIRSTFRAME = 30;
    private static final int PLAYER_CHECK_NO_VIDEO = 40;

    /**
     * Created on the first audio-stream change and released in stop(), so a new one is built after
     * each restart.
     */
    private AudioHandler audioPlayer = null;

    /**
     * Created when a video stream starts or after a format change, and dropped on stop, on
     * PLAYER_VIDOESTREAM_STOP or on a format change.
     */
    private HardDecoder hardDecoder = null;

    /**
     * inputBuffer receives frames pulled from the data source; frameBuffer holds the frame being
     * decoded so inputBuffer can be reset and refilled.
     */
    private DecoderInputBuffer inputBuffer = new DecoderInputBuffer(null);
    private DecoderInputBuffer frameBuffer = new DecoderInputBuffer(null);

    private StreamListener streamListener = new StreamListener();

    private HandlerThread decodeThread = null;
    private Handler handler = null;

    /**
     * True until the first decoded size callback or the first-frame timeout case reports the first
     * frame; size changes go to onProgress only after it turns false.
     */
    private boolean firstFramePending = true;

    /**
     * Wall time of the last frame handed to the decoder, first set in start(); the no-video check
     * measures elapsed time from it.
     */
    private long lastFrameTime = 0;

    /**
     * Pts of the previously decoded frame, the baseline for pacing; values of zero or below turn
     * pacing off for the next frame.
     */
    private long lastPts = -1;

    /**
     * Wall time at which the previous frame was handed to the decoder; -1 until the first frame.
     */
    private long lastFrameWallTime = -1;

    /**
     * Wall time of the last successful decode, used for the frame-delay statistic; -1 after start
     * or resume so the first gap is not recorded.
     */
    private long lastStatTime = 0;

    public HardPlayer(Context context) {
        this.mActivity = context;
        // The id is also given to the data source, the display and the audio handler, and appears
        // in every log line.
        this.mId = SdkEnv.getInstance().getTimestamp();
        SmartLog.i("SdkPlayerHardImpl-j", "id:" + this.mId + ", new SdkPlayerHardImpl");

    }

    @Override
    public void audioPauseResume(boolean resume) {
        super.audioPauseResume(resume);
        if (audioPlayer != null) {
            if (resume) {
                audioPlayer.resume();
            } else {
                audioPlayer.pause();
            }
        }
    }


    @Override
    public SurfaceDisplay detachDisplay() {
        // Returns the display that was attached, or null; before the field is cleared, its video
        // size is reset to 0x0 and it is detached by this player's id.
        SurfaceDisplay display = mSurfaceView;
        if (mSurfaceView != null) {
            mSurfaceView.resetVideoSize(0, 0);
            mSurfaceView.detach(mId);
            mSurfaceView = null;
        }

        SmartLog.i("SdkPlayerHardImpl-j", "id:" + mId + ", sphi detachDisplay.");

        return display;
    }

    @Override
    public void pause() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        if (hardDecoder != null) {
            hardDecoder.pause();
        }
        // Only while no video has arrived does pause request a no-video check, so a stream that
        // has produced no video yet is still timed.
        if (!PlayerConfig.isVideoReady()) {
            SmartLog.i("pause PLAYER_CHECK_NO_VIDEO");
            HandlerMessenger.sendEmpty(handler, PLAYER_CHECK_NO_VIDEO);
        }

    }

    @Override
    public void release() {
        release(true);

    }

    @Override
    public void removeFirstFrameTimeout() {
        // Requests an immediate PLAYER_CHECK_NO_VIDEO run on the decode thread; that check
        // reschedules itself only while video is not ready.
        HandlerMessenger.sendEmpty(handler, PLAYER_CHECK_NO_VIDEO);
    }

    @Override
    public void resume() {
        if (audioPlayer != null) {
            audioPlayer.resume();
        }
        if (hardDecoder != null) {
            hardDecoder.resume();
        }

        // Reset so the time spent paused is not recorded by decodeFrame as a receive-frame delay.
        lastStatTime = -1;

        // lastFrameTime is not reset here, so the check counts time spent paused; one check runs
        // now and another after the full timeout.
        if (!PlayerConfig.isVideoReady()) {
            SmartLog.i("resume PLAYER_CHECK_NO_VIDEO");
            HandlerMessenger.sendEmpty(handler, PLAYER_CHECK_NO_VIDEO);
            HandlerMessenger.sendEmptyDelayed(handler, PLAYER_CHECK_NO_VIDEO, PlayerConfig.getNoVideoTimeout());
        }

    }

    @Override
    public void setDataSource(DataSource source) {
        synchronized (lock) {
            // Ignored once started. The cast throws ClassCastException for any DataSource that is
            // not a SmartDataSource, and the one StreamListener is registered for both audio and
            // video callbacks.
            if (started) {
                return;
            }
            mDataSource = (SmartDataSource) source;
            mDataSource.setOnAudioStreamChangedListener(streamListener);
            mDataSource.setOnVideoStreamChangedListener(streamListener);
            mDataSource.setId(mId);
        }
    }


    @Override
    public void setDisplay(SurfaceDisplay display) {
        synchronized (lock) {
            // Ignored while started; a null display is only logged, and any display set earlier
            // stays attached. A new display is initialised for hard decoding under this player's
            // id.
            if (!started) {
                if (display != null) {
                    this.mSurfaceView = display;
                    this.mSurfaceView.init(BasePlayer.DECODE_TYPE_HARD, mId);

                } else {
                    SmartLog.e("SdkPlayerHardImpl-j", "id:" + mId + ", Display is null, attach fail");
                }
            }
        }
    }


    @Override
    public int start() {
        synchronized (lock) {
            // Returns 0 when already running and -4 when the data source or display is missing;
            // otherwise it returns the data source's own start() result, and the decode thread is
            // started whatever that result is.
            if (started) {
                return 0;
            }
            if (mDataSource == null || mSurfaceView == null) {
                return -4;
            }
            SmartLog.i("SdkPlayerHardImpl-j", "id:" + mId + ", start");
            int nRet = mDataSource.start();

            // Key events from the display go to the data source until stop() clears the handler.
            mSurfaceView.setKeyEventHandler(mDataSource);

            decodeThread = new HandlerThread("PlayerHardImpl_" + mId);
            decodeThread.start();
            handler = new PlayerHandler(decodeThread.getLooper());

            // Set before the first messages are sent, because handleMessage drops every message
            // while started is false.
            started = true;

            lastFrameTime = System.currentTimeMillis();
            lastStatTime = -1;

            // The immediate check sees lastFrameTime just set, so timed is about 0; with a 30000
            // ms timeout and no video yet, it reschedules itself for about 30000 ms, and the
            // delayed request adds one more check after the full timeout.
            HandlerMessenger.sendEmpty(handler, PLAYER_CHECK_NO_VIDEO);
            HandlerMessenger.sendEmptyDelayed(handler, PLAYER_CHECK_NO_VIDEO, PlayerConfig.getNoVideoTimeout());
            return nRet;
        }
    }


    @Override
    public void stop() {
        synchronized (lock) {
            if (!started) {
                return;
            }

            if (mDataSource != null) {
                mDataSource.stop();
            }

            if (hardDecoder != null) {
                hardDecoder.stop();
                hardDecoder = null;
            }

            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (audioPlayer != null) {
                audioPlayer.release();
                audioPlayer = null;
            }

            if (mSurfaceView != null) {
                mSurfaceView.setKeyEventHandler(null);
            }

            // On the decode thread PLAYER_STOP only clears started, which ends the wait below and
            // makes handleMessage drop later messages, so the decode loop stops rescheduling.
            HandlerMessenger.sendNow(handler, PLAYER_STOP);

            if (handler != null) {
                // wait for the handler thread to confirm the stop, at most 3 seconds
                long stopTime = System.currentTimeMillis();
                // lock.wait(10) releases the monitor between polls, so other callers that
                // synchronize on lock can run; once 3000 ms have passed, started is cleared here
                // and the loop ends.
                while (started) {
                    try {
                        lock.wait(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if ((stopTime + 3000) < System.currentTimeMillis()) {
                        started = false;
                    }
                }
            }
            // The thread is quit only after started is false; the handler itself is kept until
            // release() clears it.
            if (decodeThread != null) {
                decodeThread.quit();
                decodeThread = null;
            }
        }
        SmartLog.i("SdkPlayerHardImpl-j", "id:" + mId + ", stop.");
    }


    @Override
    public void release(boolean hide) {
        // Does not call stop() first. The data source is released before its listeners are
        // removed, and queued handler messages are cleared before the thread is quit.
        if (mDataSource != null) {
            mDataSource.release();
            mDataSource.setOnAudioStreamChangedListener(null);
            mDataSource.setOnVideoStreamChangedListener(null);
            mDataSource = null;
        }

        if (mSurfaceView != null) {
            mSurfaceView.release(hide);
            mSurfaceView = null;
        }

        if (handler != null) {
            HandlerMessenger.clear(handler, null);
            handler = null;
        }

        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }


        mActivity = null;
        streamListener = null;
        SmartLog.i("SdkPlayerHardImpl-j", "id:" + mId + ", sphi release.");
    }

    private class StreamListener implements DataSource.VideoStreamChangedListener, DataSource.AudioStreamChangedListener {

        @Override
        public void onAudioStreamChanged(DataSource dataSource) {
            // Handled on the decode thread, which creates the audio handler only if none exists
            // yet.
            HandlerMessenger.sendEmptyDelayed(handler, PLAYER_AUDIOSTREAM_CHANGED, 1);
        }

        @Override
        public void onVideoStreamChanged(DataSource dataSource, int orientation) {
            // With a context, the orientation is applied to it unless the data source reports
            // reconnecting; without one, the orientation goes to the video-size listener's
            // onStatus instead.
            if (mActivity != null) {
                if (mDataSource != null && mDataSource.commonStates != null) {
                    if (mDataSource.commonStates.isReconnecting()) {
                        return;
                    }
                }
                OrientationHelper.applyOrientation(mActivity, orientation);
            } else if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onStatus(HardPlayer.this, orientation);
            }
        }

        @Override
        public void onVideoStreamSizeChanged(DataSource dataSource, int width, int height, boolean videoFormatChanged) {

            // The renderer is resized directly on the calling thread. Decoder setup is posted to
            // the decode thread with the width in arg1, the height in arg2 and the format-changed
            // flag in obj.
            if (mSurfaceView != null && mSurfaceView instanceof RenderableSurface) {
                BaseRenderer renderer = ((RenderableSurface) mSurfaceView).getRenderer();

                if (renderer != null) {
                    renderer.setSize(width, height);
                }
            }

            if (handler != null) {
                Message msg = HandlerMessenger.obtain(handler, PLAYER_VIDOESTREAM_START, width, height);
                msg.obj = videoFormatChanged;
                HandlerMessenger.sendDelayed(handler, msg, 0);
            }
        }
    }

    private void decodeFrame() {
        // Runs one pass of the decode loop. Once started is false it returns without requesting
        // another pass, which ends the loop.
        if (!started)
            return;

        SmartDataSource dataSource = mDataSource;

        int delayMs = 1;
        // Only a result above zero leads to decoding below; a pull with no data leaves frameBuffer
        // holding whatever it held before.
        int res = dataSource.popVideoFrame(inputBuffer, 10);

        if (inputBuffer.haveData()) {

            // Both pts/dts pairs travel with the copy, and inputBuffer is emptied for the next
            // pull.
            frameBuffer.copyFrom(inputBuffer);
            frameBuffer.dts = inputBuffer.dts;
            frameBuffer.pts = inputBuffer.pts;

            frameBuffer.discardPts = inputBuffer.discardPts;
            frameBuffer.discardDts = inputBuffer.discardDts;

            inputBuffer.reset();
        }

        try {
            // Decoding runs only when the pull returned a positive result and the data source has
            // no state object or is not stopped.
            if (res > 0 && (mDataSource == null || mDataSource.commonStates == null || (mDataSource != null && !mDataSource.commonStates.isStopped()))) {
                if (frameBuffer != null) {

                    // pace output by the pts distance to the previous frame
                    if (lastPts > 0) {
                        if (lastFrameWallTime > 0) {
                            // A discard pts later than the previous pts becomes the new baseline,
                            // which shortens the wait.
                            if (frameBuffer.discardPts > lastPts) {
                                lastPts = frameBuffer.discardPts;
                            }
                            long curTime = System.currentTimeMillis();
                            long orgDelay = frameBuffer.pts - lastPts;

                            // Example: lastPts 1000, pts 1040, previous frame 20 ms ago gives
                            // orgDelay 40 and delay 40 - 20 - 4 = 16, so the thread sleeps 16 ms;
                            // with discardPts 1030 the baseline moves and delay becomes 10 - 20 -
                            // 4 = -14, so there is no sleep.
                            long delay = orgDelay - (curTime - lastFrameWallTime);

                            delay -= 4;

                            // Non-positive delays and gaps of 200 ms or more are not slept, so a
                            // pts jump does not block the decode thread.
                            if (delay > 0 && delay < 200) {
                                try {
                                    Thread.sleep(delay);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    lastPts = frameBuffer.pts;
                    lastFrameWallTime = System.currentTimeMillis();

                    lastFrameTime = System.currentTimeMillis();

                    long nanoTime = System.nanoTime();
                    // The decoder receives the current monotonic time in microseconds, not the
                    // stream's pts.
                    long presentationTimeUs = nanoTime / 1000L;

                    DecodeResult drt = hardDecoder.decode(frameBuffer.data, presentationTimeUs);

                    if (drt == DecodeResult.OK) {

                        if (mDataSource != null) {
                            long crtTime = System.currentTimeMillis();
                            // The gap in ms between consecutive successful decodes is reported as
                            // the receive-frame delay; the first success after start or resume
                            // only sets the baseline.
                            if (lastStatTime > 0) {
                                StatsUpdater.updateReceiveFrameDelay(mDataSource.sdkTrackingData, (int) (crtTime - lastStatTime));
                            }
                            lastStatTime = crtTime;
                        }
                    } else if (drt == DecodeResult.PAUSE) {
                        // The value passed with the next PLAYER_DECODE_FRAME request is 1
                        // normally, 200 when the decoder reports pause, 10 after a rejected frame
                        // and 20 after an exception.
                        delayMs = 200;
                    } else {
                        // keep the frame for the next attempt
                        inputBuffer.copyFrom(frameBuffer);
                        delayMs = 10;
                    }
                }
            }

        } catch (Exception e) {
            delayMs = 20;
            SmartLog.e("SdkPlayerHardImpl-j", "id:" + mId + ", onDeocde, Exception:" + e.toString());
            // After an exception the frame pending in inputBuffer is dropped instead of retried.
            inputBuffer.reset();
        }
        HandlerMessenger.sendWithArg(handler, PLAYER_DECODE_FRAME, delayMs);

    }

    private class PlayerHandler extends Handler {

        public PlayerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message, including decode passes and timeout checks, is ignored once started
            // is false.
            if (!started) {
                return;
            }

            switch (msg.what) {
                case PLAYER_AUDIOSTREAM_CHANGED:
                    SmartLog.i("SdkPlayerHardImpl-j", "id:" + mId + ", PLAYER_AUDIOSTREAM_CHANGED");
                    // Audio starts at most once per start/stop cycle; later audio-stream changes
                    // are ignored while a handler exists.
                    if (audioPlayer == null) {
                        audioPlayer = new AudioHandler();
                        audioPlayer.setId(mId);
                        audioPlayer.startAudio(mDataSource);
                    }
                    break;

                case PLAYER_STOP:
                    started = false;
                    break;

                case PLAYER_VIDOESTREAM_START:
                    SmartLog.i("SdkPlayerHardImpl-j", "id:" + mId + ", PLAYER_VIDOESTREAM_START");
                    if (mSurfaceView == null || mSurfaceView.getSurface() == null) {
                        // surface not ready yet, try again shortly
                        Message retryMsg = HandlerMessenger.obtain(handler, PLAYER_VIDOESTREAM_START, msg.arg1, msg.arg2);
                        HandlerMessenger.sendDelayed(handler, retryMsg, 10);
                        break;
                    }
                    // A format change discards the current decoder so that a new one is built
                    // below from the data source's current TCP video format.
                    if (msg.obj instanceof Boolean) {
                        boolean videoFormatChanged = (Boolean) msg.obj;
                        if (videoFormatChanged && hardDecoder != null) {
                            hardDecoder.stop();
                            hardDecoder = null;
                        }
                    }

                    if (hardDecoder == null) {
                        // A decoder and its decode loop start together, so the loop starts once
                        // per decoder; a later START message that finds a decoder in place only
                        // checks the size.
                        hardDecoder = new HardDecoder(mDataSource.getTcpVideoFormat(), new DecoderCallback() {
                                    @Override
                                    public void onDecodeTime(final int decTime) {
                                        if (mDataSource != null) {
                                            mDataSource.collectDecodeTime(decTime);
                                        }

                                    }

                                    @Override
                                    public void onFormatChanged(final MediaFormat format) {
                                        if (mDataSource != null) {
                                            if (mDataSource.baseInfo != null) {
                                                if (format != null)
                                                    mDataSource.baseInfo.setOutputFormat(format.toString());
                                            }

                                            if (mDataSource.commonStates != null && mDataSource.commonStates.isActive()) {
                                                if (mSurfaceView != null) {
                                                    if (mSurfaceView instanceof RenderableSurface) {
                                                        VideoRenderer renderer = ((RenderableSurface) mSurfaceView).getRenderer();
                                                        if (renderer != null) {
                                                            renderer.configure(format, SmartDataSource.videoCodec);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onVideoSize(int width, int height) {
                                        // Marks video ready globally, which stops the no-video
                                        // check from rescheduling and makes pause and resume skip
                                        // their checks.
                                        PlayerConfig.setVideoReady(true);
                                        // First call only. When the data source exists, the size
                                        // passed to onError comes from its videoWidth and
                                        // videoHeight, then the firstVideoStream event follows;
                                        // with no listener set the flag is still cleared and
                                        // nothing is reported.
                                        if (firstFramePending) {
                                            firstFramePending = false;
                                            if (mOnVideoSizeChangedListener != null) {
                                                if (mDataSource != null) {
                                                    width = mDataSource.videoWidth;
                                                    height = mDataSource.videoHeight;
                                                }
                                                mOnVideoSizeChangedListener.onError(HardPlayer.this, width, height);

                                                if (mDataSource != null) {
                                                    mDataSource.internalListener.onData("firstVideoStream", "first frame");
                                                }
                                            }
                                        }

                                    }

                                    @Override
                                    public void onError(int errCode, Exception exception) {
                                        SmartLog.ex("hardDecode error: ", exception);
                                        if (null != mOnHardDecodeErrorListener) {
                                            // Error code 60520004 is logged but not forwarded;
                                            // other codes go to the listener with the exception's
                                            // message.
                                            if (errCode != 60520004) {
                                                mOnHardDecodeErrorListener.onResult(errCode, exception.getMessage());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onInfo(String info) {
                                        // Decoder info strings are appended to the client OS info
                                        // list when the data source, its base info and that list
                                        // all exist.
                                        if (mDataSource != null) {
                                            if (mDataSource.baseInfo != null) {
                                                if (mDataSource.baseInfo.getClientOsInfo() != null) {
                                                    mDataSource.baseInfo.getClientOsInfo().add(info);
                                                }
                                            }
                                        }
                                    }
                                }
                        );

                        hardDecoder.setSurface(mSurfaceView.getSurface());

                        HandlerMessenger.sendNow(handler, PLAYER_DECODE_FRAME);
                    }

                    if (null != mSurfaceView) {
                        boolean videoSizeChanged = mSurfaceView.isVideoSizeChanged(msg.arg1, msg.arg2);
                        // Size changes reach onProgress only after the first frame has been
                        // reported, because the first size goes out through onError.
                        if (!firstFramePending && (videoSizeChanged) && mOnVideoSizeChangedListener != null) {
                            mOnVideoSizeChangedListener.onProgress(HardPlayer.this, msg.arg1, msg.arg2);
                        }
                    }
                    break;

                case PLAYER_VIDOESTREAM_STOP:
                    SmartLog.i("SdkPlayerHardImpl-j", "id:" + mId + ", PLAYER_VIDOESTREAM_STOP");
                    // Drops the decoder and requests another decode pass.
                    if (hardDecoder != null) {
                        hardDecoder.stop();
                        hardDecoder = null;
                    }
                    HandlerMessenger.sendEmpty(handler, PLAYER_DECODE_FRAME);
                    break;

                case PLAYER_DECODE_FRAME:
                    decodeFrame();
                    break;

                case PLAYER_TIMEOUT_FIRSTFRAME:
                    // Same first-frame report as onVideoSize, but it uses the video format's width
                    // and height and also sets the global video-ready flag.
                    if (firstFramePending) {
                        firstFramePending = false;
                        if (mOnVideoSizeChangedListener != null) {
                            StreamFormat vf = mDataSource.getVideoFormat();
                            PlayerConfig.setVideoReady(true);
                            mOnVideoSizeChangedListener.onError(HardPlayer.this, vf.width, vf.height);

                            if (mDataSource != null) {
                                mDataSource.internalListener.onData("firstVideoStream", "first frame");
                            }
                        }
                    }
                    break;

                case PLAYER_CHECK_NO_VIDEO: {
                    long cur = System.currentTimeMillis();
                    // Time since the last frame was handed to the decoder, or since start() if no
                    // frame has been decoded yet.
                    long timed = cur - lastFrameTime;
                    final long noVideoTimeout = PlayerConfig.getNoVideoTimeout();
                    // The timeout acts only when the listener is an SdkEventAdapter and video is
                    // still not ready; then, unless the data source is finished, error 60504001 is
                    // recorded and stop() is called.
                    if ((timed >= noVideoTimeout) &&
                            (mOnVideoSizeChangedListener != null &&
                                    mOnVideoSizeChangedListener instanceof SdkEventAdapter)) {
                        SdkEventAdapter listener = (SdkEventAdapter) mOnVideoSizeChangedListener;
                        SmartLog.i("SdkPlayerHardImpl-j", "no video data timeout: " + noVideoTimeout);
                        if (!PlayerConfig.isVideoReady() && listener != null) {
                            if (mDataSource != null && mDataSource.commonStates != null) {
                                if (!mDataSource.commonStates.isFinished()) {
                                    mDataSource.commonStates.setErrCode(60504001);
                                    // The error goes to the log, the data source and the listener
                                    // only when there is no state counter or its pause state is
                                    // not 1; stop() runs in both cases.
                                    if (mDataSource.commonStates.getStateCounter() == null || (mDataSource.commonStates.getStateCounter() != null && mDataSource.commonStates.getStateCounter().getPauseState() != 1)) {
                                        LogHelper.logError(60504001);
                                        if (mDataSource != null && mDataSource.internalListener != null) {
                                            mDataSource.internalListener.onCode(60504001);
                                        }
                                        listener.onToggle(false, 60504001);
                                    }
                                    stop();
                                }
                            }
                            // Returns without rescheduling, which ends the checks until the next
                            // start or resume requests one.
                            return;
                        }
                    }

                    // Example: timeout 30000 and 12000 ms since the last frame schedules the next
                    // check in 18000 ms; nothing is scheduled once video is ready or the full time
                    // has already passed.
                    if (noVideoTimeout > timed) {

                        long nextTimeout = noVideoTimeout - timed;
                        if (!PlayerConfig.isVideoReady()) {
                            HandlerMessenger.sendEmptyDelayed(handler, PLAYER_CHECK_NO_VIDEO, nextTimeout);
                        }
                    }
                    break;
                }

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
