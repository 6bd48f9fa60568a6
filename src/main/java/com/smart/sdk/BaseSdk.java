/*
 * Drives one remote cloud game or cloud phone session: baseInit checks a caller-supplied HashMap
 * of settings, baseStart posts a connect request to the open API host, and playCloudPhone turns
 * the JSON reply into a configured PlaySdkManager2 and starts it. Player events come back through
 * the mDataSourceListener adapter, which turns them into SdkCallback calls and may end the session
 * through baseStop. Calls must run in order: initGame or initPhone, then startGame or startPhone,
 * then stopGame or stopPhone. Static fields (connected, videoProfileCache, gpsFlag, coordinate,
 * delayTime) are shared by every instance and hold back stream-profile and GPS commands until the
 * link or the GPS switch is up.
 */
package com.smart.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.smart.base.PlayInfo2;
import com.smart.base.PlayerSession;
import com.smart.base.SdkEventAdapter;
import com.smart.base.codec.H265Checker;
import com.smart.base.log.LogHelper;
import com.smart.base.log.SessionInfo;
import com.smart.base.log.upload.collect.CollectData;
import com.smart.base.log.upload.collect.CollectReq;
import com.smart.base.util.AppHelper;
import com.smart.log.SmartLog;
import com.smart.play.PlaySdkManager2;
import com.smart.play.api.SdkView;
import com.smart.sdk.base.IBaseInfo;
import com.smart.sdk.base.MultiChannelPushFlow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部基础sdk，适用所有
 */
public class BaseSdk implements IBaseInfo, MultiChannelPushFlow, SdkView.EditTextChangeListener{
    /**
     * Request paths on the open API host; each request below builds its URL as openApiHost
     * followed by one of these paths.
     */
    private static final String UP_LOG_URL = "/stat/info/collection";
    private static final String APPLY_CTRL_URL = "/sdk/instance/apply-ctrl";
    private static final String APPLY_CTRL_ANSWER_URL = "/sdk/instance/apply-ctrl-answer";
    private static final String USER_ASSIGNED_LIST_URL = "/sdk/instance/user-assigned-list";
    private static final String GAME_CONNECT_URL = "/sdk/instance/app-connect"; //云游戏连接
    private static final String PHONE_CONNECT_URL = "/sdk/instance/phone-connect"; //云手机连接
    private static final String OPEN_API_HOST = "https://sdkapi.example";

    /**
     * Values for sdkTypeName and callType. CloudPhone also switches the connect path to
     * PHONE_CONNECT_URL, adds instanceNo to the connect body and forces appNo to -1 in
     * getClientTicket.
     */
    public static final String CALL_TYPE_CLOUD_PHONE = "CloudPhone";
    public static final String CALL_TYPE_CLOUD_GAME = "CloudGame";

    private static final String TAG = "BaseSdk";

    /**
     * connectInstanceNum goes up before each request, and a failed transport result retries while
     * the count is at most this value. Trace: 1 fails, 2 fails, 3 fails, and 3 > 2 reports
     * 60502003. That makes three attempts at most.
     */
    private static final int CONNECT_INSTANCE_MAX_NUM = 2;

    /**
     * Set to true at the end of a baseInit that passes every hard check. pause, resume, baseStart
     * and getClientTicket refuse to act until it is true.
     */
    private boolean intSuccess = false;
    /**
     * Held weakly so the SDK does not keep the Activity or Context alive. baseStop clears it and
     * sets it to null, and baseInit reads it with get() to look up the input method service.
     */
    private WeakReference<Context> context;
    private WeakReference<Activity> activity;

    /**
     * Set in baseInit, where it must be present or init fails. It receives the stream in
     * setParamsWithSoftFlag and supplies the input view and window token for the soft keyboard. It
     * is null after baseStop.
     */
    private SdkView display;
    /**
     * Both keys are stored by baseStart after the empty checks and are passed with every
     * HttpRequest.request call.
     */
    private String accessKey;
    private String accessSecretKey;
    private String callType;
    /**
     * Built by getClientTicket at each baseStart from appNo, and sent as the clientTicket field of
     * the connect body.
     */
    private String clientTicket;
    /**
     * 唯一用户ID，由接入方自定义
     */
    private String uid;
    /**
     * Set only from a config value that passes TicketUtils.isValidIp. Otherwise it stays null.
     */
    private String clientIP;
    /**
     * Sent in the connect body only when non-null. Any value other than the two known levels is
     * sent as NO_APPLY.
     */
    private String sdkStreamLevel = null;
    /**
     * 用户游戏时长
     */
    private int onlineDuration;
    /**
     * 应用编号
     */
    private int appNo;
    /**
     * 分辨率Width
     */
    private int width = 720;
    /**
     * 分辨率Height
     */
    private int height = 1280;
    /**
     * 码率
     */
    private int bitrate = 2048;
    /**
     * 帧率
     */
    private int fps = 30;
    /**
     * 接口服务域名
     */
    private String openApiHost = OPEN_API_HOST;
    /**
     * 连接路径
     */
    private String connectUrl = GAME_CONNECT_URL;
    /**
     * 强制指定编解码器
     */
    private int forceEncodeType = -1;
    /**
     * 协议模式
     */
    private int protocolMode = -1;
    /**
     * Not read or written by the methods of this class.
     */
    private String serverToken;
    /**
     * Passed to setParamsWithSoftFlag. baseInit replaces any configured value of 0 or less with 2.
     */
    private int apiLevel = 3;
    private boolean newSession;
    /**
     * Passed to setBusinessType once the stream parameters are accepted. Negative config values
     * are replaced with 0.
     */
    private int businessType = 0;
    private boolean useSSL = true;
    /**
     * baseInit sets this to 1 for the cloud game type. Cloud phone keeps 0. It is passed to
     * setNetworkMode just before start.
     */
    private int playMode = 0;

    /**
     * Passed to playSdkManager.setAutoPlay after the stream parameters are accepted.
     */
    private boolean checkYuvCut = true;


    /**
     * Passed to setParamsWithSoftFlag as its soft-decode flag.
     */
    private boolean useSWDecode;
    /**
     * 是否已开始播放
     */
    private boolean isStartPlay = false;
    /**
     * 是否收到过首帧画面
     */
    private volatile boolean receiveFirstFrame = false;


    /**
     * Reset to null on every baseInit, then taken from the packageName config key.
     */
    private String mPckName;
    /**
     * 清晰度
     */
    private PlayInfo2.EncodeConfig[] videoLevels;
    /**
     * sdk处理不支持的视频
     */
    private boolean sdkHandleNotSupportVideo = true;
    /**
     * 初始化过程中的首条错误信息
     */
    private String initErrorMsg;
    /**
     * 两次连接实例请求之间的最小间隔(毫秒)
     */
    private static final long CONNECT_DEVICES_MAX_TIME = 2000L;

    /**
     * Static, so it is shared by all instances. It is true only after onError reports the stream
     * up. baseStart, baseStop and the toggle, delay and ready events clear it. setStreamProfile
     * uses it to decide whether to cache the profile.
     */
    private static boolean connected = false;
    /**
     * Passed to setNoVideoDataTimeout. Negative config values are rejected and keep the previous
     * value.
     */
    private int noVideoDataTimeout = 30;
    private boolean gameScreenRotate;
    private boolean autoSwitchDecodeMode;
    private boolean forcePortrait;
    /**
     * Stored as 1 or 0 from a Boolean config value.
     */
    private int defaultRotation = 0;
    private boolean useSdkCollectVideo = true;
    private boolean useSdkCollectAudio = true;
    /**
     * Passed to the static PlaySdkManager2.setLogPath only when non-empty. Values longer than 64
     * characters are dropped to null.
     */
    private String logSource;
    private boolean isAudioPlay = true;
    private boolean autoControlQuality = false;

    /**
     * Attempt counter for connectInstance. baseStart resets it to 0 and a successful response
     * resets it again, so a later onBitrateChanged reconnect gets a fresh retry budget.
     */
    private int connectInstanceNum = 0;
    /**
     * Start time of the latest connect attempt. reconnectInstance subtracts it to space retries
     * apart.
     */
    private long startConnectInstanceTime = 0;

    /**
     * Only obtained when inputMode is 1. baseStop clears it and sets it to null.
     */
    private WeakReference<InputMethodManager> imm;
    /**
     * Created lazily on the main looper by the keyboard helpers. baseStop removes everything still
     * queued on it.
     */
    private Handler handler;


    /**
     * Either empty or four ints {width, height, fps, bitrate} saved by setStreamProfile while not
     * connected. onError replays them once the link is up.
     */
    private static int[] videoProfileCache = new int[0];
    /**
     * Tracks the remote GPS switch from sensor type 12 events. While it is false, sendGps also
     * keeps the last coordinate in coordinate.
     */
    private static boolean gpsFlag = false;
    /**
     * Either empty or {latitude, longitude} held until dispatchSensor sees the GPS switch turn on.
     */
    private static float[] coordinate = new float[0];

    /**
     * Created only in the constructors and set to null in baseStop. After a stop, every forwarding
     * method here does nothing and returns its default.
     */
    private PlaySdkManager2 playSdkManager;
    /**
     * Both timeouts are passed to setNoOpsTimeOut. Negative config values become 0.
     */
    private int foregroundTimeOut = 0;
    private int backgroundTimeOut = 0;

    private boolean autoTcp = false;
    private boolean evaData = false;
    private boolean notScreenRotation = false;
    /**
     * Static latency figure updated by onRateChanged while a callback is set, and added to each
     * onInfo JSON as netDelay, with lastDelayTime as its timestamp.
     */
    public static int delayTime;
    public static long lastDelayTime = System.currentTimeMillis();

    private int instanceGroupNo;
    /**
     * Optional config value. It is sent in the cloud phone connect body, put in apply-ctrl
     * requests, and is the only entry in accept or reject lists.
     */
    private String instanceNo;
    /**
     * Set to 1 to route text input through the SDK's edit view. This registers this object as the
     * view's EditTextChangeListener and enables the soft-keyboard helpers.
     */
    private int inputMode = 0;
    /**
     * Receives every outward event. baseStop calls its onStop and then drops it, so later player
     * events reach no caller.
     */
    private SdkCallback sdkCallback;
    /**
     * Raw body of the last connect response that returned code 0.
     */
    private String paasInfo = null;

    public static long sDebugConnectDeviceSleepTime = -1;
    public static String sDebugConnectDeviceUrl;

    /**
     * Monitor shared by initGame, initPhone and baseStop, so an init and a teardown never overlap.
     */
    private final byte[] lock = new byte[0];

    /**
     * Creates the manager at once and turns off AppHelper auto-retry. This class does its own
     * connect retries in connectInstance.
     */
    public BaseSdk(Activity at) {
        this.activity = new WeakReference<>(at);
        this.context = new WeakReference<>(at.getApplicationContext());

        AppHelper.setAutoRetry(false);

        playSdkManager = new PlaySdkManager2(at);
    }

    /**
     * Same as the Activity constructor, except that no Activity reference is kept.
     */
    public BaseSdk(Context at) {
        this.context = new WeakReference<>(at);
        AppHelper.setAutoRetry(false);

        playSdkManager = new PlaySdkManager2(at);
    }

    /**
     * Keeps only the first failure message of an init run, because later soft failures must not
     * overwrite it. baseInit clears initErrorMsg at its start.
     */
    private void onInitFail(String msg) {
        if (TextUtils.isEmpty(initErrorMsg)) {
            initErrorMsg = msg;
        }
        Log.w(TAG, "init " + msg);
    }

    /**
     * Spaces retries so each starts at least CONNECT_DEVICES_MAX_TIME after the previous attempt
     * began. Example: a failure 500 ms after the start sleeps 1500 ms, and a failure after 2500 ms
     * sleeps 0. The sleep blocks whichever thread called this.
     */
    private void reconnectInstance(final String callType, final Integer level) {
        final long connectTime = System.currentTimeMillis() - startConnectInstanceTime;
        long time = CONNECT_DEVICES_MAX_TIME - connectTime;
        if (time > 0) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The session start time is reset before every retry, so session timing is measured from
        // the last attempt.
        SessionInfo.setStartTime(System.currentTimeMillis());
        connectInstance(callType, level);
    }

    /**
     * 向服务器请求连接
     */
    private void connectInstance(final String callType, final Integer level) {
        // Builds the connect body, counts the attempt and posts it. The result either retries,
        // reports a failure, or passes the response body to playCloudPhone (first connect, level
        // null) or rePlayCloudPhone (level given by onBitrateChanged).
        try {
            JSONObject object = new JSONObject();
            object.put("clientTicket", clientTicket);

            if (CALL_TYPE_CLOUD_GAME.equals(callType)) {
                object.put("userId", this.uid);
            } else {
                object.put("userId", this.uid);
                if (!TextUtils.isEmpty(instanceNo)) {
                    object.put("instanceNo", instanceNo);
                }
            }
            // Allowed values pass through unchanged. Any other non-null string is sent as
            // NO_APPLY, and null leaves the key out.
            if (sdkStreamLevel != null) {
                if (sdkStreamLevel.equals("NO_APPLY") || sdkStreamLevel.equals("APPLY_FOR_MANIPULATE")) {
                    object.put("sdkStreamLevel", sdkStreamLevel);
                } else {
                    object.put("sdkStreamLevel", "NO_APPLY");
                }
            }

            String url = openApiHost;
            // Only the default game path is swapped for the phone path, so a custom connectUrl
            // from config is kept. The swap is written back to the field and persists for later
            // attempts.
            if (CALL_TYPE_CLOUD_PHONE.equals(callType) && GAME_CONNECT_URL.equals(connectUrl)) {
                connectUrl = PHONE_CONNECT_URL;
            }
            url += connectUrl;
            // 计数连接
            connectInstanceNum++;
            // Recorded before the request so the retry delay counts from the moment this attempt
            // was sent.
            startConnectInstanceTime = System.currentTimeMillis();
            SmartLog.i(TAG, "connectInstance connectInstanceNum: " + connectInstanceNum);
            HttpRequest.request(url, accessKey, accessSecretKey, object.toString(), 15000, new HttpRequest.HttpCallback2() {
                @Override
                public void onResult(int responseCode, String result) {
                    // A success after one or more retries (count above 1) is also reported as a
                    // reconnect stat. Codes above 100 are then still handled by the non-zero
                    // failure branch below.
                    if (connectInstanceNum > 1 && (responseCode == 0 || responseCode > 100)) {
                        // 暂埋点
                        SessionInfo.noopIntN(connectInstanceNum);
                        SessionInfo.noopLongE(System.currentTimeMillis());
                        LogHelper.reportStat("aPaasBindDevicesReconnectSuccess");
                    } else if (responseCode < 0) {
                        if (connectInstanceNum <= CONNECT_INSTANCE_MAX_NUM) {
                            reconnectInstance(callType, level);
                        } else {
                            if (sdkCallback != null) {
                                sdkCallback.onConnectFail(60502003, result);
                            }
                            LogHelper.logWithLevel(60502003, result);
                        }
                        return;
                    }
                    // Only responseCode 0 reaches playback. A positive code is reported as
                    // 60502004 without a retry.
                    if (responseCode == 0) {
                        paasInfo = result;
                        connectInstanceNum = 0;
                        // A null level means a fresh session. A level comes from onBitrateChanged
                        // and restarts the existing manager instead of configuring it again.
                        if (level == null) {
                            playCloudPhone(result);
                        } else {
                            rePlayCloudPhone(result, level);
                        }
                    } else {
                        SmartLog.i(TAG, "paasConnectRequest failed: " + result);
                        if (sdkCallback != null) {
                            sdkCallback.onConnectFail(60502004, result);
                        }
                        LogHelper.logApiError(60502004, responseCode + ":" + result);
                    }
                }
            });
        } catch (JSONException e) {
            // A failure while building the body takes the same retry budget as a transport failure
            // and uses the same code once the budget is spent.
            e.printStackTrace();
            if (connectInstanceNum > CONNECT_INSTANCE_MAX_NUM) {
                if (sdkCallback != null) {
                    sdkCallback.onConnectFail(60502003, "connectFail");
                }
                SmartLog.i(TAG, "bindCloudPhone Exception:" + e.getMessage());
                LogHelper.logApiError(60502003, "exception: " + e.getMessage());
            } else {
                reconnectInstance(callType, level);
            }
        }
    }

    /**
     * 开机+创建连接通道
     */
    private void playCloudPhone(final String param) {
        // Parses the connect reply, checks that a stream endpoint exists, pushes the stored
        // settings into playSdkManager and starts playback. Every failure path reports through
        // onConnectFail and returns before start.
        if (TextUtils.isEmpty(param)) {
            if (sdkCallback != null) {
                sdkCallback.onConnectFail(60502005, "connectFail");
            }
            LogHelper.logWithLevel(60502005, "connect response is empty");
            return;
        }

        String errorMsg = null;
        String websocketDomain = "";
        try {
            JSONObject jsonResult = new JSONObject(param);
            // A reply without code is an error. If getInt("code") is then read at the
            // onConnectFail call, it throws, so the catch block reports 60502005 instead.
            if (!jsonResult.has("code")) {
                errorMsg = "connectFail";
            } else if (jsonResult.getInt("code") == 0) {
                JSONObject jsonData = jsonResult.getJSONObject("data");

                JSONObject streamInfo = jsonData.getJSONObject("streamInfo");

                // webSocketDomain may be string null but not java null
                websocketDomain = streamInfo.getString("webSocketDomain");
                Log.d(TAG, "streamInfo, " + streamInfo);
            } else if (jsonResult.getInt("code") == 60309012 && sdkCallback != null) {
                sdkCallback.onAccessKeyExp(60309012,"会话过期");
                return;
            } else if (jsonResult.has("msg")) {
                errorMsg = jsonResult.getString("msg");
            } else {
                errorMsg = jsonResult.getString("code");
            }

            // An error message from code, msg or a missing code field stops playback here and
            // passes the server's own code to the caller.
            if (!TextUtils.isEmpty(errorMsg)) {
                if (sdkCallback != null) {
                    sdkCallback.onConnectFail(jsonResult.getInt("code"), errorMsg);
                }
                LogHelper.logWithLevel(60502005, param);
                return;
            }

            // A code-0 reply whose streamInfo has no usable webSocketDomain (empty or the text
            // null) fails with 60502004.
            if (websocketDomain.isEmpty() || websocketDomain.equals("null")) {
                if (sdkCallback != null) {
                    sdkCallback.onConnectFail(60502004, "connectFail");
                }
                return;
            }
        } catch (JSONException e) {
            if (sdkCallback != null) {
                sdkCallback.onConnectFail(60502005, "connectFail");
            }
            LogHelper.logWithLevel(60502005, param);
            e.printStackTrace();
            return;
        }

        // These settings are applied before setParamsWithSoftFlag. The second group below runs
        // only if that call returns 0.
        if (playSdkManager != null) {
            playSdkManager.setNoVideoDataTimeout(noVideoDataTimeout);
            playSdkManager.setEnableCache(gameScreenRotate);
            playSdkManager.setRecoverOnError(autoSwitchDecodeMode);
            playSdkManager.setVerbose(Boolean.valueOf(forcePortrait));
            playSdkManager.setDefaultRotation(defaultRotation);
            playSdkManager.setVideoEnabled(useSdkCollectAudio);
            playSdkManager.setAudioMute(useSdkCollectVideo);
            if (!TextUtils.isEmpty(logSource)) {
                PlaySdkManager2.setLogPath(logSource);
            }
            playSdkManager.setVideoProfile(mDataSourceListener);
            playSdkManager.setStreamProfile(width, height, fps, bitrate);

            playSdkManager.setForceEncodeType(forceEncodeType);
            playSdkManager.setLevel(protocolMode);
            playSdkManager.setSaveFrame(evaData);
            playSdkManager.setCommonFlag(notScreenRotation);

            Log.d(TAG, "playCloudPhone, useSSL=" + useSSL);

            // A result other than 0 is a failure. -2 is reported as 60504006. Any other value is
            // reported as 60502005 and also sent through the listener's onToggle, which may call
            // onDisconnect as well.
            int resultCode = playSdkManager.setParamsWithSoftFlag(param, useSWDecode, mPckName, apiLevel, useSSL ? 1 : 0, display, mDataSourceListener);
            if (resultCode != 0) {

                if (-2 != resultCode) {
                    Log.e(TAG, resultCode + " : connectFail.");
                    if (sdkCallback != null && resultCode != -2) {
                        sdkCallback.onConnectFail(60502005, "connectFail.");
                    }

                    // 上报异常
                    errorMsg = "playCloudPhone error:" + resultCode + ", content:" + param;
                    SmartLog.i(TAG, errorMsg);
                    LogHelper.logWithLevel(60502005, errorMsg);

                    if (mDataSourceListener != null) {
                        mDataSourceListener.onToggle(false, 60502005);
                    }
                } else {
                    Log.e(TAG, resultCode + " : connectFail.");
                    if (sdkCallback != null) {
                        sdkCallback.onConnectFail(60504006, "connectFail.");
                    }
                    // 上报异常
                    errorMsg = "playCloudPhone error:" + resultCode + ", content:" + param;
                    SmartLog.i(TAG, errorMsg);
                    LogHelper.logWithLevel(60504006, errorMsg);
                }
                return;
            }

            // Runs only after the stream parameters are accepted. It marks the session as started,
            // so baseStop will report END_PLAY or a first-frame error.
            playSdkManager.setBusinessType(businessType);
            playSdkManager.setBufferMode(autoControlQuality);
            playSdkManager.setNoOpsTimeOut(foregroundTimeOut, backgroundTimeOut);
            playSdkManager.setVideoLevels(videoLevels);
            playSdkManager.setAutoPlay(checkYuvCut);
            playSdkManager.setAudioPaused(isAudioPlay);
            playSdkManager.setAutoTcp(autoTcp);
            playSdkManager.setNetworkMode(playMode);
            SessionInfo.setFirstFrameTime(System.currentTimeMillis());
            // Read by baseStop to decide whether end-of-play statistics are due.
            isStartPlay = true;
            LogHelper.reportStat("START_PLAY");
            LogHelper.reportH265Support();
            PlaySdkManager2.setDebugMode(sdkHandleNotSupportVideo);
            playSdkManager.start();
        }
    }

    /**
     * Reuses the running manager for a quality change. It sets the session id from the parsed
     * reply's download URL and the new level, then restarts, with none of playCloudPhone's setup
     * or checks.
     */
    private void rePlayCloudPhone(final String param, int level) {
        if (playSdkManager != null) {
            PlayInfo2 playInfo = PlayInfo2.parseInfo(param);
            playSdkManager.setSessionId(playInfo.getDownloadUrl());
            playSdkManager.setLevel(level);
            playSdkManager.restart();
        }
    }

    /**
     * Adapter given to the manager. It turns player events into SdkCallback calls and updates the
     * shared link state. Each callback call checks sdkCallback for null, so events after baseStop
     * are dropped.
     */
    private SdkEventAdapter mDataSourceListener = new SdkEventAdapter() {

        @Override
        public void onCountdown(int state) {
            // State 1 shows the soft keyboard. Any other value hides it.
            if (state == 1) {
                showSoftKeyboard();
            } else {
                hideSoftKeyboard();
            }
        }

        @Override
        public void onTextReceived(String result) {
            if (sdkCallback != null) {
                sdkCallback.onApplyCtrl(result);
            }
        }

        @Override
        public void onTextStateChanged(String result, boolean state) {
            if (sdkCallback != null) {
                sdkCallback.onApplyCtrlAnswer(result, state);
            }
        }

        @Override
        public void onInfo(String json) {
            if (sdkCallback != null) {
                try {
                    JSONObject jo = new JSONObject(json);
                    jo.put("netDelay", delayTime);
                    jo.put("lastDelayTime", lastDelayTime);
                    sdkCallback.onInfo(jo.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onToggleDetail(boolean isOpen, int errorCode, String content) {
            // With a callback set, every branch below makes exactly one onDisconnect(errorCode)
            // call. The first check fires when isOpen equals PlaySdkManager2.isSupported(), and
            // the code chain covers the rest. The session is then stopped.
            super.onToggleDetail(isOpen, errorCode, content);
            if (sdkCallback != null) {
                boolean notified = false;
                if (!PlaySdkManager2.isSupported() || isOpen) {
                    if (PlaySdkManager2.isSupported() || !isOpen) {
                        sdkCallback.onDisconnect(errorCode);
                        notified = true;
                    }
                }

                String code = String.valueOf(errorCode);
                if (notified) {
                    // 已回调断开
                } else if (code.equals("60510005")) {
                    sdkCallback.onDisconnect(60510005);
                } else if (code.equals("60500111")) {
                    sdkCallback.onDisconnect(60500111);
                } else if (code.equals("60510006")) {
                    sdkCallback.onDisconnect(60510006);
                } else {
                    sdkCallback.onDisconnect(errorCode);
                }
                baseStop();
            }
        }

        @Override
        public void onToggle(boolean isOpen, int errorCode) {
            // Any toggle marks the link down. The caller hears of it only when isOpen equals
            // isSupported(), and only 60504001 also stops the session.
            connected = false;
            if (sdkCallback != null) {
                if (!PlaySdkManager2.isSupported() || isOpen) {
                    if (PlaySdkManager2.isSupported() || !isOpen) {
                        sdkCallback.onDisconnect(errorCode);
                    }
                }
            }
            if (60504001 == errorCode) {
                baseStop();
            }
        }

        @Override
        public void onTextEvent(String text) {
            if (sdkCallback != null) {
                sdkCallback.onOutCopy(text);
            }
        }

        @Override
        public void onDelay(int errorCode) {
            connected = false;
            if (sdkCallback != null) {
                // 502002 is a parameter-parse failure and goes to onConnectFail. Other codes go to
                // onDisconnect, and 60504001 also ends the session.
                if (errorCode == 502002) {
                    sdkCallback.onConnectFail(502002, "参数解析失败");
                } else {
                    sdkCallback.onDisconnect(errorCode);
                }
            }
            if (60504001 == errorCode) {
                baseStop();
            }
        }

        @Override
        public void onError(PlayerSession error, int videoWidth, int videoHeight) {
            // Marks the link as up. A stream profile cached while disconnected is sent again now,
            // and that call clears the cache because connected is already true.
            connected = true;
            if (videoProfileCache.length == 4) {
                SmartLog.i(TAG, "setStreamProfile 存在未发送指令,连接已经建立,重新发送,width=" + videoProfileCache[0] + ",height=" + videoProfileCache[1] + " ,fps=" + videoProfileCache[2] + " ,bitrate=" + videoProfileCache[3]);
                setStreamProfile(videoProfileCache[0], videoProfileCache[1], videoProfileCache[2], videoProfileCache[3]);
            }
            // Lets baseStop report END_PLAY instead of a missing-first-frame error.
            receiveFirstFrame = true;
            if (sdkCallback != null) {
                sdkCallback.onFirstFrame(videoWidth, videoHeight);
                SessionInfo.setBufferTime(System.currentTimeMillis());
                LogHelper.reportStat("FIRST_FRAME");
            }
            if (null != playSdkManager) {
                // The configured inputMode is applied only once frames arrive.
                playSdkManager.setInputChange(inputMode);
            }
        }

        @Override
        public void onStatus(PlayerSession error, int status) {
            if (sdkCallback != null) {
                sdkCallback.onPhoneRotation(status);
            }
        }

        @Override
        public void onDimension(int status, int sdp) {
            // Passes status and sdp on as dispatchSensor's type and status arguments.
            dispatchSensor(status, sdp, "");
        }

        @Override
        public void onSessionError(PlayerSession error, int reason, String message) {
            // Session errors go through the same path as onDelay, including 502002 and the stop on
            // 60504001.
            onDelay(reason);
        }

        @Override
        public void onSizeChanged(int width, int height) {
            if (sdkCallback != null) {
                sdkCallback.onChangeResolution(width, height);
            }
        }

        @Override
        public void onRateChanged(int rate) {
            if (sdkCallback != null) {
                // Saved statically before the callback so the next onInfo can add it as netDelay.
                delayTime = rate;
                lastDelayTime = System.currentTimeMillis();
                sdkCallback.onDelayTime(rate);
            }
        }

        @Override
        public void onTimestamp(int type, long value) {
            if (sdkCallback != null) {
                // Type 1 maps to 504004 and every other type maps to 504003.
                int code = (type == 1) ? 504004 : 504003;
                sdkCallback.onDisconnect(code);
            }
        }

        @Override
        public void onProgress(PlayerSession error, int videoWidth, int videoHeight) {
            if (sdkCallback != null) {
                sdkCallback.onChangeResolution(videoWidth, videoHeight);
            }
        }

        @Override
        public void onStart() {
            // Requests control of this instance's own instanceNo as a one-item list.
            List<String> list = new ArrayList<>();
            list.add(instanceNo);
            applyCtrl(list);
        }

        @Override
        public void onStop() {
            if (sdkCallback != null) {
                // The player's onStop event is passed on as onConnectSuccess.
                sdkCallback.onConnectSuccess();
            }
        }

        @Override
        public void onLabel(String level) {
            if (sdkCallback != null) {
                sdkCallback.onRequestPermission(level);
            }
        }

        @Override
        public void onMessage(int type, String msg) {
            SmartLog.i(TAG, "onCloudNotify，type=" + type + ",msg=" + msg);
            if (sdkCallback != null) {
                sdkCallback.onCloudNotify(type, msg);
            }
        }

        @Override
        public void onPairMessage(int connectType, String id, String msg) {
            if (sdkCallback != null) {
                sdkCallback.onSendTransMsgRes(msg);
            }
        }

        // Sensor type 12 carries the remote GPS switch. When status is 1 and a coordinate is
        // waiting, it is sent once and the slot is emptied. Events reach none of this while
        // sdkCallback is null.
        public void dispatchSensor(int type, int status, String msg) {
            if (sdkCallback != null) {
                if (type == 12) {
                    gpsFlag = status == 1;
                    if (gpsFlag && coordinate.length == 2) {
                        SmartLog.i(TAG, "onSensor 云机GPS开关打开，发送滞留的坐标:" + coordinate[0] + "," + coordinate[1]);
                        sendGps(coordinate[0], coordinate[1]);
                        coordinate = new float[0];
                    }
                }
                sdkCallback.onSensor(type, status);
            }
        }

        @Override
        public void onLevel(int level) {
            if (sdkCallback != null) {
                sdkCallback.onPhoneRotation(level);
            }
        }

        @Override
        public void onBitrateChanged(int level) {
            // Stops the current player, then runs the connect request again with the new level, so
            // the reply goes to rePlayCloudPhone.
            playSdkManager.stopPlayer(true);
            connectInstance(callType, level);
        }

        @Override
        public void onReady(int position) {
            // A reconnect attempt marks the link down, so setStreamProfile caches again until the
            // next first frame.
            connected = false;
            if (sdkCallback != null) {
                sdkCallback.onReconnect(position);
            }
        }

        @Override
        public void onDuration(int width) {
            if (sdkCallback != null) {
                sdkCallback.setRotationRes(width);
            }
        }

        @Override
        public void onMotionEvent(int action, int pointerCount, int[] pointerIds, int[] positions, float[] pressures, int[] screenSize, MotionEvent motionEvent) {
            super.onMotionEvent(action, pointerCount, pointerIds, positions, pressures, screenSize, motionEvent);
            if (sdkCallback != null) {
                long timestamp = System.currentTimeMillis();
                // Passes the first two entries of screenSize as separate ints, with the time the
                // event was forwarded.
                sdkCallback.onTouch(action, pointerCount, pointerIds, positions, pressures, screenSize[0], screenSize[1], motionEvent, timestamp);
            }
        }

        @Override
        public void onMessageWithExtra(int type, String message, String extra) {
            if (sdkCallback != null) {
                // The order is swapped: extra comes first and message second.
                sdkCallback.onTransMsg(extra, message);
            }
        }
    };

    @Override
    public void onKeyChange(int mode, int value) {
        if (playSdkManager != null) {
            playSdkManager.sendKeyEvent(value, mode);
        }
    }

    @Override
    public void onTextChange(String text) {
        sendString(text);
    }


    /**
     * The visibility change is posted to the main looper because Android views may only be changed
     * on the UI thread. Hiding the input method runs right away on the calling thread. It does
     * nothing unless inputMode 1 obtained imm.
     */
    private void hideSoftKeyboard() {
        if (display != null && imm != null) {
            final View inputView = display.getInputView();
            if (inputView != null) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        inputView.setVisibility(View.GONE);
                    }
                });
            }
            imm.get().hideSoftInputFromWindow(display.getWindowToken(), 0);
        }
    }

    /**
     * Shows the input view and asks for the keyboard only if the view takes focus. Both steps run
     * on the main thread. The keyboard request is skipped when imm was never obtained.
     */
    private void showSoftKeyboard() {
        if (display != null) {
            final View inputView = display.getInputView();
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    inputView.setVisibility(View.VISIBLE);
                    if (inputView.requestFocus()) {
                        if (imm != null) {
                            imm.get().showSoftInput(inputView, InputMethodManager.SHOW_FORCED);
                        }
                    }
                }
            });
        }
    }

    public void volumeUp() {
        if (playSdkManager != null) {
            // Sends the same key code twice, with first argument 0 and then 1. The single-key
            // methods below pass -1.
            playSdkManager.sendKeyEvent(0, 115);
            playSdkManager.sendKeyEvent(1, 115);
        }
    }

    public void volumeDown() {
        if (playSdkManager != null) {
            playSdkManager.sendKeyEvent(0, 114);
            playSdkManager.sendKeyEvent(1, 114);
        }
    }

    public void volumeOn() {
        if (playSdkManager != null) {
            playSdkManager.setAudioPaused(true);
        }
    }

    public void volumeOff() {
        if (playSdkManager != null) {
            playSdkManager.setAudioPaused(false);
        }
    }

    public boolean isVolumeOn() {
        boolean isVolumeOn = true;
        if (playSdkManager != null) {
            // Returns true when there is no manager, for example after baseStop.
            isVolumeOn = playSdkManager.isAudioEnabled();
        }
        return isVolumeOn;
    }

    public void openCamera() {
        if (playSdkManager != null) {
            playSdkManager.resumeStats();
        }
    }

    public void openMic() {
        if (playSdkManager != null) {
            playSdkManager.clearFrameStats();
        }
    }

    public void back() {
        if (playSdkManager != null) {
            playSdkManager.sendKeyEvent(-1, 158);
        }
    }

    public void home() {
        if (playSdkManager != null) {
            playSdkManager.sendKeyEvent(-1, 172);
        }
    }

    public void menu() {
        if (playSdkManager != null) {
            playSdkManager.sendKeyEvent(-1, 139);
        }
    }

    public void sendString(String text) {
        if (playSdkManager != null) {
            playSdkManager.sendString(text);
        }
    }

    public String getVersion() {
        String version = null;
        if (playSdkManager != null) {
            version = playSdkManager.getVersion();
        }
        return version;
    }

    public void sendCopy(String text) {
        if (playSdkManager != null) {
            playSdkManager.sendCopy(text);
        }
    }

    /**
     * Always forwards the profile to the manager. While not connected it also saves it for replay
     * in onError. Example: (1080, 1920, 60, 4096) before connect is cached, then sent again and
     * cleared on the first frame.
     */
    public int setStreamProfile(int resolvingWight, int resolvingHeight, int fps, int bitRate) {
        int result = -1;
        if (!connected) {
            SmartLog.i(TAG, "setStreamProfile 连接未成功，视频设置延迟发送，width=" + resolvingWight + ",height=" + resolvingHeight + " ,fps=" + fps + " ,bitrate=" + bitRate);
            videoProfileCache = new int[]{resolvingWight, resolvingHeight, fps, bitRate};
        } else {
            videoProfileCache = new int[0];
        }
        if (playSdkManager != null) {
            result = playSdkManager.setStreamProfile(resolvingWight, resolvingHeight, fps, bitRate);
        }
        return result;
    }

    public int sendGps(float latitude, float longitude) {
        int result = -1;
        if (playSdkManager != null) {
            // While the GPS switch is off, the coordinate is stored for dispatchSensor and still
            // sent now. Only the latest pair is kept. Without a manager, -1 is returned and
            // nothing is stored.
            if (!gpsFlag) {
                coordinate = new float[]{latitude, longitude};
                SmartLog.i(TAG, "sendGps 云机GPS开关未打开，坐标:" + latitude + "," + longitude + "等候发送");
            }
            result = playSdkManager.sendLocationData(latitude, longitude, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, "");
        }
        return result;
    }

    public int sendSensor(int type, float x, float y, float z) {
        int result = -1;
        if (playSdkManager != null) {
            result = playSdkManager.writeSensorData(type, x, y, z);
        }
        return result;
    }

    public int sendTransMsg(String targetId, String msg) {
        // Returns -1 without a manager. Otherwise it passes 0 as the message type before the
        // message and target.
        return playSdkManager != null ? playSdkManager.sendTransparentMsg(0, msg, targetId) : -1;
    }

    /**
     * 答复控制权申请
     */
    @Override
    public void sendApplyCtrlAnswer(String userId, boolean isAccept, final CallBack callBack) {
        // An empty userId is rejected through callBack with no request sent. Other failures also
        // arrive through callBack.
        if (userId == null || "".equals(userId)) {
            callBack.error("用户ID不能为空");
            SmartLog.e(TAG, "applyUserId is null or empty");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            array.put(instanceNo);
            jsonObject.put("applyUserId", userId);
            // The answer names only this instance, in acceptList or in rejectList depending on
            // isAccept.
            if (isAccept) {
                jsonObject.put("acceptList", array);
            } else {
                jsonObject.put("rejectList", array);
            }
        } catch (Exception e) {
            callBack.error("参数序列化异常,参数异常，无法发起请求");
            e.printStackTrace();
            SmartLog.e(TAG, "参数序列化异常,参数异常，无法发起请求");
        }
        // The request is sent whenever the body holds at least one key.
        if (jsonObject.length() > 0) {
            HttpRequest.request(openApiHost + APPLY_CTRL_ANSWER_URL, accessKey, accessSecretKey, jsonObject.toString(), 15000, new HttpRequest.HttpCallback2() {
                @Override
                public void onResult(int responseCode, String result) {
                    if (responseCode == 0) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // optInt returns 0 when code is missing, so an HTTP-successful reply
                            // with no code field counts as success.
                            if (json.optInt("code") == 0) {
                                SmartLog.d(TAG, "sendApplyCtrlAnswer 请求成功");
                                callBack.success();
                            } else {
                                SmartLog.e(TAG, "sendApplyCtrlAnswer paas接口返回失败, code=" + json.getInt("code") + ",msg=" + json.optString("msg"));
                                callBack.error(json.optString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callBack.error("applyCtrlAnswer 解析失败");
                        }
                        SmartLog.e(TAG, "applyCtrlAnswer 请求成功");
                    } else {
                        SmartLog.e(TAG, "applyCtrlAnswer 请求失败");
                        callBack.error("applyCtrlAnswer 请求失败");
                    }
                }
            });
        } else {
            SmartLog.e(TAG, "参数序列化异常,无有效入参，无法发起请求");
        }
    }

    /**
     * 实例通信通道-申请控制
     */
    private void applyCtrl(List<String> list) {
        // Asks the server for control of the listed instances and sends at most the first 200. A
        // server-side refusal disconnects the caller with the server's code, while a failed
        // request is only logged.
        if (list == null || list.isEmpty()) {
            SmartLog.e(TAG, "applyCtrl 无有效入参，无法发起请求");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("instanceNos", new JSONArray(list.size() > 200 ? list.subList(0, 200) : list));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject.length() > 0) {
            HttpRequest.request(openApiHost + APPLY_CTRL_URL, accessKey, accessSecretKey, jsonObject.toString(), 15000, new HttpRequest.HttpCallback2() {
                @Override
                public void onResult(int responseCode, String result) {
                    if (responseCode == 0) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.optInt("code") == 0) {
                                SmartLog.d(TAG, "applyCtrl 请求成功");
                            } else {
                                SmartLog.e(TAG, "applyCtrl paas接口返回失败, code=" + json.getInt("code") + ",msg=" + json.optString("msg"));
                                // The server's refusal code is passed to onDisconnect. This line
                                // is reached only when sdkCallback is set.
                                sdkCallback.onDisconnect(json.getInt("code"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        SmartLog.e(TAG, "applyCtrl 请求失败");
                    }
                }
            });
        } else {
            SmartLog.e(TAG, "applyCtrl 参数序列化异常");
        }
    }

    public void pause() {
        // Ignored until init has succeeded or after baseStop has dropped the manager.
        if (intSuccess && playSdkManager != null) {
            playSdkManager.pause();
        }
    }

    public void resume() {
        if (intSuccess && playSdkManager != null) {
            playSdkManager.resume();
        }
    }

    /**
     * Reads each setting from config with a type check. A hard failure reports 60501001 through
     * onInitFail and onInitFail on the callback, then returns before intSuccess is set. A soft
     * failure only records its message through onInitFail and continues. sdkCallback is read first
     * so later errors can be delivered.
     */
    protected void baseInit(String sdkTypeName, HashMap config) {
        initErrorMsg = null;

        // sdk接口回调监听
        if (config != null && config.containsKey("sdkCallback")) {
            // A wrong type is a soft failure, so later hard failures then have no callback to
            // report to.
            if (config.get("sdkCallback") instanceof SdkCallback) {
                sdkCallback = (SdkCallback) config.get("sdkCallback");
            } else {
                onInitFail("参数sdkCallback的类型不是YsSdkCallback.");
            }
        }

        // sdk流级选择回调
        if (config != null && config.containsKey("sdkStreamLevel")) {
            if (config.get("sdkStreamLevel") instanceof String) {
                sdkStreamLevel = (String) config.get("sdkStreamLevel");
            }
        }

        // 用户id必填
        uid = null;
        if (config != null && config.containsKey("uid")) {
            if (config.get("uid") instanceof String) {
                uid = (String) config.get("uid");
            } else {
                onInitFail("参数uid的类型不是String");
                if (sdkCallback != null) {
                    sdkCallback.onInitFail(60501001, "参数uid的类型不是String");
                }
                return;
            }
        }
        // uid is required: it must be non-empty and at most 64 characters.
        if (TextUtils.isEmpty(uid)) {
            onInitFail("参数uid的值为空");
            if (sdkCallback != null) {
                sdkCallback.onInitFail(60501001, "参数uid的值为空");
            }
            return;
        } else if (!TextUtils.isEmpty(uid) && uid.length() > 64) {
            onInitFail("参数uid的值长度大于64");
            if (sdkCallback != null) {
                sdkCallback.onInitFail(60501001, "参数uid的值长度大于64");
            }
            return;
        }
        AppHelper.checkUidInJson(uid, true);

        // The game type needs onlineDuration of at least 1 and appNo above 0. A missing key keeps
        // the field's earlier value, so zero defaults fail here.
        if (CALL_TYPE_CLOUD_GAME.equals(sdkTypeName)) {
            playMode = 1;
            if (config != null && config.containsKey("onlineDuration")) {
                if (config.get("onlineDuration") instanceof Integer) {
                    onlineDuration = (int) config.get("onlineDuration");
                } else {
                    onInitFail("参数onlineDuration的类型不是int");
                    if (sdkCallback != null) {
                        sdkCallback.onInitFail(60501001, "参数onlineDuration的类型不是int");
                    }
                    return;
                }
            }
            if (onlineDuration < 1) {
                onInitFail("参数onlineDuration的值小于等于0");
                if (sdkCallback != null) {
                    sdkCallback.onInitFail(60501001, "参数onlineDuration的值小于等于0");
                }
                return;
            }

            if (config != null && config.containsKey("appNo")) {
                if (config.get("appNo") instanceof Integer) {
                    appNo = (int) config.get("appNo");
                } else {
                    onInitFail("参数appNo的类型不是int");
                    if (sdkCallback != null) {
                        sdkCallback.onInitFail(60501001, "参数appNo的类型不是int");
                    }
                    return;
                }
            }
            if (appNo <= 0) {
                onInitFail("参数appNo的值小于等于0");
                if (sdkCallback != null) {
                    sdkCallback.onInitFail(60501001, "参数appNo的值小于等于0");
                }
                return;
            }
        }

        // width, height, bitrate and fps are all required. A missing key, a wrong type or a
        // negative value stops init. Example: width -5 resets width to 720 and still returns with
        // 60501001.
        String errorMsg = null;
        if (config != null && config.containsKey("width")) {
            if (config.get("width") instanceof Integer) {
                width = (int) config.get("width");
                if (width < 0) {
                    errorMsg = "参数width的值" + width + "小于0";
                    width = 720;
                }
            } else {
                errorMsg = "参数width的类型不是int";
            }
        } else {
            errorMsg = "参数width的值为null";
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            onInitFail(errorMsg);
            if (sdkCallback != null) {
                sdkCallback.onInitFail(60501001, errorMsg);
            }
            return;
        }

        if (config != null && config.containsKey("height")) {
            if (config.get("height") instanceof Integer) {
                height = (int) config.get("height");
                if (height < 0) {
                    errorMsg = "参数height的值" + height + "小于0";
                    height = 1280;
                }
            } else {
                errorMsg = "参数height的类型不是int";
            }
        } else {
            errorMsg = "参数height的值为null";
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            onInitFail(errorMsg);
            if (sdkCallback != null) {
                sdkCallback.onInitFail(60501001, errorMsg);
            }
            return;
        }

        if (config != null && config.containsKey("bitrate")) {
            if (config.get("bitrate") instanceof Integer) {
                bitrate = (int) config.get("bitrate");
                if (bitrate < 0) {
                    errorMsg = "参数bitrate的值" + bitrate + "小于0";
                    bitrate = 4096;
                }
            } else {
                errorMsg = "参数bitrate的类型不是int";
            }
        } else {
            errorMsg = "参数bitrate的值为null";
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            onInitFail(errorMsg);
            if (sdkCallback != null) {
                sdkCallback.onInitFail(60501001, errorMsg);
            }
            return;
        }

        if (config != null && config.containsKey("fps")) {
            if (config.get("fps") instanceof Integer) {
                fps = (int) config.get("fps");
                if (fps < 0) {
                    errorMsg = "参数fps的值" + fps + "小于0";
                    fps = 30;
                }
                // Values above 120 are rejected the same way as negatives, and fps is reset to 30.
                if (fps > 120) {
                    errorMsg = "参数fps的值" + fps + "大于120";
                    fps = 30;
                }
            } else {
                errorMsg = "参数fps的类型不是int";
            }
        } else {
            errorMsg = "参数fps值为null";
        }
        // Unlike the checks above, an fps error stops init only when a callback is set and does
        // not go through onInitFail.
        if (!TextUtils.isEmpty(errorMsg) && sdkCallback != null) {
            if (sdkCallback != null) {
                sdkCallback.onInitFail(60501001, errorMsg);
            }
            return;
        }

        // The view is required. A missing key or a null value fails the same way as a wrong type.
        display = null;
        if (config != null && config.containsKey("sdkView")) {
            if (config.get("sdkView") instanceof SdkView) {
                display = (SdkView) config.get("sdkView");
            } else {
                onInitFail("参数sdkView的类型不是SdkView");
                if (sdkCallback != null) {
                    sdkCallback.onInitFail(60501001, "参数sdkView的类型不是SdkView");
                }
                return;
            }
        }
        if (display == null) {
            onInitFail("参数sdkView的值为null");
            if (sdkCallback != null) {
                sdkCallback.onInitFail(60501001, "参数sdkView的值为null");
            }
            return;
        }

        if (config != null && config.containsKey("inputMode")) {
            if (config.get("inputMode") instanceof Integer) {
                inputMode = (int) config.get("inputMode");
                // Input mode 1 needs the input method service and makes this object the view's
                // text listener. baseStop removes that listener.
                if (inputMode == 1) {
                    if (imm == null) {
                        imm = new WeakReference<InputMethodManager>((InputMethodManager) context.get().getSystemService(Context.INPUT_METHOD_SERVICE));
                    }
                    display.setEditTextChangeListener(this);
                }
            }
        }

        // 实例id，非必填
        if (config != null && config.containsKey("instanceNo")) {
            if (config.get("instanceNo") instanceof String) {
                // An empty instanceNo is accepted and recorded only as a soft failure.
                instanceNo = (String) config.get("instanceNo");
                if (TextUtils.isEmpty(instanceNo)) {
                    onInitFail("参数instanceNo的值为null");
                }
            } else {
                onInitFail("参数instanceNo的类型不是String");
            }
        }

        // 实例组id，非必填
        if (config != null && config.containsKey("instanceGroupNo")) {
            if (config.get("instanceGroupNo") instanceof Integer) {
                instanceGroupNo = (int) config.get("instanceGroupNo");
                if (instanceGroupNo < 0) {
                    onInitFail("参数instanceGroupNo的值" + instanceGroupNo + "小于0");
                }
            } else {
                onInitFail("参数instanceGroupNo的类型不是int");
            }
        }

        // 新session参数，默认false
        if (config != null && config.containsKey("newSession")) {
            if (config.get("newSession") instanceof Boolean) {
                newSession = (Boolean) config.get("newSession");
            } else {
                onInitFail("参数useSWDecode的类型不是boolean");
            }
        }
        if (config != null && config.containsKey("apiLevel")) {
            if (config.get("apiLevel") instanceof Integer) {
                apiLevel = (int) config.get("apiLevel");
                // Non-positive values become 2, not the field default of 3.
                if (apiLevel <= 0) {
                    onInitFail("参数apiLevel的值" + apiLevel + "小于等于0");
                    apiLevel = 2;
                }
            } else {
                onInitFail("参数apiLevel的类型不是int");
            }
        }

        if (config != null && config.containsKey("businessType")) {
            if (config.get("businessType") instanceof Integer) {
                businessType = (int) config.get("businessType");
                if (businessType < 0) {
                    onInitFail("参数businessType的值" + businessType + "小于0");
                    businessType = 0;
                }
            } else {
                onInitFail("参数businessType的类型不是int");
            }
        }

        if (config != null && config.containsKey("useSSL")) {
            if (config.get("useSSL") instanceof Boolean) {
                useSSL = (boolean) config.get("useSSL");
            } else {
                onInitFail("参数useSSL的类型不是boolean");
            }
        }
        // 设置是否使用软解
        if (config != null && config.containsKey("useSWDecode")) {
            if (config.get("useSWDecode") instanceof Boolean) {
                useSWDecode = (boolean) config.get("useSWDecode");
            } else {
                onInitFail("参数useSWDecode的类型不是boolean");
            }
        }

        // 设置视频获取异常超时时间
        if (config != null && config.containsKey("noVideoDataTimeout")) {
            if (config.get("noVideoDataTimeout") instanceof Integer) {
                // A negative timeout is rejected and the previous value is kept.
                if ((int) config.get("noVideoDataTimeout") < 0) {
                    onInitFail("参数noVideoDataTimeout的值小于0");
                } else {
                    noVideoDataTimeout = (int) config.get("noVideoDataTimeout");
                }
            } else {
                onInitFail("参数noVideoDataTimeout的类型不是int");
            }
        }

        // 游戏画面旋转
        if (config != null && config.containsKey("gameScreenRotate")) {
            if (config.get("gameScreenRotate") instanceof Boolean) {
                gameScreenRotate = (boolean) config.get("gameScreenRotate");
            } else {
                onInitFail("参数gameScreenRotate的类型不是boolean");
            }
        }

        // 设备自动使用软解当硬解失败
        if (config != null && config.containsKey("autoSwitchDecodeMode")) {
            if (config.get("autoSwitchDecodeMode") instanceof Boolean) {
                autoSwitchDecodeMode = (boolean) config.get("autoSwitchDecodeMode");
            } else {
                onInitFail("参数autoSwitchDecodeMode的类型不是boolean");
            }
        }

        // 竖屏操作
        if (config != null && config.containsKey("forcePortrait")) {
            if (config.get("forcePortrait") instanceof Boolean) {
                forcePortrait = (boolean) config.get("forcePortrait");
            } else {
                onInitFail("参数forcePortrait的类型不是boolean.");
            }
        }

        // 默认旋转
        if (config != null && config.containsKey("defaultRotation")) {
            if (config.get("defaultRotation") instanceof Boolean) {
                // The Boolean is stored as 1 for true and 0 for false.
                defaultRotation = (boolean) config.get("defaultRotation") ? 1 : 0;
            } else {
                onInitFail("参数defaultRotation的类型不是boolean");
            }
        }

        // SDK自行采集视频开关
        if (config != null && config.containsKey("useSdkCollectVideo")) {
            if (config.get("useSdkCollectVideo") instanceof Boolean) {
                useSdkCollectVideo = (boolean) config.get("useSdkCollectVideo");
            } else {
                onInitFail("参数useSdkCollectVideo的类型不是boolean");
            }
        }

        // SDK自行采集音频开关
        if (config != null && config.containsKey("useSdkCollectAudio")) {
            if (config.get("useSdkCollectAudio") instanceof Boolean) {
                useSdkCollectAudio = (boolean) config.get("useSdkCollectAudio");
            } else {
                onInitFail("参数useSdkCollectAudio的类型不是boolean");
            }
        }

        // 日志来源设置
        if (config != null && config.containsKey("logSource")) {
            if (config.get("logSource") instanceof String) {
                logSource = (String) config.get("logSource");
                // Empty or over-long values are recorded as failures and cleared, so setLogPath is
                // skipped.
                if (TextUtils.isEmpty(logSource)) {
                    onInitFail("参数logSource的类型为空");
                    logSource = null;
                } else if (logSource.length() > 64) {
                    onInitFail("参数logSource的长度大于64");
                    logSource = null;
                }
            } else {
                onInitFail("参数logSource的类型不是String");
            }
        }

        // 根据服务器参数,自动调控画质与码率，默认false
        if (config != null && config.containsKey("autoControlQuality")) {
            if (config.get("autoControlQuality") instanceof Boolean) {
                autoControlQuality = (boolean) config.get("autoControlQuality");
                if (autoControlQuality) {
                    // VideoLevelParser.parse returns either an error String or an EncodeConfig
                    // array. Anything else counts as a parse failure, and all failures here are
                    // soft.
                    Object object = VideoLevelParser.parse(config);
                    if (object instanceof String) {
                        errorMsg = (String) object;
                    } else if (object instanceof PlayInfo2.EncodeConfig[]) {
                        videoLevels = (PlayInfo2.EncodeConfig[]) object;
                        errorMsg = null;
                    } else {
                        errorMsg = "解析videoLevels失败";
                    }
                    if (!TextUtils.isEmpty(errorMsg)) {
                        onInitFail(errorMsg);
                    }
                }
            } else {
                onInitFail("参数autoControlQuality的类型不是boolean");
            }
        }

        // 前台无操作超时断连时长
        if (config != null && config.containsKey("foregroundTimeOut")) {
            if (config.get("foregroundTimeOut") instanceof Integer) {
                foregroundTimeOut = (int) config.get("foregroundTimeOut");
                if (foregroundTimeOut < 0) {
                    onInitFail("参数foregroundTimeOut的值" + foregroundTimeOut + "小于0");
                    foregroundTimeOut = 0;
                }
            } else {
                onInitFail("参数foregroundTimeOut的类型不是int");
            }
        }

        // 后台无操作超时断连时长
        if (config != null && config.containsKey("backgroundTimeOut")) {
            if (config.get("backgroundTimeOut") instanceof Integer) {
                backgroundTimeOut = (int) config.get("backgroundTimeOut");
                if (backgroundTimeOut < 0) {
                    onInitFail("参数backgroundTimeOut的值" + backgroundTimeOut + "小于0");
                    backgroundTimeOut = 0;
                }
            } else {
                onInitFail("参数backgroundTimeOut的类型不是int");
            }
        }

        // 强制指定编解码器
        if (config != null && config.containsKey("forceEncodeType")) {
            if (config.get("forceEncodeType") instanceof Integer) {
                forceEncodeType = (int) config.get("forceEncodeType");
            } else {
                onInitFail("参数forceEncodeType的类型不是int");
            }
        }

        // 协议模式
        if (config != null && config.containsKey("protocolMode")) {
            if (config.get("protocolMode") instanceof Integer) {
                protocolMode = (int) config.get("protocolMode");
            } else {
                onInitFail("参数protocolMode的类型不是int");
            }
        }

        if (config != null && config.containsKey("openApiHost")) {
            if (config.get("openApiHost") instanceof String) {
                openApiHost = (String) config.get("openApiHost");
                // An empty host falls back to the built-in host.
                if (TextUtils.isEmpty(openApiHost)) {
                    onInitFail("参数openApiHost的值为空");
                    openApiHost = OPEN_API_HOST;
                }
                // A plain-http host turns SSL off only when the caller did not set useSSL. It also
                // writes the choice back into the caller's map.
                if (!config.containsKey("useSSL") && openApiHost.startsWith("http://")) {
                    config.put("useSSL", Boolean.FALSE);
                    useSSL = false;
                }
            } else {
                onInitFail("参数openApiHost的类型不是String");
            }
        }

        if (config != null && config.containsKey("connectUrl")) {
            if (config.get("connectUrl") instanceof String) {
                connectUrl = (String) config.get("connectUrl");
                if (TextUtils.isEmpty(connectUrl)) {
                    onInitFail("参数connectUrl的值为空");
                    connectUrl = GAME_CONNECT_URL;
                }
            } else {
                onInitFail("参数connectUrl的类型不是String");
            }
        }

        if (config != null && config.containsKey("checkYuvCut")) {
            if (config.get("checkYuvCut") instanceof Boolean) {
                checkYuvCut = (boolean) config.get("checkYuvCut");
            } else {
                onInitFail("参数checkYuvCut的类型不是boolean");
            }
        }
        // Cleared on each init so a previous packageName is not reused.
        mPckName = null;
        if (config != null && config.containsKey("packageName")) {
            if (config.get("packageName") instanceof String) {
                mPckName = (String) config.get("packageName");
                if (TextUtils.isEmpty(mPckName)) {
                    onInitFail("参数packageName值为空");
                }
            } else {
                onInitFail("参数packageName的类型不是String");
            }
        }
        if (config != null && config.containsKey("sdkHandleNotSupportVideo")) {
            if (config.get("sdkHandleNotSupportVideo") instanceof Boolean) {
                sdkHandleNotSupportVideo = (boolean) config.get("sdkHandleNotSupportVideo");
            } else {
                onInitFail("参数sdkHandleNotSupportVideo的类型不是boolean");
            }
        }
        clientIP = null;
        if (config != null && config.containsKey("clientIP")) {
            if (config.get("clientIP") instanceof String) {
                clientIP = (String) config.get("clientIP");
                // An invalid IP is recorded as a soft failure and discarded.
                if (!TicketUtils.isValidIp(clientIP)) {
                    onInitFail("参数clientIP的值" + clientIP + "无效");
                    clientIP = null;
                }
            } else {
                onInitFail("参数clientIP的类型不是String");
            }
        }

        if (config != null && config.containsKey("isAudioPlay")) {
            if (config.get("isAudioPlay") instanceof Boolean) {
                isAudioPlay = (boolean) config.get("isAudioPlay");
            } else {
                onInitFail("参数isAudioPlay的类型不是boolean");
            }
        }

        if (config != null && config.containsKey("autoTcp")) {
            if (config.get("autoTcp") instanceof Boolean) {
                autoTcp = (boolean) config.get("autoTcp");
            } else {
                onInitFail("参数autoTcp的类型不是oolean");
            }
        }

        if (config != null && config.containsKey("evaData")) {
            if (config.get("evaData") instanceof Boolean) {
                evaData = (boolean) config.get("evaData");
            } else {
                onInitFail("参数evaData的类型不是Boolean");
            }
        }
        if (config != null && config.containsKey("notScreenRotation")) {
            if (config.get("notScreenRotation") instanceof Boolean) {
                notScreenRotation = (boolean) config.get("notScreenRotation");
            } else {
                onInitFail("参数notScreenRotation的类型不是Boolean");
            }
        }

        Log.w(TAG, "init success.");
        // Reached only after every hard check has passed. Soft failures remain in initErrorMsg.
        intSuccess = true;
        if (sdkCallback != null) {
            sdkCallback.onInitSuccess();
        }
    }

    /**
     * Checks both keys, stores them with the call type, builds a client ticket and starts the
     * first connect attempt with a reset counter. Without a successful init nothing is sent.
     */
    protected void baseStart(final String sdkTypeName, String accessKey, String accessSecretKey) {
        String errorMsg;
        // Cleared so stream profiles are cached until this session's first frame.
        connected = false;
        if (TextUtils.isEmpty(accessKey)) {
            Log.e(TAG, "accessKey为空");
            if (sdkCallback != null) {
                sdkCallback.onConnectFail(60501001, "accessKey为空");
            }
            LogHelper.logWithLevel(60501001, "accessKey为空");
            return;
        } else if (TextUtils.isEmpty(accessSecretKey)) {
            Log.e(TAG, "accessSecretKey为空");
            if (sdkCallback != null) {
                sdkCallback.onConnectFail(60501001, "accessSecretKey为空");
            }
            LogHelper.logWithLevel(60501001, "accessSecretKey为空");
            return;
        }

        this.accessKey = accessKey;
        this.accessSecretKey = accessSecretKey;
        this.callType = sdkTypeName;

        // When init has not succeeded, getClientTicket already reports 60502001, and the else
        // branch below reports it a second time.
        clientTicket = getClientTicket(sdkTypeName);

        SessionInfo.noopStringA(accessKey);
        SessionInfo.noopStringB(accessSecretKey);

        if (intSuccess) {
            connectInstanceNum = 0;
            connectInstance(sdkTypeName, null);
        } else {
            errorMsg = "sdk未初始化";
            Log.e(TAG, errorMsg);
            if (sdkCallback != null) {
                sdkCallback.onConnectFail(60502001, errorMsg);
            }
            LogHelper.logWithLevel(60502001, errorMsg);
        }
    }

    /**
     * Tears down under the shared lock. It stops and drops the manager, clears queued UI posts,
     * the input method reference, context and view, reports end-of-play statistics, and notifies
     * and drops the callback. Afterwards this object has no manager, so restarting needs a new
     * instance.
     */
    protected void baseStop() {
        synchronized (lock) {
            connected = false;
            if (playSdkManager != null) {
                playSdkManager.stop();
                // The level is set back to 3 on the stopped manager before the reference is
                // dropped.
                playSdkManager.setLevel(3);
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (imm != null) {
                imm.clear();
                imm = null;
            }
            videoLevels = null;
            playSdkManager = null;
            if (context != null) {
                context.clear();
                context = null;
            }
            if (inputMode == 1) {
                if (display != null) {
                    display.setEditTextChangeListener(null);
                }
            }
            display = null;

            // 记录播放结束时间点，未收到首帧时上报错误
            if (isStartPlay) {
                SessionInfo.setCostTime(System.currentTimeMillis());
                if (receiveFirstFrame) {
                    LogHelper.reportStat("END_PLAY");
                } else if (SessionInfo.getErrorCode() <= 0) {
                    LogHelper.logErrorLevel(60504006, PlaySdkManager2.isSupported() ? 1 : 2);
                }
                isStartPlay = false;
            }
            receiveFirstFrame = false;

            // The callback is notified before being dropped, so stop events from the player after
            // this are not delivered.
            if (sdkCallback != null) {
                sdkCallback.onStop();
                sdkCallback = null;
            }
        }
    }

    /**
     * Returns null, and reports 60502001, when init has not succeeded. For the phone type, appNo
     * is overwritten with -1 before the ticket is built, and the ticket also becomes the session
     * trace id.
     */
    protected String getClientTicket(String sdkTypeName) {
        String clientTicket = null;
        if (!intSuccess) {
            Log.e(TAG, "必须先调用init初始化");
            if (sdkCallback != null) {
                sdkCallback.onConnectFail(60502001, "必须先调用init初始化");
            }
            LogHelper.logWithLevel(60502001, "必须先调用init初始化");
        } else {
            if (CALL_TYPE_CLOUD_PHONE.equals(sdkTypeName)) {
                appNo = -1;
            }
            clientTicket = TicketUtils.createTicket(appNo);
            SessionInfo.setTraceId(clientTicket);
            SessionInfo.setQuality(appNo);
        }
        return clientTicket;
    }

    public void setRotation(int rotation, int sdp) {
        if (playSdkManager != null) {
            playSdkManager.setRotation(rotation, sdp);
        }
    }

    public int enableSendCommand(boolean enabled) {
        int code = -1;
        if (playSdkManager != null) {
            code = playSdkManager.setStreamRequest(enabled);
        }
        return code;
    }

    public boolean isEnableSendCommand() {
        boolean enabled = true;
        if (playSdkManager != null) {
            enabled = playSdkManager.isConnected();
        }
        return enabled;
    }

    public String getInstanceNo() {
        String instanceNo = null;
        if (playSdkManager != null) {
            instanceNo = playSdkManager.getContent();
        }
        return instanceNo;
    }

    public int getBottomBarVisibility() {
        int code = View.GONE;
        if (display != null) {
            code = display.getBottomBarVisibility();
        }
        return code;
    }

    public void setBottomBarVisibility(int visibility) {
        if (display != null) {
            // The view returns its new width and height, and these are sent with the stored fps
            // and bitrate. Going through setStreamProfile means the values are cached when not
            // connected.
            int[] size = display.setBottomBarVisibility(visibility);
            Log.d(TAG, "setBottomBarVisibility width=" + size[0] + ", height=" + size[1]);
            int width = size[0];
            int height = size[1];
            Log.d(TAG, "setBottomBarVisibility setStreamProfile width=" + width + ", height=" + height + ", fps=" + fps + ", bitrate=" + bitrate);
            setStreamProfile(width, height, fps, bitrate);
        }
    }

    /**
     * Static setup run before any instance. It sets the log upload host, the isReport default and
     * the H265 auto-check flag, clears the SDK and business type, records the app label with its
     * package name, then passes the map on to PlaySdkManager2.preLoad.
     */
    public static void preLoad(Application application, HashMap map) {
        if (map != null && map.containsKey("logUploadHost")) {
            String host = (String) map.get("logUploadHost");
            if (host != null && !host.isEmpty()) {
                SessionInfo.setLogUploadHost((String) map.get("logUploadHost"));
            }
        }
        LogHelper.initUpload(SessionInfo.getLogUploadHost());
        // Writes isReport = true into the caller's map when the key is absent.
        if (map != null && !map.containsKey("isReport")) {
            map.put("isReport", Boolean.TRUE);
        }
        // The auto-check is on only when autoCheckH265 is present and holds a Boolean true.
        // Anything else gives false.
        H265Checker.setAutoCheck(map != null && map.containsKey("autoCheckH265")
                && map.get("autoCheckH265") instanceof Boolean ? ((Boolean) map.get("autoCheckH265")).booleanValue()
                : false);
        LogHelper.setSdkType(null);
        CollectReq.getInstance().setBusinessType(null);
        if (application != null) {
            try {
                ApplicationInfo applicationInfo = application.getApplicationInfo();
                if (applicationInfo != null) {
                    CharSequence applicationLabel = application.getPackageManager().getApplicationLabel(applicationInfo);
                    // Stored as the label followed by the package name in parentheses. Any
                    // exception from the package manager is caught and only printed.
                    CollectReq.getInstance().getData().setAppName(applicationLabel + "(" + application.getPackageName() + ")");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        PlaySdkManager2.preLoad(application, map);
    }

    /**
     * Sets the log and collection type outside the lock, then validates the config under the lock
     * shared with baseStop.
     */
    public void initGame(HashMap<String, Object> map) {
        LogHelper.setSdkType("CLOUD_APP");
        CollectReq.getInstance().setBusinessType(CollectReq.BusinessType.CLOUD_GAME);
        synchronized (lock) {
            baseInit(CALL_TYPE_CLOUD_GAME, map);
        }
    }

    /**
     * Phone variant of initGame, which skips the game-only onlineDuration and appNo checks.
     */
    public void initPhone(HashMap map) {
        LogHelper.setSdkType("CLOUD_PHONE");
        CollectReq.getInstance().setBusinessType(CollectReq.BusinessType.CLOUD_PHONE);
        synchronized (lock) {
            baseInit(CALL_TYPE_CLOUD_PHONE, map);
        }
    }

    public void reconnect() {
        if (playSdkManager != null) {
            playSdkManager.reconnect();
        }
    }

    public void startGame(String accessKey, String accessSecretKey) {
        baseStart(CALL_TYPE_CLOUD_GAME, accessKey, accessSecretKey);
    }

    public void startPhone(String accessKey, String accessSecretKey) {
        baseStart(CALL_TYPE_CLOUD_PHONE, accessKey, accessSecretKey);
    }

    /**
     * stopGame and stopPhone both run the same baseStop teardown.
     */
    public void stopGame() {
        baseStop();
    }

    public void stopPhone() {
        baseStop();
    }
}
