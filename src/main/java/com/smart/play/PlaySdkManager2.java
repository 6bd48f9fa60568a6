/*
 * Runs one remote-stream playback session on Android. It collects stats and picks a connection
 * protocol and a video encode type from parsed play info. It then builds a WebRTC or plain data
 * source bound to a BasePlayer, and starts, pauses, resumes, stops and releases that pipeline.
 * Stop, restart, release and log cleanup are posted to ManagerHandler on a private HandlerThread;
 * a restart is a chain where MSG_STOP runs stopHardDecode, which posts MSG_START 500 ms later, and
 * switchToSoftStart rebuilds the player, replays setPlayParams with the stored arguments and calls
 * startInternal(false). The state steering this chain is commonStates, the stopped flag and the
 * encode and decode type fields, with the fallback encode type also saved in shared preferences.
 * The expected order is init or preLoad once, construct, setPlayParams (or a string variant),
 * start, then stop and release.
 */
package com.smart.play;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.smart.base.ConnectionCallback;
import com.smart.base.ErrorCallback;
import com.smart.base.OrientationHelper;
import com.smart.base.PlayInfo2;
import com.smart.base.SdkEventAdapter;
import com.smart.base.capture.CaptureManager;
import com.smart.base.executor.ExecutorManager;
import com.smart.base.log.DelayParser;
import com.smart.base.log.LogHelper;
import com.smart.base.report.ReportParams;
import com.smart.base.util.AppHelper;
import com.smart.log.ILogTypes;
import com.smart.log.SmartLog;
import com.smart.play.api.SdkView;
import com.smart.play.touch.WebrtcDataSource;
import com.smart.videorender.TcpVideoRender;
import com.smart.videorender.webrtc.widget.WebRtcViewRender;
import com.smart.webrtc.SdkHandlerException;

import app.media.state.CommonStates2;
import app.media.stats.SessionInfo;
import app.media.stats.SessionReport;
import app.media.stats.StatsUpdater;
import app.media.util.FileUtils;
import app.media.util.HandlerMessenger;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlaySdkManager2 implements ILogTypes {
    /**
     * Unresolved while negative. setPlayParams, setVideoProfile and setVideoLevels fill it from
     * the "keyEncodeType" preference, then from the first encode config, then 264. onClose also
     * rewrites it to 265 for "video/hevc" and to 264 otherwise.
     */
    private int encodeType = -1;
    /**
     * Set to 264 after a hard-decode failure or an unsupported-stream callback. While positive it
     * wins over the saved and forced types in setPlayParams, and only internalRelease clears it
     * back to -1.
     */
    private int fallbackEncodeType = -1;
    /**
     * One-shot flag set when the hard-decode listener switches decoders; setPlayParams hands it to
     * the next data source and clears it right after.
     */
    private boolean changeVideoDecodeType = false;
    private SdkEventAdapter eventAdapter;
    private String playUrl;
    /**
     * Filled from the last successful setPlayParams or from setVideoLevels; setPlayParams copies
     * it back into new play info only when it holds more than two entries.
     */
    private PlayInfo2.EncodeConfig[] videoLevels = null;
    private PlayInfo2 playInfo;
    /**
     * Last config accepted by setVideoProfile; startInternal reapplies it when a custom profile is
     * active, and setPlayParams overwrites its encode type.
     */
    private PlayInfo2.EncodeConfig streamProfile = null;
    /**
     * 1 软解码2：硬解码
     */
    private int decodeType = 2;
    /**
     * Sent as the touch mode to each new data source; setBusinessType updates it and pushes it to
     * the current one.
     */
    private int businessType = 0;
    public boolean audioEnabled = true;
    private String streamId;
    private HandlerThread handlerThread;
    private ManagerHandler handler;
    /**
     * Copied from commonStates.isFinished() in pause; when true, resume takes the recovery branch
     * instead of reporting the pause timeout error.
     */
    public boolean needReconnect = false;
    /**
     * Volatile because stopPlayer writes it on the caller's thread while stopHardDecode and
     * startInternal read it on the handler thread. Once true, startInternal returns -3 and
     * setPlayParams returns -4; no code in this class sets it back to false.
     */
    protected volatile boolean stopped = false;

    private BasePlayer player;
    /**
     * Read each time a hard-decode error arrives, so changing it takes effect without a restart.
     * True switches decoders automatically; false reports the error through the event adapter.
     */
    private boolean recoverOnError = false;
    private boolean audioMute = false;
    private boolean videoMute = false;
    /**
     * Ensures only the first hard-decode error after a start triggers a decoder switch;
     * startInternal clears it.
     */
    private AtomicBoolean hardDecodeRestarting = new AtomicBoolean(false);

    private SessionInfo sdkStats;
    private SessionReport sdkTracking;
    private SmartDataSource dataSource;
    /**
     * Positive values from setForceEncodeType beat the saved preference in setPlayParams but lose
     * to fallbackEncodeType; an HEVC hard-decode failure clears it.
     */
    private int forceUseEncodeType = -1;
    private static boolean supported = false;

    /**
     * Message codes handled by ManagerHandler; all of them run on handlerThread, which keeps stop,
     * restart and release serialized.
     */
    private static final int MSG_STOP = 20;
    private static final int MSG_START = 21;
    private static final int MSG_RELEASE = 26;
    private static final int MSG_STOP_ASYNC = 25;
    private static final int MSG_LOG_DELETE = 22;
    /**
     * Static, so initSdk does its setup once per process; later calls only get the callback.
     */
    private static boolean initialized = false;
    /**
     * Counts unsupported-stream callbacks (onMessage); the third one ends playback with an error.
     * A first frame (onData) and internalRelease reset it.
     */
    private int reconnectCount = 0;
    /**
     * apiLevel is what selectProtocol and reconnect use, and may be forced to 3 (p2p) or 4 (gw) by
     * the chosen connect type. configApiLevel keeps the caller's value so onInfo can restore it.
     */
    private int apiLevel;
    private int configApiLevel;
    private int useSsl;
    /**
     * Set only when the constructor receives an Activity; otherwise it stays null and is still
     * passed to BasePlayer.create whenever the player is rebuilt.
     */
    private Activity activity;
    private CommonStates2 commonStates = new CommonStates2();
    private SdkView sdkView;

    /**
     * Turned on by setPlayParams when useSsl is 0 and not turned off again in this class; pushed
     * into every new data source.
     */
    private boolean useWs = false;
    /**
     * onInfo sets it to 4. That makes reconnect skip the in-place reconnect, which needs a value
     * below 1, and makes selectProtocol prefer tcpP2P.
     */
    private int restartCount = 0;

    private boolean autoTcp = false;
    /**
     * Lets the JNI exception handler installed by setPlayParams report only once per setPlayParams
     * call.
     */
    boolean webrtcErrorReported = false;

    /**
     * Stored by setNetworkMode and passed only to startPlay of the next data source.
     */
    int networkMode = 0;

    public PlaySdkManager2(Context context) {
        this(context, Boolean.FALSE);
    }

    public PlaySdkManager2(Context context, Boolean softFlag) {
        // The stats object comes from the report itself, so every later update on sdkStats ends up
        // in sdkTracking.
        sdkTracking = new SessionReport();
        sdkStats = sdkTracking.getBaseInfo();
        sdkStats.setStartPlayTime(ReportParams.getStartTime());
        String libSoVer = SdkEnv.getInstance().getVersion();
        sdkStats.setSoVersion(libSoVer);
        // When a storage dir is set, the newest file in it is recorded as the session's log file,
        // with the dir prefixed to form a path.
        if (!TextUtils.isEmpty(SdkEnv.storageDir)) {
            String userId = FileUtils.findLatestFile(SdkEnv.storageDir);
            if (!TextUtils.isEmpty(userId)) {
                userId = SdkEnv.storageDir + "/" + userId;
                sdkStats.setLogFile(userId);
            }
        }
        ExecutorManager.getInstance().ensureExecutor();
        ReportParams.reset();
        CaptureManager.init(context);
        // Release state 0 marks a fresh instance; internalRelease moves it to 1.
        if (commonStates != null && commonStates.getStateCounter() != null) {
            commonStates.getStateCounter().setReleaseState(0);
        }
        ReportParams.reset();
        ReportParams.setSdkVersion("2.1.5.002");
        ReportParams.setLoadCount(226);
        ReportParams.setUploadUrl("android-sdk");
        restartCount = 0;
        // softFlag is unboxed here, so a null Boolean throws. True selects soft decode (1); false
        // selects hard decode (2).
        if (softFlag) {
            decodeType = 1;
        } else {
            decodeType = 2;
        }
        if (context != null && context instanceof Activity) {
            activity = (Activity) context;
        }
        // The thread has to be started before getLooper can hand its looper to ManagerHandler.
        handlerThread = new HandlerThread("PlaySdkManager");
        handlerThread.start();
        handler = new ManagerHandler(handlerThread.getLooper());
        // First queued job: old logs are deleted on the worker thread, not the caller's.
        HandlerMessenger.sendEmptyMessage(handler, MSG_LOG_DELETE);
        //以发送消息到handler的形式去处理，目前包含，销毁SDK资源、停止拉流、重启拉流、日志删除
        //Handle the destruction of SDK resources, stop pulling the stream, restart the pull, and delete the log

        player = BasePlayer.create(context, decodeType);
        OrientationHelper.setOrientationLocked(false);
        forceUseEncodeType = -1;
        // Starts as finished, so a pause before any start sets needReconnect to true.
        if (commonStates != null) {
            commonStates.setFinished(true);
        }
        if (commonStates != null && commonStates.getStateCounter() != null) {
            // Pause state 2 with resume state 1 is the not-paused baseline; resume ignores calls
            // until pause sets pause state 1.
            commonStates.getStateCounter().setPauseState(2);
            commonStates.getStateCounter().setResumeState(1);
        }
    }

    public static boolean isSupported() {
        return supported;
    }

    /**
     * @param isDevelop 为是适用于开发环境调试
     */
    public static void setDebugMode(boolean isDevelop) {
        PlayerConfig.setDecodeEnabled(isDevelop);
    }

    /**
     * @param level 内部重试级别
     */
    public void setLevel(int level) {
        // selectProtocol reads the retry count set here: 1 forces tcp, 2 gw, 3 p2p and 4 tcpP2P,
        // each only when the play info supports it. release puts it back to 0.
        AppHelper.setRetryCount(level);
    }

    /**
     * @return 内部依然保持数据请求链接
     */
    public boolean isConnected() {
        // Reports true before any data source exists; afterwards it reflects the data source's
        // socket state.
        return dataSource != null ? dataSource.isSocketReady() : true;
    }

    public void setCommonFlag(boolean enabled) {
        if (commonStates != null) {
            commonStates.setReconnecting(enabled);
        }
    }

    public void pause() {
        // Pause state 1 is the marker resume waits for. The time stored through
        // setFirstFrameDeadline is the pause moment, which resume subtracts to get the pause
        // length. When the activity is finishing, capture and the data-source requests are skipped
        // and only the player is paused.
        SmartLog.i("pause");
        if (dataSource != null) {
            dataSource.resume();
        }

        if (commonStates != null) {
            needReconnect = commonStates.isFinished();
        }

        if (commonStates != null && commonStates.getStateCounter() != null) {
            commonStates.getStateCounter().setPauseState(1);
        }

        if (dataSource != null) {
            dataSource.resetTime(false);
            if (activity == null || !activity.isFinishing()) {
                CaptureManager.stopCapture();
                dataSource.aAVTransReq(0);
                dataSource.setReconnectable(false);
            }
        }
        PlayerConfig.setFirstFrameDeadline(System.currentTimeMillis());
        if (player != null) {
            player.pause();
        }
        SmartLog.i("pause end");
    }

    public void restart() {
        // Drops any queued stop or start first so only one stop runs. The empty MSG_STOP means
        // stopHardDecode(true), which releases the player and restarts the pipeline 500 ms later.
        SmartLog.i("reStart isStoped：" + stopped);
        StatsUpdater.recordStop(sdkTracking, sdkStats);
        HandlerMessenger.removeMessages(handler, MSG_STOP);
        HandlerMessenger.removeMessages(handler, MSG_START);
        HandlerMessenger.sendEmptyMessage(handler, MSG_STOP);
        SmartLog.i("reStart end");
    }

    /**
     * 开始拉流
     *
     * @return <0 不成功
     */
    public int start() {
        // Resets the delay parser and start time before anything can fail. Returns -1 without a
        // player, otherwise startInternal's result: -3 when stopped, -2 when the player is gone,
        // else player.start().
        ReportParams.setStage(0);
        DelayParser.reset();
        DelayParser.setStarted(true);
        if (sdkStats != null) {
            sdkStats.setStartPlayTime(System.currentTimeMillis());
        }
        if (player == null) {
            SmartLog.i("PlaySdkManager", "start mYSPlayer is null");
            return -1;
        }
        return startInternal(true);
    }

    /**
     * 停止拉流
     */
    public void stop() {
        // Asynchronous: stopped is set at once, so start and setPlayParams fail even before
        // internalStop runs on the handler thread.
        stopPlayer(false);
    }

    /**
     * 释放SDK资源
     */
    public void release() {
        SmartLog.i("PlaySdkManager", "psm release");
        // The static JNI exception handler is cleared before the release is queued so it stops
        // calling into this instance. The retry count reset affects the next selectProtocol.
        SdkHandlerException.sWebrtcException = null;
        HandlerMessenger.sendEmptyMessage(handler, MSG_RELEASE);
        AppHelper.setRetryCount(0);
    }

    // isFirstStart为false时表示解码方式切换后的重新启动
    private int startInternal(boolean isFirstStart) {
        // start passes true and switchToSoftStart passes false after a decoder switch; the flag
        // only decides how the delay parser and the restarted marker are reset.
        if (stopped) {
            return -3;
        }
        SmartLog.i("start");
        boolean restarted;
        if (isFirstStart) {
            PlayerConfig.setRestarted(false);
            restarted = false;
        } else {
            DelayParser.clear();
            restarted = true;
        }
        DelayParser.setRestart(restarted);
        // Wipes per-session flags left by an earlier run (error code, decode error, pending
        // hard-decode restart, reconnect times) so stale values cannot drive resume or the error
        // listener.
        if (commonStates != null) {
            commonStates.setFinished(false);
            commonStates.setDecodeError(false);
            commonStates.setNeedRestartHardDecode(false);
            commonStates.setErrCode(-1);
            commonStates.setStartTime(-1L);
            commonStates.setReconnected(false);
            commonStates.setReconnectTime(-1L);
        }
        hardDecodeRestarting.set(false);
        if (commonStates != null && commonStates.getStateCounter() != null) {
            commonStates.getStateCounter().reset();
        }
        // Reapplies the stored mute flags so a rebuilt session keeps the caller's settings.
        CaptureManager.setSdkCollectVideo(audioMute);
        CaptureManager.setSdkCollectAudio(videoMute);
        int ret;
        if (player != null) {
            // Runs for each hard-decode error until internalStop or stopHardDecode removes it.
            // When stopped, finished, restarting, already switching, or without recoverOnError and
            // an adapter, it only marks the decode error. With recoverOnError, an HEVC stream
            // falls back to hard H.264 (saved to preferences for later sessions) and other codecs
            // fall back to soft decode, followed by a full restart. While paused it only sets
            // needRestartHardDecode so that resume reconnects.
            player.setOnHardDecodeErrorListener((errCode, msg) -> {
                int pauseState;
                if (commonStates != null && commonStates.getStateCounter() != null) {
                    pauseState = commonStates.getStateCounter().getPauseState();
                } else {
                    pauseState = 0;
                }
                if (!stopped) {
                    // Default report code; the HEVC branches keep it, while other codecs in the
                    // non-recovering branch replace it with errCode.
                    int reportCode = 60520006;
                    if (recoverOnError) {
                        if (!hardDecodeRestarting.get()) {
                            if (commonStates != null && !commonStates.isFinished() && !commonStates.isRestarting()) {
                                hardDecodeRestarting.set(true);
                                if (pauseState == 1) {
                                    if (commonStates != null) {
                                        commonStates.setNeedRestartHardDecode(true);
                                    }
                                } else {
                                    if ("video/hevc".equals(SmartDataSource.videoCodec)) {
                                        encodeType = 264;
                                        forceUseEncodeType = -1;
                                        fallbackEncodeType = 264;
                                        AppHelper.putPrefInt("com.matrix.play.SharedSdkParams", "keyEncodeType", 264);
                                        StatsUpdater.recordDecodeChange("H265HardDecode", "H264HardDecode", sdkStats);
                                        // The HEVC switch is reported with the default code rather
                                        // than the player's error code.
                                        errCode = 60520006;
                                    } else {
                                        decodeType = 1;
                                        fallbackEncodeType = 264;
                                        StatsUpdater.recordDecodeChange("H264HardDecode", "H264SoftDecode", sdkStats);
                                    }
                                    LogHelper.reportError(errCode);
                                    changeVideoDecodeType = true;
                                    // Empty MSG_STOP, so stopHardDecode(true) releases the player
                                    // and schedules switchToSoftStart, which reads the decodeType
                                    // and fallbackEncodeType set above.
                                    HandlerMessenger.sendEmptyMessage(handler, MSG_STOP);
                                }
                            }
                        }
                    } else if (this.eventAdapter != null) {
                        // Without recoverOnError the error is stored. Unless paused, an HEVC
                        // stream still switches to H.264 and restarts, while any other codec is
                        // reported to the app.
                        if (commonStates != null && !commonStates.isFinished() && !commonStates.isRestarting()) {
                            if (commonStates != null) {
                                commonStates.setErrCode(errCode);
                            }
                            if (pauseState != 1) {
                                if ("video/hevc".equals(SmartDataSource.videoCodec)) {
                                    encodeType = 264;
                                    forceUseEncodeType = -1;
                                    fallbackEncodeType = 264;
                                    AppHelper.putPrefInt("com.matrix.play.SharedSdkParams", "keyEncodeType", 264);
                                    changeVideoDecodeType = true;
                                    StatsUpdater.recordDecodeChange("H265HardDecode", "H264HardDecode", sdkStats);
                                    HandlerMessenger.sendEmptyMessage(handler, MSG_STOP);
                                } else {
                                    reportCode = errCode;
                                }
                                LogHelper.reportError(reportCode);
                                // The toggle-off is sent only when the reported code is the
                                // player's own error code. That is always the case for non-HEVC
                                // streams, and for HEVC only if errCode happens to equal the
                                // default code.
                                if (reportCode == errCode) {
                                    if (internalListener != null) {
                                        internalListener.onCode(errCode);
                                    }
                                    this.eventAdapter.onToggle(false, errCode);
                                }
                            }
                        }
                    }
                }
                if (commonStates != null) {
                    // Set on every call, including when stopped or when no branch above acted.
                    commonStates.setDecodeError(true);
                }
            });
            // Binds the current data source to the player again; its reconnect permission comes
            // from commonStates.
            if (dataSource != null) {
                if (commonStates != null) {
                    dataSource.setReconnectable(commonStates.isReconnectable());
                }
                player.setDataSource(dataSource);
            }
            // With a custom profile and nothing stored, the data source gets quality preset 1; a
            // stored profile is sent again through setVideoProfile.
            if (AppHelper.isCustomProfile()) {
                if (streamProfile == null) {
                    if (dataSource != null) {
                        dataSource.setQualityPreset(1);
                    }
                } else {
                    setVideoProfile(streamProfile);
                }
            }
            // Per-start counters in PlayerConfig are zeroed before player.start so counts from
            // earlier sessions do not carry over.
            PlayerConfig.setReconnectTimes(0);
            PlayerConfig.setErrorCount(0);
            PlayerConfig.setFrameReceived(false);
            ReportParams.setVideoLevels(videoLevels);
            ret = player.start();
        } else {
            ret = -2;
        }
        // onStarted(1) is sent whatever ret is, including -2.
        if (eventAdapter != null) {
            eventAdapter.onStarted(1);
        }
        SmartLog.i("end res: " + ret);
        return ret;
    }

    /**
     * 设置日志存放位置
     *
     * @param logPath 日志路径
     */
    public static void setLogPath(String logPath) {
        LogHelper.setLogPrefix(logPath);
    }

    /**
     * Synchronized with stopHardDecode so a stop and a decoder switch never interleave. The error
     * listener is removed before player.stop so errors raised while stopping cannot trigger a
     * restart. eventAdapter is cleared so no further events reach the app, and stop state goes 1
     * then 2 around the work.
     */
    private synchronized void internalStop() {
        SmartLog.i("PlaySdkManager", "psm internalStop");
        if (commonStates != null && commonStates.getStateCounter() != null) {
            commonStates.getStateCounter().setStopState(1);
        }
        stopped = true;
        if (commonStates != null) {
            commonStates.setFinished(false);
            commonStates.setErrCode(-1);
        }
        if (player != null) {
            player.setOnHardDecodeErrorListener(null);
            player.stop();
        }
        eventAdapter = null;
        CaptureManager.closeDevices();
        if (commonStates != null && commonStates.getStateCounter() != null) {
            commonStates.getStateCounter().setStopState(2);
        }
        SmartLog.i("PlaySdkManager", "psm internalStop end");
    }

    /**
     * Runs on the handler thread and ends it, so nothing queued after MSG_RELEASE runs. The
     * display is detached before the player is released, the data source is released, and the
     * session fields go back to their defaults.
     */
    private void internalRelease() {
        SmartLog.i("PlaySdkManager", "psm internalRelease");
        CaptureManager.reset();
        if (commonStates != null && commonStates.getStateCounter() != null) {
            commonStates.getStateCounter().setReleaseState(1);
        }

        if (player != null) {
            player.detachDisplay();
            player.release();
        }

        if (handler != null) {
            handler.removeCallbacks(null);
            handler = null;
        }
        if (handlerThread != null) {
            // Quitting the looper ends the loop without handling messages still waiting in the
            // queue.
            handlerThread.quit();
            handlerThread = null;
        }

        commonStates = null;
        playInfo = null;
        fallbackEncodeType = -1;
        reconnectCount = 0;
        streamProfile = null;
        videoLevels = null;
        sdkView = null;
        player = null;

        if (dataSource != null) {
            dataSource.release();
            dataSource = null;
        }

        activity = null;
        audioMute = false;
        videoMute = false;
        if (commonStates != null && commonStates.getStateCounter() != null) {
            commonStates.getStateCounter().setReleaseState(2);
        }
        // The shared executor is released last, after the player and data source are gone.
        ExecutorManager.getInstance().release();
        SmartLog.i("PlaySdkManager", "internalRelease end");
    }

    /**
     * @return 返回SDK的版本号
     */
    public String getVersion() {
        return "2.1.5.002";
    }

    public int setStreamProfile(int width, int height, int fps, int bitrate) {
        // Accepts width, height and bitrate of 0 or more and fps from 0 to 120. For example 1280,
        // 720, 30, 4000 builds a config and returns setVideoProfile's result; that result is -1
        // while no data source exists, though the profile is still stored.
        if (width < 0) {
            Log.e("PlaySdkManager", "setStreamProfile width param value " + width + " is less than 0.");
            return -1;
        }
        if (height < 0) {
            Log.e("PlaySdkManager", "setStreamProfile height param value " + height + " is less than 0.");
            return -1;
        }
        if (bitrate < 0) {
            Log.e("PlaySdkManager", "setStreamProfile bitrate param value " + bitrate + " is less than 0.");
            return -1;
        }
        if (fps < 0 || fps > 120) {
            Log.e("PlaySdkManager", "setStreamProfile fps param value " + fps + " is less than 0 or greater than 120.");
            return -1;
        }
        PlayInfo2.EncodeConfig config = new PlayInfo2.EncodeConfig();
        config.width = width;
        config.height = height;
        config.bitrate = bitrate;
        config.maxFps = fps;
        return setVideoProfile(config);
    }

    /**
     * 设置自动播放额外标志位
     */
    public void setAutoPlay(boolean flag) {
        if (commonStates != null) {
            commonStates.setActive(flag);
        }
    }

    /**
     * 设置播放暂停额外标志位
     */
    public void setSaveFrame(boolean flag) {
        if (commonStates != null) {
            commonStates.setPaused(flag);
        }
    }

    /**
     * 恢复视频采集
     */
    public void resumeStats() {
        CaptureManager.startCamera();
    }

    public void setAudioMute(boolean audioMute) {
        // The flag is kept so startInternal can apply it again on each start.
        this.audioMute = audioMute;
        CaptureManager.setSdkCollectVideo(audioMute);
    }

    /**
     * 设置旋转角度
     *
     * @param encorderRotation  自动旋转角度
     * @param decodeterRotation 用户设置的旋转角度
     */
    public void setRotation(int encorderRotation, int decodeterRotation) {
        if (dataSource != null) {
            // Dropped, not stored, when no data source exists yet.
            Log.e("PlaySdkManager", "setRotation autoRotation:" + encorderRotation + " ,userRotation:" + decodeterRotation);
            dataSource.setRotation(encorderRotation, decodeterRotation);
        }
    }

    /**
     * 透传自定义数据
     *
     * @param s 自定义字符串
     */
    public void sendString(String s) {
        Log.e("PlaySdkManager", "sendString data is[" + s + "]");
        // Empty or null strings are rejected only when a data source exists; without one the call
        // does nothing.
        if (dataSource != null) {
            if (s != null && s.length() != 0) {
                dataSource.sendString(s);
            } else {
                Log.e("PlaySdkManager", "sendString data param value is empty.");
            }
        }
    }

    public void setVideoEnabled(boolean mute) {
        // Kept so startInternal reapplies it on each start.
        this.videoMute = mute;
        CaptureManager.setSdkCollectAudio(mute);
    }

    /**
     * 设置设备是否默认竖屏
     *
     * @param screenMode 0默认竖屏，1 默认横屏
     */
    public void setDefaultRotation(int screenMode) {
        // Only 0 and 1 are accepted; other values are logged and ignored.
        if (screenMode == 0 || screenMode == 1) {
            PlayerConfig.setFrameCounter(screenMode);
        } else {
            Log.e("PlaySdkManager", "setDefaultRotation rotation param value " + screenMode + " is not equal 0 or 1.");
        }
    }

    //
    // 切换到软解相关功能
    //
    public void setSoftDecode(Boolean softFlag) {
        // Recreates the player right away, so it must come before setPlayParams, which binds the
        // new data source to the current player's id.
        SmartLog.i("PlaySdkManager", "raw isSoftDecode: " + softFlag);
        if (softFlag) {
            decodeType = 1;
        } else {
            decodeType = 2;
        }
        player = BasePlayer.create(activity, decodeType);
    }


    /**
     * @return 获取audio是否开启
     */
    public boolean isAudioEnabled() {
        return this.audioEnabled;
    }

    public void setEnableCache(boolean isEnableCache) {
        OrientationHelper.setReverseLandscape(isEnableCache);
    }

    /**
     * 恢复音频数据采集
     */
    public void clearFrameStats() {
        CaptureManager.startAudio();
    }

    /**
     * 硬解遇到故障切换到软解码启动
     */
    private void switchToSoftStart() {
        // Runs on the handler thread via MSG_START. The new player uses the current decodeType,
        // which is 1 after a non-HEVC hard-decode failure under recoverOnError. setPlayParams is
        // replayed with the stored arguments so the new encode type and a fresh data source apply.
        // Its result is ignored, and startInternal returns -3 if a stop happened meanwhile.
        SmartLog.i("hard decode change to soft start mDecodeType: " + decodeType);
        player = BasePlayer.create(activity, decodeType);
        setPlayParams(playInfo, streamId, apiLevel, useSsl, sdkView, eventAdapter);
        int ret = startInternal(false);
        SmartLog.i("hard decode change to soft start ret: " + ret);
    }

    /**
     * 设置是否遇到硬解故障时自动重启或软解码
     *
     * @param recoverOnError true
     */
    public void setRecoverOnError(boolean recoverOnError) {
        // Read inside the hard-decode listener at error time, not copied at start.
        this.recoverOnError = recoverOnError;
    }

    /**
     * SDK初始化函数
     */
    public static void init(Application context, String appKey, int api, Boolean verbose,
                            ErrorCallback callback, String serverHost, String tokenUrl, String authAppId, Boolean useSSL, String logPath) {
        // The log dir is set first so initSdk's logging lands there. When initSdk reports 0 (it
        // does on first and repeat calls alike), the WebRTC source is initialized with the same
        // hosts and SSL flag; any other result goes to the callback.
        LogHelper.setCustomLogDir(logPath);
        setLegacyMode(3);
        initSdk(context, appKey, api, verbose, (res, msg) -> {
            if (res == 0) {
                SmartLog.setSoLoadSuccess(true);
                WebrtcDataSource.init(context, api, verbose, true,
                        serverHost, tokenUrl, authAppId, useSSL, callback);
            } else {
                if (callback != null) {
                    callback.onError(res, msg);
                }
            }
        }, serverHost, tokenUrl, authAppId, useSSL, logPath,1,false);
    }

    /**
     * 预加载SDK：map中debug、logFilePath、logLevel、isReport、preLoadListener(ErrorCallback，收到初始化结果)
     */
    public static void preLoad(Application application, HashMap map) {
        // Reads optional map keys: debug (false unless Boolean.TRUE), logFilePath, logLevel
        // (default 1), preLoadListener and isReport; entries of a wrong type count as absent.
        // isReport set to false turns off upload before init. A null application reports 10005 to
        // the listener and stops; otherwise init runs with an empty app key, no hosts and SSL on.
        boolean debug = map != null && Boolean.TRUE.equals(map.get("debug"));
        String logPath = map != null && map.get("logFilePath") instanceof String ? (String) map.get("logFilePath") : null;
        int logLevel = map != null && map.get("logLevel") instanceof Integer ? (Integer) map.get("logLevel") : 1;
        ErrorCallback listener = map != null && map.get("preLoadListener") instanceof ErrorCallback
                ? (ErrorCallback) map.get("preLoadListener") : null;
        if (map != null && Boolean.FALSE.equals(map.get("isReport"))) {
            LogHelper.initUpload(null);
        }
        if (application == null) {
            if (listener != null) {
                listener.onError(10005, "application param value is null");
            }
            return;
        }
        init(application, "", logLevel, debug, listener, null, null, null, true, logPath);
    }

    /**
     * 设置拉流数据是否重连
     */
    public int setStreamRequest(boolean repeat) {
        // -1 when no data source exists.
        return dataSource != null ? dataSource.setRetainConnection(repeat) : -1;
    }

    /**
     * 设置当前使用的编码方式
     *
     * @param type H.264 | H.265
     */
    public void setForceEncodeType(int type) {
        // Zero and negative values are ignored, so this cannot clear a forced type; only an HEVC
        // hard-decode failure does.
        if (type <= 0) {
            return;
        }
        this.forceUseEncodeType = type;
    }

    /**
     * 设置sessionId
     *
     * @return 0 if no error
     */
    public int setSessionId(String sessionId) {
        // The session id reaches the play info even when no data source exists, but the call then
        // returns -4.
        if (playInfo != null) {
            playInfo.setSessionId(sessionId);
        }
        return dataSource != null ? dataSource.setSessionId(sessionId) : -4;
    }

    /**
     * @param isSync true|false 同步还是异步
     */
    public void stopPlayer(boolean isSync) {
        SmartLog.i("PlaySdkManager", "stop");
        // With isSync false, stopped is set and MSG_STOP_ASYNC runs internalStop. With isSync
        // true, MSG_STOP carries Boolean.FALSE, so stopHardDecode releases the player's resources
        // but keeps the object, schedules no restart and leaves stopped unchanged.
        if (!isSync) {
            stopped = true;
        }
        if (sdkStats != null) {
            // Play time is stop time minus start time; for example start 1000 and stop 61000 give
            // 60000 ms.
            long player_dur = System.currentTimeMillis();
            sdkStats.setStopPlayTime(player_dur);
            sdkStats.updatePlayTime(player_dur - sdkStats.getStartPlayTime());
        }
        if (!isSync) {
            HandlerMessenger.sendEmptyMessage(handler, MSG_STOP_ASYNC);
        } else {
            Message message = new Message();
            message.what = MSG_STOP;
            message.obj = Boolean.FALSE;
            // Pending stops and starts are dropped so a queued restart cannot start again after
            // this stop.
            HandlerMessenger.removeMessages(handler, MSG_STOP);
            HandlerMessenger.removeMessages(handler, MSG_START);
            HandlerMessenger.sendMessage(handler, message);
        }
    }

    public void setAutoTcp(boolean autoTcp) {
        // Stored for the next data source and pushed to the current one.
        this.autoTcp = autoTcp;
        if (dataSource != null) {
            dataSource.setAutoTcp(autoTcp);
        }
    }

    public void setNetworkMode(int networkMode) {
        this.networkMode = networkMode;
    }

    private static void initSdk(Application context, String appKey, int api, Boolean verbose,
                                ErrorCallback callback, String serverHost, String tokenUrl, String authAppId, Boolean useSSL, String logPath, int initCallbackValid,boolean isUseNativeVideoDecode) {
        // The callback gets code 0 both on the repeat path and after setup; initCallbackValid is
        // only logged.
        if (initialized) {
            if (callback != null) {
                callback.onError(0, "Already initialized!");
            }
            return;
        }
        AppHelper.application = context;
        LogHelper.setCustomLogDir(logPath);
        SmartLog.e(15, "initCallBack num: " + initCallbackValid);

        SdkEnv.getInstance().init(context, api, verbose.booleanValue(), logPath);
        // Set only after SdkEnv init returns, so if that call throws, a later init tries again.
        initialized = true;
        if (callback != null) {
            callback.onError(0, "Already initialized!");
        }
    }

    private synchronized void stopHardDecode(boolean isRestart) {
        // The listener goes first so the stop below cannot report a new hard-decode error. If
        // stopped is already true, the player is left to internalStop. Nulling dataSource makes
        // setPlayParams build a fresh one. With isRestart the player is fully released and
        // dropped; without it, release(false) keeps the object.
        if (player != null) {
            player.setOnHardDecodeErrorListener(null);
        }
        CaptureManager.closeDevices();
        if (player != null && !stopped) {
            SmartLog.i("hard decode change to soft stop restartNow: " + isRestart);
            dataSource = null;
            player.stop();
            player.detachDisplay();
            if (isRestart) {
                player.release();
                player = null;
            } else {
                player.release(false);
            }
        }
        if (isRestart) {
            // The start is scheduled whenever isRestart is true, even if the player work above was
            // skipped.
            HandlerMessenger.sendMessageDelayed(handler, MSG_START, 500L);
        }
    }

    /**
     * Handles every lifecycle message on handlerThread in queue order, so stop, restart and
     * release never run at the same time.
     */
    private class ManagerHandler extends Handler {
        public ManagerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_STOP:
                    // Only stopPlayer(true) attaches an obj (Boolean.FALSE). restart, reconnect
                    // and the hard-decode listener send an empty MSG_STOP, which means restart.
                    if (msg.obj instanceof Boolean) {
                        stopHardDecode((Boolean) msg.obj);
                    } else {
                        stopHardDecode(true);
                    }
                    break;
                case MSG_START:
                    switchToSoftStart();
                    break;
                case MSG_RELEASE:
                    internalRelease();
                    break;
                case MSG_STOP_ASYNC:
                    internalStop();
                    break;
                case MSG_LOG_DELETE:
                    LogHelper.deleteOldLogs();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @param bufferStatus 更新拉流的状态
     */
    public void setBufferMode(boolean bufferStatus) {
        if (dataSource != null) {
            // true sends 1, false sends 0.
            dataSource.setDisplayPause(bufferStatus ? 1 : 0);
        }
    }

    /**
     * 设置输入变化
     *
     * @param data 用户自定义
     */
    public void setInputChange(int data) {
        Log.e("PlaySdkManager", "setInputChange data is[" + data + "]");
        // Dropped when no data source exists.
        if (dataSource != null) {
            dataSource.setInputChange(data);
        }
    }

    /**
     * 设置连接方式、链接域名和SSL加密等配置接口
     *
     * @param playUrl 连云返回的json字符串，必传
     * @param softDecode 硬解码、软解码配置
     * @param streamId 默认传null。
     * @param apiLevel 连接方式配置
     * @param useSsl 加密配置
     * @param sdkView
     * @param listener
     * @return retcode
     */
    public int setParamsWithSoftFlag(String playUrl, boolean softDecode, String streamId, int apiLevel, int useSsl,
                                     SdkView sdkView, SdkEventAdapter listener) {
        // The soft flag is applied, recreating the player, before the empty check, so even a -1
        // return changes the decoder.
        setSoftDecode(softDecode);
        if (TextUtils.isEmpty(playUrl)) {
            Log.e("PlaySdkManager", "setParams content param value is empty.");
            return -1;
        }

        return setParamsFromString(playUrl, streamId, apiLevel, useSsl, sdkView, listener);
    }

    public int setParamsFromString(String json, String streamId, int api, int useSsl, SdkView sdkView,
                                   SdkEventAdapter listener) {
        // A -2 result comes from a nonzero error code in the parsed info or a failed data-source
        // setup. It is reported as 502002 to the internal listener and as a toggle-off, but only
        // with an event adapter, when not finished and not paused. -4 and -5 are returned without
        // reporting.
        PlayInfo2 playInfo2 = PlayInfo2.parseInfo(json);
        int ret = setPlayParams(playInfo2, streamId, api, useSsl, sdkView, listener);
        if (ret == -2) {
            if (this.eventAdapter != null) {
                if (commonStates != null && !commonStates.isFinished()) {
                    commonStates.setErrCode(502002);
                    SmartLog.i("setParams failed content: " + json);
                    if (commonStates == null || commonStates.getStateCounter() == null
                            || commonStates.getStateCounter().getPauseState() != 1) {
                        LogHelper.logWithLevel(502002, json);
                        if (internalListener != null) {
                            internalListener.onCode(502002);
                        }
                        eventAdapter.onToggle(false, 502002);
                    }
                }
            }
        }
        return ret;
    }
    /**
     * 设置连接方式、链接域名和SSL加密等配置接口
     *
     * @param playInfo2 playInfo2对象，必传
     * @param streamId 默认传null。
     * @param apiLevel 连接方式配置 【apiLevel=3 使用p2p，apiLevel=4 使用gw】
     * @param useSsl 加密配置【 0 代表非加密连接】
     * @param sdkView
     * @param eventAdapter
     * @return -2:参数出错，-4:stopped状态，-5:协议错误
     */

    public int setPlayParams(PlayInfo2 playInfo2, String streamId, int apiLevel, int useSsl,
                             SdkView sdkView, SdkEventAdapter eventAdapter) {
        // Returns -4 when stopped, -5 when no protocol fits, -2 when the play info carries an
        // error code or data-source setup throws, else 0. apiLevel must be stored before
        // selectProtocol reads it. The encode type must be settled before the data source is
        // created, since startPlay gets the play info carrying it.
        int ret = 0;
        if (stopped) {
            return -4;
        }
        this.playInfo = playInfo2;
        SmartLog.i("setParams start apiLevel: " + apiLevel);
        SmartLog.i("setParams start useSSL: " + useSsl);
        this.streamId = streamId;
        this.configApiLevel = apiLevel;
        this.apiLevel = apiLevel;
        this.useSsl = useSsl;

        if (useSsl == 0) {
            // Not reset when useSsl is nonzero, so once on it stays on for later calls.
            useWs = true;
        }
        // selectProtocol also writes the chosen type into playInfo2, which the connect-type checks
        // below read.
        String selectProtoc = selectProtocol(playInfo2);
        if (TextUtils.isEmpty(selectProtoc)) {
            return -5;
        }
        webrtcErrorReported = false;
        // Static handler: reports the native error once through the internal listener and onDelay;
        // release clears it.
        SdkHandlerException.sWebrtcException = (res, err) -> {
            if (!webrtcErrorReported) {
                webrtcErrorReported = true;
                LogHelper.logErrorInfo(60504008, err, 1);
                SmartLog.ex("JNICallJavaException", res);

                if (this.internalListener != null) {
                    internalListener.onCode(60504008);
                }
                if (eventAdapter != null) {
                    eventAdapter.onDelay(60504008);
                }

            }
        };

        // gw and p2p force apiLevel 4 and 3, tell the view to use mode 2, and replace a soft
        // player with a hard one; other types use view mode 1. decodeType itself is not changed
        // here.
        if ("gw".equals(playInfo2.getConnectType()) || "p2p".equals(playInfo2.getConnectType())) {
            if ("p2p".equals(playInfo2.getConnectType())) {
                this.apiLevel = 3;
            } else {
                this.apiLevel = 4;
            }
            sdkView.setUsingSoftDecode(2);
            if (player instanceof SdkPlayerSoftImpl) {
                player = BasePlayer.create(activity, 2);
            }
        } else {
            sdkView.setUsingSoftDecode(1);
        }
        this.sdkView = sdkView;
        View rawView = sdkView.getYsDisplay();

        this.eventAdapter = eventAdapter;
        if (commonStates != null) {
            commonStates.setFinished(false);
            commonStates.setErrCode(-1);
            commonStates.setStartTime(-1);
        }
        // A token in the play info replaces streamId and becomes the report session id.
        if (!TextUtils.isEmpty(playInfo2.getToken())) {
            this.streamId = playInfo2.getToken();
            ReportParams.setSessionId(this.streamId);
        }

        // A nonzero error code returns -2 without building a data source.
        if (playInfo2.getErrorCode() != 0) {
            ret = -2;
        } else {
            playUrl = playInfo2.getInstanceNo();
            if (videoLevels != null && videoLevels.length > 2) {
                playInfo2.setEncodeConfigs(videoLevels);
            }
            // Precedence, later wins: preference, then first encode config, then 264 (only while
            // still unresolved); a positive saved preference; a forced type; the fallback type;
            // and soft decode, which always means 264. For example, a forced 265 with fallback 264
            // ends at 264.
            if (encodeType < 0) {
                encodeType =  AppHelper.getPrefInt("com.matrix.play.SharedSdkParams","keyEncodeType");
                if(encodeType < 0){
                    encodeType =  playInfo2.getEncodeConfigs() != null
                            && playInfo2.getEncodeConfigs().length > 0 &&
                            playInfo2.getEncodeConfigs()[0] != null
                            && playInfo2.getEncodeConfigs()[0].encodeType > 0 ? playInfo2.getEncodeConfigs()[0].encodeType : 264;
                }
            }

            int savedEncodeType = AppHelper.getPrefInt("com.matrix.play.SharedSdkParams","keyEncodeType");
            if (savedEncodeType > 0) {
                encodeType = savedEncodeType;
            }

            if (forceUseEncodeType > 0) {
                encodeType = forceUseEncodeType;
            }
            if (fallbackEncodeType > 0) {
                encodeType = fallbackEncodeType;
            }

            if (this.decodeType == 1) {
                encodeType = 264;
                if (sdkStats != null) {
                    sdkStats.setSdkDecodeType("H264SoftDecode");
                }
            }

            SmartLog.i("setParams decodeType: " + encodeType + ", mForceUseEncodeType: " + forceUseEncodeType + ", mDecodeType: " + decodeType);

            // Every config and the stored profile get the same encode type, so the data source
            // sees one consistent value.
            if (playInfo2.getEncodeConfigs() != null) {
                playInfo2.setEncodeType(encodeType);
                for (PlayInfo2.EncodeConfig config : playInfo2.getEncodeConfigs()) {
                    if (config != null) {
                        config.setEncodeType(encodeType);
                    }
                }
            }
            if (streamProfile != null) {
                streamProfile.encodeType = encodeType;
            }
            playInfo2.setEncodeType(encodeType);
            // A WebRtcViewRender display selects the WebRTC source, and any other view selects
            // SmartDataSource. Both are tied to player.getId(), so the player must exist here.
            if (rawView instanceof WebRtcViewRender) {
                Log.d("PlaySdkManager", "setParams, new SdkDataSourceWebrtc");
                dataSource = new WebrtcDataSource((WebRtcViewRender) rawView, player.getId(), this.eventAdapter);
            } else {
                Log.d("PlaySdkManager", "setParams, new SmartDataSource");
                dataSource = new SmartDataSource(player.getId(), this.eventAdapter);
            }

            // Any exception while configuring or starting stops the new source and returns -2
            // before the display is wired.
            try {
                dataSource.setChangeVideoDecodeType(changeVideoDecodeType);
                // Cleared right after being passed on, so only the first source after a switch
                // sees it.
                changeVideoDecodeType = false;
                dataSource.setSdkTrackingData(sdkTracking);
                dataSource.setAutoTcp(autoTcp);
                dataSource.setInternalListener(internalListener);
                dataSource.setYSPlayInfo(playInfo2);
                dataSource.setCommonStates(commonStates);
                dataSource.setTouchMode(businessType);
                dataSource.setUseWs(useWs);
                // startPlay receives this.apiLevel, possibly forced by the connect type above, not
                // the caller's value.
                dataSource.startPlay(playInfo2, this.streamId, this.apiLevel, this.useSsl, streamProfile,networkMode);

                player.setDataSource(dataSource);
            } catch (Exception ex) {
                Log.e("PlaySdkManager", "setParams error, dataSource or mYSPlayer is null");
                ret = -2;
                if (dataSource != null) {
                    dataSource.stop();
                }
                return ret;
            }
            SurfaceDisplay display = null;
            TcpVideoRender tcpVideoRender = null;
            // A TcpVideoRender display renders in software with SdkViewDisplay when decodeType is
            // 1, and through RenderableSurface otherwise. Other views use the view's TCP render,
            // always hard, and get no display if it is null.
            if (rawView instanceof TcpVideoRender) {
                tcpVideoRender = (TcpVideoRender) rawView;
                if (decodeType == 1) {
                    SmartLog.i("useSoftDecode");
                    tcpVideoRender.setSoftRender(true);
                    display = new SdkViewDisplay();
                } else {
                    SmartLog.i("useHardDecode");
                    tcpVideoRender.setSoftRender(false);
                    display = new RenderableSurface();
                }
            } else {
                tcpVideoRender = (TcpVideoRender) sdkView.getTcpView();
                if (tcpVideoRender != null) {
                    tcpVideoRender.setSoftRender(false);
                    display = new RenderableSurface();
                }
            }
            if (display != null) {
                display.setSurfaceView(tcpVideoRender);
                player.setDisplay(display);
            }
            player.setOnVideoSizeChangedListener(this.eventAdapter);
            // Only soft decode routes player errors to the app directly; hard-decode errors go
            // through the listener installed in startInternal.
            if (this.decodeType == 1) {
                player.setOnPlayerErrorListener(this.eventAdapter);
            }
            // Saved so the next setPlayParams, for example after a restart, can reuse them.
            videoLevels = playInfo2.getEncodeConfigs();
        }
        SmartLog.i("setParams end ret: " + ret);
        return ret;
    }

    /**
     * Receives events from the data source through setInternalListener; this class also calls
     * onCode itself to record error codes it reports.
     */
    private ConnectionCallback internalListener = new ConnectionCallback() {
        @Override
        public void onData(String event, String value) {
            // On the first frame, the time since start is recorded (start 1000 and frame 1800 give
            // 800 ms) along with the view size as "WxH". It also resets reconnectCount and cancels
            // the first-frame timeout.
            if (sdkStats != null) {
                long render = System.currentTimeMillis();
                sdkStats.setFirstFrameReceiveTime(render);
                sdkStats.setFirstFrameTime(render - sdkStats.getStartPlayTime());
                if (sdkView != null) {
                    int width = sdkView.getWidth();
                    int height = sdkView.getHeight();
                    sdkStats.setSurfaceResolution(width + "x" + height);
                }
            }
            reconnectCount = 0;
            if (player != null) {
                player.removeFirstFrameTimeout();
            }
        }

        @Override
        public void onInfo(String event, String errCode) {
            // restartCount 4 forces reconnect onto the full restart path. Restoring the caller's
            // api level lets selectProtocol choose again, and restartCount 4 makes it prefer
            // tcpP2P.
            restartCount = 4;
            apiLevel = configApiLevel;
            reconnect();
        }

        @Override
        public void onClose(String codecName) {
            // Runs only when an adapter is set. "video/hevc" maps to 265 and anything else to 264,
            // and the value also replaces encodeType.
            if (eventAdapter != null) {
                encodeType = "video/hevc".equals(codecName) ? 265 : 264;
                eventAdapter.onState(encodeType);
            }
        }

        @Override
        public void onMessage(String message) {
            // Each call forces 264 for the next setup. Calls one and two reconnect; the third
            // reports 60520008 and toggles off, unless a first frame in between reset the count.
            reconnectCount++;
            SmartLog.i("need reconnect for not support video Stream， num： " + reconnectCount);
            fallbackEncodeType = 264;
            if (reconnectCount >= 3) {
                if (internalListener != null) {
                    internalListener.onCode(60520008);
                }
                if (eventAdapter != null) {
                    eventAdapter.onToggle(false, 60520008);
                }
            } else {
                reconnect();
            }
        }

        @Override
        public void onCode(int errCode) {
            // Records the code in the report and cancels the first-frame timeout.
            StatsUpdater.updateErrorCode(sdkTracking, errCode);
            if (player != null) {
                player.removeFirstFrameTimeout();
            }
        }
    };

    public void reconnect() {
        // With restartCount below 1, a data source, not stopped, and api level 3 or 4, the same
        // source reconnects in place. Otherwise, when not stopped, an empty MSG_STOP runs the full
        // stop-and-restart chain. When stopped, nothing happens.
        SmartLog.i("PlaySdkManager", "reconnect isStoped：" + stopped + ", mApiLevel: " + apiLevel);
        if (restartCount < 1 && dataSource != null && !stopped && (apiLevel == 3 || apiLevel == 4)) {
            StatsUpdater.recordStop(sdkTracking, sdkStats);
            dataSource.requestReconnect();
        } else if (!stopped) {
            StatsUpdater.recordStop(sdkTracking, sdkStats);
            HandlerMessenger.sendEmptyMessage(handler, MSG_STOP);
            SmartLog.i("reconnect end");
        }
    }

    /**
     * 恢复视频流
     */
    public void resume() {
        // Acts only after pause has set pause state 1; other calls return at once.
        int dataPause = 0;
        if (commonStates != null && commonStates.getStateCounter() != null) {
            dataPause = commonStates.getStateCounter().getPauseState();
        }
        SmartLog.i("PlaySdkManager", "resume pauseState: " + dataPause);
        if (1 != dataPause) {
            SmartLog.i("resume don't call pause");
            return;
        }

        if (dataSource != null) {
            dataSource.resume();
        }

        boolean needRestartFlag = false;
        long currentTime = System.currentTimeMillis();
        long reconnectingStartTime = -1;
        long reconnectingTime = -1;
        if (commonStates != null) {
            reconnectingStartTime = commonStates.getStartTime();
            reconnectingTime = commonStates.getEndTime();
        }

        //暂停时长
        long timeoutPauseGap = currentTime - PlayerConfig.getFirstFrameDeadline();
        // Gaps in ms up to now: the pause length measured from the time pause stored, and the time
        // since the reconnect start (now + 1 when that start is -1). The time since the reconnect
        // end is computed only when that end is positive.
        long timeoutReconnectGap = currentTime - reconnectingStartTime;

        long reconnectGap = 0;
        if (reconnectingTime > 0) {
            reconnectGap = currentTime - reconnectingTime;
            SmartLog.i("PlaySdkManager", "resume currentTime： " + currentTime + ", reconnecttingTime: " + reconnectingTime + ", reconnectGap: " + reconnectGap);
        }

        // Resume proceeds when the reconnect ended no more than startup buffer plus delay limit
        // ago and one of these holds: the reconnect began less than the startup buffer ago, the
        // pause was shorter than buffer plus limit, no reconnect began, or the pause is not longer
        // than the reconnect. A missing adapter or needReconnect also resumes. No reconnect at all
        // (start -1, end not positive) always resumes; otherwise the saved error code is reported
        // with 60504002.
        int errorCode = commonStates != null ? commonStates.getErrCode() : -1;
        //未超时时恢复播放，否则上报超时错误
        if (reconnectGap <= (PlayerConfig.getStartupBufferMs() + PlayerConfig.getDelayLimitMs()) &&
                (timeoutReconnectGap < PlayerConfig.getStartupBufferMs() ||
                        timeoutPauseGap < (PlayerConfig.getStartupBufferMs() + PlayerConfig.getDelayLimitMs()) ||
                        reconnectingStartTime <= 0 || timeoutPauseGap <= timeoutReconnectGap) ||
                eventAdapter == null || needReconnect) {
            // Finished with a no-video error code means the stream is reconnected instead of
            // resumed.
            if (commonStates != null && commonStates.isFinished() && PlayerConfig.isNoVideoErrorCode(String.valueOf(commonStates.getErrCode()))) {
                //无视频帧状态断开重连
                SmartLog.i("PlaySdkManager", "resume restart, timeoutErrGap： " + timeoutReconnectGap + ", timeoutPauseGap: " + timeoutPauseGap + ", errorCode: " + commonStates.getErrCode());
                needRestartFlag = true;
            }
            boolean isReportErrCode = false;
            if (commonStates != null) {
                isReportErrCode = commonStates.isFinished();
            }

            // A hard-decode error seen while paused set this flag, and it also forces a reconnect.
            if (!isReportErrCode && commonStates != null && commonStates.isNeedRestartHardDecode()) {
                SmartLog.i("resume restart, isReportErrCode: " + isReportErrCode + ", isNeedRestartHardDecode() true");
                needRestartFlag = true;
            }

            CaptureManager.startCapture();
            if (commonStates != null) {
                commonStates.setStartTime(-1);
            }
            if (commonStates != null && commonStates.getStateCounter() != null) {
                commonStates.getStateCounter().setPauseState(2);
                commonStates.getStateCounter().setResumeState(1);
            }

            // A reconnect replaces the normal resume; the data-source and player resume below are
            // skipped.
            if (needRestartFlag) {
                SmartLog.i("PlaySdkManager", "resume reconnect");
                CaptureManager.closeDevices();
                reconnect();
                commonStates.setFinished(false);
                return;
            }
            // In a normal resume, reconnects are allowed again, timers restart, the player resumes
            // and the audio state is reapplied.
            if (dataSource != null) {
                dataSource.setReconnectable(true);
                dataSource.resetTime(true);
                dataSource.aAVTransReq(3);
            }

            if (player != null) {
                player.resume();
                player.audioPauseResume(audioEnabled);
            }

            if (commonStates != null && commonStates.getStateCounter() != null) {
                commonStates.getStateCounter().setResumeState(2);
            }
            SmartLog.i("PlaySdkManager", "resume end");
            return;
        }
        // eventAdapter is non-null here, because a null adapter takes the branch above.
        ReportParams.setErrorCode(errorCode);
        LogHelper.reportError(60504002);
        if (internalListener != null) {
            internalListener.onCode(60504002);
        }
        eventAdapter.onToggle(false, 60504002);
    }

    /**
     * 选择连接协议
     *
     * @param playInfo 返回的Json对象
     * @return 连接协议
     */
    private String selectProtocol(PlayInfo2 playInfo) {
        // Builds the protocol in layers, each later rule overriding earlier ones and each picking
        // only a type the play info supports, also written into playInfo. The order is the codecs
        // list, apiLevel (3 p2p, 4 gw), the retry count from setLevel, restartCount (1 tcp, 4
        // tcpP2P), and last the play info's own type or p2p, tcpP2P, tcp. For example, codecs
        // ["4","1"] with tcp and p2p supported and apiLevel 3 gives tcp, then p2p. null means
        // nothing fits.
        String res = null;
        if (playInfo != null) {
            String[] codecs = playInfo.getCodecs();
            if (codecs != null && codecs.length > 0) {
                // Codecs map "1" to p2p, "2" to tcpP2P, "3" to gw and "4" to tcp. Unsupported or
                // empty entries are skipped, and the first supported one ends the loop.
                for (int index = 0; index < codecs.length; index++) {
                    String codec = codecs[index];
                    if (!TextUtils.isEmpty(codec)) {
                        switch (codec) {
                            case "1":
                                if (playInfo.supportsConnection("p2p")) {
                                    playInfo.setConnectType("p2p");
                                    res = "p2p";
                                }
                                break;
                            case "2":
                                if (playInfo.supportsConnection("tcpP2P")) {
                                    playInfo.setConnectType("tcpP2P");
                                    res = "tcpP2P";
                                }
                                break;
                            case "3":
                                if (playInfo.supportsConnection("gw")) {
                                    playInfo.setConnectType("gw");
                                    res = "gw";
                                }
                                break;
                            case "4":
                                if (playInfo.supportsConnection("tcp")) {
                                    playInfo.setConnectType("tcp");
                                    res = "tcp";
                                }
                                break;
                        }
                    }
                    if (!TextUtils.isEmpty(res)) {
                        break;
                    }
                }
            }

            if (3 == apiLevel) {
                if (playInfo.supportsConnection("p2p")) {
                    playInfo.setConnectType("p2p");
                    res = "p2p";
                }
            } else if (4 == apiLevel) {
                if (playInfo.supportsConnection("gw")) {
                    playInfo.setConnectType("gw");
                    res = "gw";
                }
            }

            if (1 == AppHelper.getRetryCount()) {
                if (playInfo.supportsConnection("tcp")) {
                    playInfo.setConnectType("tcp");
                    res = "tcp";
                }
            } else if (2 == AppHelper.getRetryCount()) {
                if (playInfo.supportsConnection("gw")) {
                    playInfo.setConnectType("gw");
                    res = "gw";
                }
            }

            if (3 == AppHelper.getRetryCount()) {
                if (playInfo.supportsConnection("p2p")) {
                    playInfo.setConnectType("p2p");
                    res = "p2p";
                }
            } else if (4 == AppHelper.getRetryCount()) {
                if (playInfo.supportsConnection("tcpP2P")) {
                    playInfo.setConnectType("tcpP2P");
                    res = "tcpP2P";
                }
            }

            if (restartCount == 1) {
                if (playInfo.supportsConnection("tcp")) {
                    playInfo.setConnectType("tcp");
                    res = "tcp";
                } else {
                    SmartLog.i("PlaySdkManager", "restart don't support Tcp");
                }
            } else if (restartCount == 4) {
                if (playInfo.supportsConnection("tcpP2P")) {
                    playInfo.setConnectType("tcpP2P");
                    res = "tcpP2P";
                } else {
                    SmartLog.i("PlaySdkManager", "restart don't support TcpP2P");
                }
            }

            //如果所有变量都用不上的情况下，按照返回的Json协议来
            if (TextUtils.isEmpty(res)) {
                // Reached only when no rule matched; an unknown connect type falls to tcp.
                if (!TextUtils.isEmpty(playInfo.getConnectType())) {
                    switch (playInfo.getConnectType()) {
                        case "tcpP2P":
                            if (playInfo.supportsConnection("tcpP2P")) {
                                playInfo.setConnectType("tcpP2P");
                                res = "tcpP2P";
                            }
                            break;
                        case "p2p":
                            if (playInfo.supportsConnection("p2p")) {
                                playInfo.setConnectType("p2p");
                                res = "p2p";
                            }
                            break;
                        case "gw":
                            if (playInfo.supportsConnection("gw")) {
                                playInfo.setConnectType("gw");
                                res = "gw";
                            }
                            break;
                        default:
                            if (playInfo.supportsConnection("tcp")) {
                                playInfo.setConnectType("tcp");
                                res = "tcp";
                            }
                            break;
                    }
                }
                //所有都没有的情况下， 按照：p2p、tcpP2P、tcp的顺序处理
                if (TextUtils.isEmpty(res)) {
                    if (playInfo.supportsConnection("p2p")) {
                        playInfo.setConnectType("p2p");
                        res = "p2p";
                    } else if (playInfo.supportsConnection("tcpP2P")) {
                        playInfo.setConnectType("tcpP2P");
                        res = "tcpP2P";
                    } else if (playInfo.supportsConnection("tcp")) {
                        playInfo.setConnectType("tcp");
                        res = "tcp";
                    }
                }
            }
        }
        return res;
    }

    /**
     * 暂停音频
     *
     * @param enabled 是否能够自动播放音频数据
     */
    public void setAudioPaused(boolean enabled) {
        // true lets audio play; it is stored so resume reapplies it after the player resumes.
        audioEnabled = enabled;
        if (player != null) {
            player.audioPauseResume(audioEnabled);
        }
        if (dataSource != null) {
            dataSource.audioPauseOrResume(audioEnabled);
        }
    }

    /**
     * 设置视频参数
     *
     * @param config 视频参数
     * @return <0 不成功
     */
    public int setVideoProfile(PlayInfo2.EncodeConfig config) {
        // When still unresolved, the encode type is resolved as in setPlayParams's first step. The
        // profile is stored even without a data source (returning -1) so startInternal can apply
        // it later; otherwise the data source's result comes back.
        int res = -1;
        if (config != null) {
            // 获取编码格式
            if (this.encodeType < 0) {
                encodeType =  AppHelper.getPrefInt("com.matrix.play.SharedSdkParams","keyEncodeType");
                if(encodeType < 0) {
                    encodeType = config != null ? (config.encodeType > 0 ? config.encodeType : 264) : 264;
                }
            }
            config.setEncodeType(encodeType);
            this.streamProfile = config;
            if (dataSource != null) {
                DelayParser.setProfile(true, config.videoQuality);
                if (sdkTracking != null) {
                    sdkTracking.setEnabled(true);
                }
                res = dataSource.setVideoQuality(config.getEncodeType(), config.getResolutionLevel(), config.getWidth(), config.getHeight(), config.getVideoQuality(), config.getBitrate(), config.getMaxFps());
            }
        }
        return res;
    }

    /**
     * 设置事件回调
     */
    public void setVideoProfile(SdkEventAdapter listener) {
        // Only replaces the adapter; the next setPlayParams overwrites it with its own argument.
        this.eventAdapter = listener;
    }

    /**
     * 设置视频档位列表
     *
     * @param videoLevels 视频档位列表
     */
    public void setVideoLevels(PlayInfo2.EncodeConfig[] videoLevels) {
        // Always stored. It is sent to the data source only when one exists and the array is
        // non-empty, after every level gets the current encode type; setPlayParams reuses stored
        // levels only when there are more than two.
        this.videoLevels = videoLevels;
        if (dataSource != null && videoLevels != null && videoLevels.length > 0) {
            if (this.encodeType < 0) {
                encodeType =  AppHelper.getPrefInt("com.matrix.play.SharedSdkParams","keyEncodeType");
                if(encodeType < 0) {
                    encodeType = videoLevels[0] != null && videoLevels[0].encodeType > 0 ? videoLevels[0].encodeType : 264;
                }
            }
            SmartLog.i("PlaySdkManager", "setVideoLevels decodeType: " + encodeType);
            for (PlayInfo2.EncodeConfig levels : videoLevels) {
                if (levels != null) {
                    levels.setEncodeType(encodeType);
                }
            }
            dataSource.packRegions(videoLevels);
        }
    }

    /**
     * 配置SDK无操作超时时间
     *
     * @param foregroundTimeOut 前台无操作超时时间
     * @param backgroundTimeOut 后台无操作超时时间
     */
    public void setNoOpsTimeOut(long foregroundTimeOut, long backgroundTimeOut) {
        // Negative values are rejected and zero is allowed; without a data source the values are
        // dropped.
        if (foregroundTimeOut < 0) {
            Log.e("PlaySdkManager", "setNoOpsTimeOut foregroundTimeOut param value " + foregroundTimeOut + " is less than 0.");
            return;
        }
        if (backgroundTimeOut < 0) {
            Log.e("PlaySdkManager", "setNoOpsTimeOut backgroundTimeOut param value " + backgroundTimeOut + " is less than 0.");
            return;
        }
        if (dataSource != null) {
            dataSource.setNoOpsTimeOut(foregroundTimeOut, backgroundTimeOut);
        }
    }

    /**
     * 模拟键盘输入
     *
     * @param action
     * @param keyCode
     */
    public void sendKeyEvent(int action, int keyCode) {
        // action -1 means a full key press: home, back and menu map to their own requests, and any
        // other key is sent as 1 then 2 (down then up). Otherwise ACTION_DOWN and ACTION_UP become
        // 1 and 2, and any other action is passed as is. For example, action -1 with KEYCODE_A
        // sends sendKeyEvent(1, code) then sendKeyEvent(2, code).
        SmartLog.d("PlaySdkManager", "sendKeyEvent action : " + action + ", keyCode: " + keyCode);
        if (dataSource != null) {
            if (action == -1) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_HOME:
                        dataSource.requestHome();
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        dataSource.requestBack();
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        dataSource.requestMenu();
                        break;
                    default:
                        dataSource.sendKeyEvent(1, keyCode);
                        dataSource.sendKeyEvent(2, keyCode);
                        break;
                }
            } else {
                // 删除键和回车键转换为Linux输入键值
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        keyCode = 14;
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                        keyCode = 28;
                        break;
                    default:
                        break;
                }
                if (action == KeyEvent.ACTION_DOWN) {
                    dataSource.sendKeyEvent(1, keyCode);
                } else if (action == KeyEvent.ACTION_UP) {
                    dataSource.sendKeyEvent(2, keyCode);
                } else {
                    dataSource.sendKeyEvent(action, keyCode);
                }
            }
        }
    }

    /**
     * 写传感器数据到云端
     *
     * @param type      传感器类型
     * @param sx        x轴上的值
     * @param sy        y轴上的值
     * @param sz        z轴上的值
     * @return <0 不成功
     */
    public int writeSensorData(int type, float sx, float sy, float sz) {
        // -2 when no data source exists.
        int res = -2;
        if (dataSource != null) {
            res = dataSource.writeSensor(type, sx, sy, sz);
        }
        return res;
    }

    /**
     * 发送地理信息到云端
     *
     * @param longitude          经度
     * @param latitude           纬度
     * @param altitude           海拔
     * @param floor              楼层
     * @param horizontalAccuracy 水平精度
     * @param verticalAccuracy   垂直精度
     * @param speed              速度
     * @param direction          方向
     * @param timestamp          时间戳
     * @return 0 if no error
     */
    public int sendLocationData(float longitude, float latitude, float altitude, float floor,
                                float horizontalAccuracy, float verticalAccuracy, float speed,
                                float direction, String timestamp) {
        SmartLog.d(11, "sendLocationData longitude: " + longitude + ", latitude: " + latitude + ", altitude: " + altitude + ", floor: " + floor
                + ", horizontalAccuracy: " + horizontalAccuracy + ", verticalAccuracy: " + verticalAccuracy + ", speed: " + speed + ", direction: " + direction + ", timestamp: " + timestamp);
        // -2 when no data source exists; every argument is logged first.
        int res = -2;
        if (dataSource != null) {
            res = dataSource.sendInputLocation(longitude, latitude, altitude, floor, horizontalAccuracy, verticalAccuracy, speed, direction, timestamp);
        }
        return res;
    }

    /**
     * 发送透传数据到云端
     *
     * @param type
     * @param data
     * @param callback
     * @return 0 if no error
     */
    public int sendTransparentMsg(int type, String data, String callback) {
        // Returns -2 for no data source, a negative type or an empty callback; data itself may be
        // empty or null.
        if (dataSource != null) {
            if (type < 0) {
                Log.e("PlaySdkManager", "sendTransparentMsgReq type param value " + type + " is less than 0.");
                return -2;
            } else {
                if (TextUtils.isEmpty(callback)) {
                    Log.e("PlaySdkManager", "sendTransparentMsgReq binderService param value is empty.");
                    return -2;
                } else {
                    return dataSource.sendTransparentMsgReq(type, data, callback);
                }
            }

        }
        return -2;
    }

    /**
     * 打开关键日志打印
     *
     * @param enabled
     */
    public void setVerbose(Boolean enabled) {
        AppHelper.setEnabled(enabled.booleanValue());
        AppHelper.setEnabled(enabled.booleanValue());
    }

    /**
     * 获取实例编号
     *
     * @return 实例编号
     */
    public String getContent() {
        // The instance number from the last setPlayParams without an error code; null before that.
        return this.playUrl;
    }

    /**
     * 设置业务类型
     *
     * @param businessType 业务类型
     */
    public void setBusinessType(int businessType) {
        // Negative types are rejected; the value is kept for the next data source and pushed to
        // the current one.
        if (businessType < 0) {
            Log.e("PlaySdkManager", "setBusinessType type param value " + businessType + " is less than 0 ");
            return;
        }
        this.businessType = businessType;
        if (dataSource != null) {
            dataSource.setTouchMode(this.businessType);
        }
    }

    /**
     * 发送剪切板内容到服务端
     *
     * @param data 用户自定义
     */
    public void sendCopy(String data) {
        // Empty or null text is rejected; otherwise the text is dropped when no data source
        // exists.
        if (data == null || data.length() == 0) {
            Log.e("PlaySdkManager", "sendCopy data param value is empty.");
        } else if (dataSource != null) {
            dataSource.sendCopy(data);
        }
    }

    /**
     * 设置云端多久没有数据下发就执行断流重连
     *
     * @param monitorTime 无数据多久执行断流重连
     */
    public void setNoVideoDataTimeout(long monitorTime) {
        // Negative values are rejected and zero is passed on; the value goes through static
        // PlayerConfig, not this instance.
        if (monitorTime < 0) {
            Log.e("PlaySdkManager", "setNoVideoDataTimeout times param value " + monitorTime + " is less than 0.");
            return;
        }
        PlayerConfig.setNoVideoTimeout(monitorTime);
    }

    public static void setLegacyMode(int apiflag) {
    }

    public static void setLegacyFlag(boolean forceLegacy) {
    }

}
