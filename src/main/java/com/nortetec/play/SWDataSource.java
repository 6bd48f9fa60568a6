/*
 * Bridges a native streaming core to Java. Requests for login, play settings, video levels, input,
 * sensors, clipboard and transparent messages go into native methods while holding lock. Native
 * events come back through postEventFromNative and are posted to EventHandler on a private
 * HandlerThread. EventHandler updates play state and statistics and forwards the events to the
 * SWDataSourceListener, while WebRTC client creation runs on the main looper through MainHandler.
 * nativeOnVideoStreamChanged and nativeOnAudioStreamChanged turn native stream parameters into
 * decoder formats. stop() tears down both handlers, the idle timers and the handler thread;
 * release() drops the listener and the static network checker shared by all instances.
 */
package com.nortetec.play;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;

import com.baidu.armvm.av.IAVcallback;
import com.baidu.armvm.log.BLog;
import com.baidu.armvm.log.SWLog;
import com.baidu.armvm.mciwebrtc.AndroidVideoDecoder;
import com.baidu.armvm.tracking.TrackingUtils;
import com.baidu.armvm.util.HandlerUtils;
import com.baidu.armvm.videodecoder.AVideoDecoder;
import com.baidu.armvm.videodecoder.TcpVideoDecoder;
import com.nortetec.base.SWDataSourceListener;
import com.nortetec.base.SWPlayInfo;
import com.nortetec.base.av.HandlerAV;
import com.nortetec.base.bean.SelectPlayInfo;
import com.nortetec.base.bean.TouchBean;
import com.nortetec.base.uplog.LogBean;
import com.nortetec.base.uplog.StatisticsHelper;
import com.nortetec.base.uplog.UploadUtils;
import com.nortetec.base.util.CommonUtils;
import com.nortetec.base.util.ControlLineUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/** 负责接收底层数据 */
public class SWDataSource extends DataSource implements SWKeyEvent {
    private static final String TAG = "SWDataSourcer-j";
    /**
     * Tick length in milliseconds for both idle countdown timers; the ticks only log.
     */
    private static final long COUNT_DOWN_INTERVAL = 1000;
    /**
     * Message codes for mTimeOutHandler: CREATE builds the timers on the handler thread, RESET
     * restarts one timer and cancels the other.
     */
    private static final int CREATE_NO_OPS_TIMEOUT = 0;
    private static final int RESET_NO_OPS_TIMEOUT = 1;
    /**
     * MIME type given to the audio Format built in nativeOnAudioStreamChanged.
     */
    private static final String MIMETYPE_AUDIO_AAC = "audio/mp4a-latm";


    /**
     * Divisor for PLAY_ONOUTPUTBRIGHT: brightness arrives as an integer in arg1, so 500000 becomes
     * 0.5f.
     */
    private static final float BASE_ONOUTPUTBRIGHT = 1000000.0f;
    /**
     * Sampling rates in the order of the AAC sampling-frequency index. The position of the
     * matching rate is the index written into the AudioSpecificConfig, e.g. 44100 sits at index 4
     * and 48000 at index 3.
     */
    private static final int[] SAMPLING_FREQ = {
            96000,
            88200,
            64000,
            48000,
            44100,
            32000,
            24000,
            22050,
            16000,
            12000,
            11025,
            8000
    };

    /**
     * HEVC NAL unit types (VPS and SPS) that nativeOnVideoStreamChanged looks for in byte 4 of the
     * two parameter-set buffers to tell an H.265 stream from H.264.
     */
    private static final byte H265_VPS_TAG = 32;
    private static final byte H265_SPS_TAG = 33;

    /**
     * Scan codes that requestBack, requestHome and requestMenu pass to sendKeyEvent.
     */
    private static final int KEY_BACK = 158;
    private static final int KEY_HOME = 172;
    private static final int KEY_MENU = 139;

    /**
     * Action codes the native touch call expects, mapped from MotionEvent actions in onTouchEvent;
     * ROLLER carries mouse-wheel scrolling.
     */
    private static final int SW_ACTION_DOWN = 0;
    private static final int SW_ACTION_UP = 1;
    private static final int SW_ACTION_MOVE = 2;
    private static final int SW_ACTION_ROLLER = 4;

    /**
     * Event codes arriving in the what argument of postEventFromNative and dispatched by
     * EventHandler. The reconnecting, connected, disconnected and kicked-out codes are first
     * passed through netCheckSetParams.
     */
    private static final int PLAY_ONRECONNECTING = 199;
    private static final int PLAY_ONCONNECTED = 200;
    private static final int PLAY_ONDISCONNECTED = 201;
    private static final int PLAY_ONSCREENROTATION = 202;
    private static final int PLAY_ONSENSORINPUT = 203;
    private static final int PLAY_ONINFO = 204;
    private static final int PLAY_ONCONTROLUSERCOUNT = 205;
    private static final int PLAY_ONCONTROLQUERYAUTH_REQ = 206;
    private static final int PLAY_ONCONTROLAUTHCHANGE = 207;
    private static final int PLAY_ONCONTROLTIME = 208;
    private static final int PLAY_ONCOPYTOREMOTE_RES = 209;
    private static final int PLAY_ONCONTROLVIDEO_RES = 210;
    private static final int PLAY_ONSCREEN_SHARED_RES = 211;
    private static final int PLAY_ONTRANSPARENTMSG_REQ = 231;
    private static final int PLAY_ONTRANSPARENTMSG_RES = 232;
    private static final int PLAY_ONOUTPUTSTRING = 233;
    private static final int PLAY_ONOUTPUTBRIGHT = 234;
    private static final int PLAY_ONOUTPUTCLIPER = 235;
    private static final int PLAY_ONOUTPUTCURSOR = 236;
    private static final int PLAY_ONOUT_FILE_URL = 240;
    private static final int PLAY_ONOUT_GAME_VIDEOFILE_URL = 241;
    private static final int PLAY_ONSENSORINPUT_ON = 245;
    private static final int PLAY_ONSENSORINPUT_OFF = 246;
    private static final int PLAY_ONKEYBOARDTYPE = 247;
    private static final int PLAY_CLOUD_NOTIFY = 248;
    private static final int PLAY_ONSDKINFO_RES = 249;
    private static final int PLAY_CLOUDAPP_STATE = 250;
    private static final int PLAY_CLOUD_PHONE_EVENT = 251;
    /**
     * Posted by nativeOnVideoStreamChanged with width in arg1 and height in arg2, so
     * onVideoSizeChanged reaches the listener on the handler thread.
     */
    private static final int PLAY_RESOLUTION_CHANGED = 999;
    private static final int PLAY_KICKED_OUT = 2011;

    /*************************** webrtc new query message  *************************************************************************************/
    private static final int PLAY_ONWSSHAKE_SUCCESSED = 252;
    /**
     * Gateway and P2P notifications carry a sub-state in arg1, which is matched against the
     * WEBRTC_P2P_STATE_ and GATEWAY_STATE_ constants below.
     */
    private static final int PLAY_ONGATEWAY_NOTIFY = 253;
    private static final int PLAY_ONP2P_NOTIFY = 254;
    private static final int PLAY_TCP_CONNECTED = 255;
    private static final int PLAY_VIDEO_QUALITY_CHANGED = 256;
    private static final int PLAY_NAV_BAR_STATE = 257;
    private static final int PLAY_REMOTE_KEYBOARD_RES = 258;
    // send透传加密握手
    private static final int PLAY_ONTRANSPARENT_ENCODE_SHAKE_REQ = 259;
    /**
     * Encode-shake events: both the remote request and the remote response carry a comma-separated
     * list of encryption types in msg.obj, which handleCommonEncode intersects with the local
     * list.
     */
    private static final int PLAY_ONTRANSPARENT_ENCODE_SHAKE_RES = 260;
    private static final int PLAY_ONTRANSPARENT_ENCODED_MSG_REQ = 261;
    private static final int PLAY_CONTROL_SENSOR_PLAY_RES = 262;
    //  收到sensor控制权限请求状态
    private static final int PLAY_CONTROL_SENSOR_PERMISSION_NOTIFY = 263;
    // webrtc http state
    private static final int WEBRTC_P2P_STATE_SHAKE_OFFER_RES = 4;
    /**
     * Sub-states read from arg1 of PLAY_ONP2P_NOTIFY (offer answer and candidate) and of
     * PLAY_ONGATEWAY_NOTIFY (screen response and WebRTC up); any other sub-state is ignored.
     */
    private static final int WEBRTC_P2P_STATE_SHAKE_ON_CANDIDATE = 7;
    private static final int GATEWAY_STATE_REQUEST_SCREEN_RES_EVENT = 6;
    private static final int GATEWAY_STATE_ANSWER_RES_ACK = 8;
    private static final int GATEWAY_STATE_WEBRTC_UP = 13;

    /**
     * Local message codes. The first goes to MainHandler so the WebRTC client is created on the
     * main thread; the other two are handled by EventHandler on the worker thread.
     */
    protected static final int MAIN_HANDLER_CREATE_WEBRTC_CLIENT = 10001;
    protected static final int HANDLER_GET_WEBRTC_STATE = 10002;
    private static final int HANDLER_SEND_TOUCH_EVENT = 10003;


    /**
     * Passed as the float argument of createVideoSampleFormat when the TCP decoder format is
     * built.
     */
    private static final float INIT_VALUE_FLOAT = 0.0f;


    /**
     * Static, so the last detected MIME type is shared by all instances; it is set to video/hevc
     * or video/avc on each valid stream change.
     */
    public static String sDecodeMimeType;
    /**
     * Set by setBusinessType; onTouchEvent forwards pointer-up events only when this is 0 or 2.
     */
    protected int mBusinessType = 0;
    private long mNativeContext = 0;
    /**
     * Static and shared by every instance. The first setPlayParams that finds it null creates it,
     * the static netCheckSetParams uses it, and release() frees and clears it.
     */
    private static SWNetworkCheck swNetworkCheck;
    /**
     * Idle timers: the foreground timer has type 2 and the background timer type 1. They are built
     * and restarted only on the handler thread, via mTimeOutHandler.
     */
    private MyCountDownTimer mBackgroundCountDownTimer;
    private MyCountDownTimer mForeGroundCountDownTimer;
    /**
     * Receives all native events on mHandlerThread; stop() sets it to null, after which
     * postEventFromNative drops events.
     */
    private EventHandler mEventHandler = null;
    private HandlerThread mHandlerThread;
    /**
     * Runs on the main looper and handles only MAIN_HANDLER_CREATE_WEBRTC_CLIENT; stop() clears
     * it.
     */
    private MainHandler mMainHandler = null;
    /**
     * Exists only after setNoOpsTimeOut receives a positive timeout; until then resetTime does
     * nothing.
     */
    private Handler mTimeOutHandler;
    /**
     * MIME type from the previous stream change, compared in nativeOnVideoStreamChanged to detect
     * a codec switch.
     */
    private String mLastDecodeMimeType;
    /**
     * Set to 1000 / arg2 by PLAY_ONCONTROLVIDEO_RES, so an arg2 of 25 gives 40.
     */
    protected int avgRenderDelay = 0;
    /**
     * Written on the event thread by PLAY_CONTROL_SENSOR_PERMISSION_NOTIFY and read from any
     * thread through getHasControlPermission, hence atomic; starts as true.
     */
    private final AtomicBoolean hasControlPermission = new AtomicBoolean(true);
    public SWDataSourceListener mListener = null;
    /**
     * Decoder configuration bytes. For H.265, sps holds the VPS and SPS joined together and pps is
     * null; for H.264, both hold the buffers returned by Util.addH264Heads.
     */
    public byte[] sps = null;
    public byte[] pps = null;
    /**
     * Stays -1 until setPlayParams. It becomes 3 in p2p mode, 4 in gateway mode, and the caller's
     * value otherwise. PLAY_ONCONNECTED and PLAY_ONINFO branch on it.
     */
    public int mApiLevel = -1;
    /**
     * Idle timeouts in milliseconds, converted from the seconds given to setNoOpsTimeOut; a value
     * of 0 or less means that timer is never created.
     */
    private long mBackgroundTimeOut;
    private long mForeGroundTimeOut;

    /**
     * Starts the worker HandlerThread and binds EventHandler to it before nativeSetup runs, so
     * mEventHandler is already non-null when the native side is set up. The main-thread handler is
     * created only if a main looper exists.
     */
    public SWDataSource(int flag, SWDataSourceListener listener) {
        mHandlerThread = new HandlerThread("SWDataSourceHandlerThread");
        mHandlerThread.start();
        mEventHandler = new EventHandler(this, mHandlerThread.getLooper());
        Looper looper = Looper.getMainLooper();
        if (looper != null) {
            mMainHandler = new MainHandler(looper);
        }
        mListener = listener;

        // Every native call in this class is made while holding lock, which serialises access to
        // the native context across the caller, event and timer threads.
        synchronized (lock) {
            nativeSetup(flag);
        }
    }

    @Override
    void setId(int id) {
        super.setId(id);
        synchronized (lock) {
            nativeSetId(id);
        }
    }

    @Override
    protected long getRef() {
        return mNativeContext;
    }

    /**
     * Gives the control address to the shared network checker as ip:port and records it in
     * LogBean, then passes the login parameters to the native side. It returns the native result,
     * which setPlayParams treats as success only when it is 0.
     */
    public int setLoginParams(String ip, int port, int userId, String sessionId, String sn, int type) {
        synchronized (lock) {
            if (swNetworkCheck != null) {
                swNetworkCheck.setControlUrl(ip + ":" + port);
            }
            LogBean.setConnectInfo(sn, sessionId, ip, port, userId, type);
            return nativeSetLoginParams(ip, port, userId, sessionId, sn, type);
        }
    }

    public int setPlayParams(String cloudPhoneId, int encodeType, int width, int height, int maxFPS, int minFPS,
                             int bitrate, int gop, int resolutionLevel, int videoQuality, boolean playAudio,
                             int dummyApiLevel, int signalServer) {
        synchronized (lock) {
            // The native side takes an int for audio: 3 when audio is enabled, 1 when it is not.
            int playAudioValue = playAudio ? 3 : 1;
            Log.d(TAG, "setPlayParams resolutionLevel : " + resolutionLevel + ", videoQuality : " + videoQuality);
            return nativeSetPlayParams(cloudPhoneId, encodeType, width, height, maxFPS, minFPS,
                    bitrate, gop, resolutionLevel, videoQuality, playAudioValue, dummyApiLevel, signalServer);
        }
    }

    /**
     * Resolves connection and video settings from swPlayInfo and hands them to the native side. It
     * returns -1 for a null info or missing commonStates, and the info's own result code when that
     * is non-zero. If setLoginParams fails, its result is returned; otherwise the result of the
     * native play-parameter call.
     */
    public int setPlayParams(SWPlayInfo swPlayInfo, String cloudPhoneId, int apiLevel, int signalServer, SWPlayInfo.VideoLevel videoLevel) {
        if (swPlayInfo == null) {
            SWLog.e("SWPlayInfo is null");
            return -1;
        }
        if (swPlayInfo.getResultCode() != 0) {
            return swPlayInfo.getResultCode();
        }

        // Stored before the WebRTC mode checks, which may overwrite it with 3 or 4.
        mApiLevel = apiLevel;

        // 用户数据初始化。
        if (swNetworkCheck == null) {
            // The checker needs the play state from commonStates, so without commonStates the call
            // fails with -1 before anything is sent.
            if (commonStates == null) {
                SWLog.e("commonStates is null");
                return -1;
            }

            swNetworkCheck = new SWNetworkCheck(commonStates.getPlayState());
        }

        // Failures while filling in the checker are only logged; login continues.
        try {
            swNetworkCheck.setPadCode(swPlayInfo.getPadCode());
            swNetworkCheck.setUserId(String.valueOf(swPlayInfo.getUserId()));
            swNetworkCheck.setToken(swPlayInfo.getSessionId());
            swNetworkCheck.setTraceServer(swPlayInfo.getTraceServer());
        } catch (Exception e) {
            SWLog.ex(TAG, e);
        }
        // The control endpoint starts from the info's defaults with protocol tcp. If a line is
        // selected, its ip, port and protocol replace those defaults.
        controlIp = swPlayInfo.getControlIp();
        controlPort = swPlayInfo.getControlPort();
        mProtocolType = "tcp";

        SelectPlayInfo selectPlayInfo = ControlLineUtil.getCurrentLineControlInfo(swPlayInfo);

        if (selectPlayInfo != null) {
            controlIp = selectPlayInfo.getControlIp();
            controlPort = selectPlayInfo.getControlPort();
            mProtocolType = selectPlayInfo.getProtocolType();
        }
        // In p2p mode the control endpoint is kept and the API level becomes 3. In gw mode the
        // endpoint is replaced by the WebRTC gateway, the API level becomes 4 and the protocol gw.
        // In both modes signalServer is overridden: 0 when mUseWs is set, else 1.
        if ("p2p".equals(swPlayInfo.getWebrtcMode())) {
            signalServer = mUseWs ? 0 : 1;
            mApiLevel = 3;
        } else if ("gw".equals(swPlayInfo.getWebrtcMode())) {
            signalServer = mUseWs ? 0 : 1;
            controlIp = swPlayInfo.getWebRtcGatewayIp();
            controlPort = swPlayInfo.getWebRtcGatewayPort();
            mApiLevel = 4;
            mProtocolType = "gw";
        }
        LogBean.setProtocolType(mProtocolType);

        // Without commonStates the client type defaults to 0.
        int clientType = commonStates != null ? commonStates.getOnlineType() : 0;
        int ret = setLoginParams(controlIp, controlPort, swPlayInfo.getUserId(), swPlayInfo.getSessionId(), swPlayInfo.getPadCode(), clientType);
        if (ret == 0) {
            // Video settings are layered: the info's defaults first, then width, height and
            // bitrate from the first video level. The explicit videoLevel comes next, when default
            // levels are not allowed, and finally the clamp in verifyWidthHeight.
            int width = swPlayInfo.getWidth();
            int height = swPlayInfo.getHeight();
            int bitrate = swPlayInfo.getBitrate();
            int resolutionLevel = swPlayInfo.getResolutionLevel();
            int encodeType = swPlayInfo.getEncodeType();
            int maxFPS = swPlayInfo.getMaxFPS();
            int minFPS = swPlayInfo.getMinFPS();
            int gop = swPlayInfo.getGop();
            String padCode = swPlayInfo.getPadCode();
            int videoQuality = swPlayInfo.getVideoQuality();
            boolean playAudio = swPlayInfo.getPlayAudio() == 1;
            SWPlayInfo.VideoLevel[] videoLevels = swPlayInfo.getVideoLevels();
            if (videoLevels != null && videoLevels.length > 0) {
                //获取第一组分辨率信息
                SWPlayInfo.VideoLevel vl = videoLevels[0];
                // Only width, height and bitrate come from the first level; fps, gop and
                // encodeType keep the info's values.
                if (vl != null) {
                    width = vl.width;
                    height = videoLevels[0].height;
                    bitrate = videoLevels[0].bitrate;
                }
            }

            // The explicit videoLevel overrides the earlier values only when default levels are
            // disallowed; otherwise it is ignored here.
            if (!CommonUtils.isAllowDefaultVideoLevels()) {
                if (videoLevel != null) {
                    encodeType = videoLevel.encodeType; // 视频编码类型
                    width = videoLevel.width;
                    height = videoLevel.height;
                    maxFPS = videoLevel.maxFps;
                    minFPS = videoLevel.minFps;
                    bitrate = videoLevel.bitrate;
                    gop = videoLevel.gop;
                }
            }

            // Clamps the size to the decoder limits; verifyWidthHeight always returns a
            // two-element array.
            int[] wh = verifyWidthHeight(encodeType, width, height);
            if (wh != null && wh.length == 2) {
                width = wh[0];
                height = wh[1];
            }
            LogBean.setWidth(width);
            LogBean.setHeight(height);
            LogBean.setFps(maxFPS);
            LogBean.setBitrate(bitrate);

            // Tracking data is filled in only when a baseInfo already exists; baseInfo is then
            // replaced by the one from sdkTrackingData.
            if (baseInfo != null) {
                baseInfo = sdkTrackingData.getBaseInfo();
                baseInfo.setPackageName(cloudPhoneId);
                baseInfo.setPadCode(padCode);
                baseInfo.setCloudEncodeType(encodeType);
                baseInfo.setStartResolution(width + "x" + height);
                baseInfo.setStartFps(maxFPS);
                baseInfo.setStartBitrate(bitrate);
                if (swPlayInfo != null) {
                    baseInfo.setSessionId(swPlayInfo.getSessionId());
                }
                baseInfo.setStreamingProtocol(mProtocolType);
            }

            // Called with the final mApiLevel and signalServer, so the p2p and gw overrides reach
            // the native side.
            ret = setPlayParams(cloudPhoneId, encodeType, width, height, maxFPS, minFPS, bitrate, gop,
                    resolutionLevel, videoQuality, playAudio, mApiLevel, signalServer);
            if (swPlayInfo != null) {
                // The full level list from the info is also sent, and in gateway mode the WebRTC
                // control endpoint is set as well.
                setVideoLevels(swPlayInfo.getVideoLevels());
                if (mApiLevel == 4) {
                    setGateWayControlInfo(swPlayInfo.getWebRtcControlIp(), swPlayInfo.getWebRtcControlPort());
                }
            }
        }
        return ret;
    }

    /**
     * Scales an oversized size down to the limits in CommonUtils, keeping the aspect ratio with
     * integer division. encodeType 2 is checked against the h264 limits and 10 against the h265
     * limits. Other types, or limits left at 0, pass through unchanged. Any change is reported
     * with upErrLog(20007).
     */
    private int[] verifyWidthHeight(int encodeType, int width, int height) {
        SWLog.d(TAG, "verifyWidthHeight: type = " + encodeType + " width = " + width + ", height = " + height);
        int[] wh = new int[]{width, height};
        if (encodeType == 2) {
            if (CommonUtils.h264MaxWidth != 0 && CommonUtils.h264MaxHeight != 0) {
                if (width > CommonUtils.h264MaxWidth || height > CommonUtils.h264MaxHeight) {
                    // Portrait input is fitted by height first. With limits 720x1280 and input
                    // 1080x1920, width becomes 1080*1280/1920 = 720; that fits, so height is set
                    // to 1280. If the scaled width still exceeds the limit, width is pinned to the
                    // limit and height is scaled by the width ratio instead.
                    if (width < height) {
                        wh[0] = width * CommonUtils.h264MaxHeight / height;
                        if (wh[0] > CommonUtils.h264MaxWidth) {
                            wh[0] = CommonUtils.h264MaxWidth;
                            wh[1] = height * CommonUtils.h264MaxWidth / width;
                        } else {
                            wh[1] = CommonUtils.h264MaxHeight;
                        }
                    } else {
                        // Landscape or square input pins width to the width limit and scales
                        // height by the same ratio. For example, 1920x1080 with a 720-wide limit
                        // gives 720x405; the height limit is not rechecked in this branch.
                        wh[0] = CommonUtils.h264MaxWidth;
                        wh[1] = height * CommonUtils.h264MaxWidth / width;
                    }

                }
            }
        } else if (encodeType == 10) {
            // Same fitting as above, against the h265 limits.
            if (CommonUtils.h265MaxWidth != 0 && CommonUtils.h265MaxHeight != 0) {
                if (width > CommonUtils.h265MaxWidth || height > CommonUtils.h265MaxHeight) {
                    if (width < height) {
                        wh[0] = width * CommonUtils.h265MaxHeight / height;
                        if (wh[0] > CommonUtils.h265MaxWidth) {
                            wh[0] = CommonUtils.h265MaxWidth;
                            wh[1] = height * CommonUtils.h265MaxWidth / width;
                        } else {
                            wh[1] = CommonUtils.h265MaxHeight;
                        }
                    } else {
                        wh[0] = CommonUtils.h265MaxWidth;
                        wh[1] = height * CommonUtils.h265MaxWidth / width;
                    }
                }
            }
        }
        SWLog.d(TAG, "verifyWidthHeight after: width = " + wh[0] + ", height = " + wh[1]);
        // Compares against the original arguments, so only an actual resize is reported.
        if (width != wh[0] || height != wh[1]) {
            StatisticsHelper.upErrLog(20007);
        }
        return wh;
    }

    /**
     * Four fallback levels, all with encodeType 2 and gop 80, in descending size and bitrate:
     * level 1 is 720x1280 at 4096 and level 4 is 288x512 at 512.
     */
    public static SWPlayInfo.VideoLevel[] getDefaultVideoLevels() {
        // SWPlayInfo.VideoLevel(encodeType, width, height, maxFPS, minFPS, bitrate, gop, resolutionLevel);
        return new SWPlayInfo.VideoLevel[]{
                new SWPlayInfo.VideoLevel(2, 720, 1280, 20, 15, 4096, 80, 1),
                new SWPlayInfo.VideoLevel(2, 576, 1024, 20, 15, 2048, 80, 2),
                new SWPlayInfo.VideoLevel(2, 432, 768, 15, 10, 1024, 80, 3),
                new SWPlayInfo.VideoLevel(2, 288, 512, 15, 10, 512, 80, 4)
        };
    }

    /**
     * Serialises each non-null level as 11 native-order ints (44 bytes) in a fixed field order and
     * passes along the number of records written. A null array returns -1 without reaching the
     * native side.
     */
    @Override
    public int setVideoLevels(SWPlayInfo.VideoLevel[] videoLevels) {
        synchronized (lock) {
            if (videoLevels != null) {
                // The buffer is sized for every entry, nulls included, so with nulls the tail
                // stays zero and only validCount records hold data. For example, 3 levels with one
                // null give 132 bytes, of which 88 are filled.
                ByteBuffer buffer = ByteBuffer.allocate(videoLevels.length * 4 * 11);
                buffer.order(ByteOrder.nativeOrder());
                int validCount = 0;
                for (SWPlayInfo.VideoLevel videoLevel : videoLevels) {
                    if (videoLevel != null) {
                        // Overwrites the delays on the caller's own objects before packing, so
                        // every level sent carries maxDelay 150 and minDelay 100.
                        videoLevel.maxDelay = 150;
                        videoLevel.minDelay = 100;
                        // The order of these puts defines the record layout in the byte array;
                        // reordering them shifts every value that follows.
                        buffer.putInt(videoLevel.getEncodeType());
                        buffer.putInt(videoLevel.getWidth());
                        buffer.putInt(videoLevel.getHeight());
                        buffer.putInt(videoLevel.getMaxFps());
                        buffer.putInt(videoLevel.getMinFps());
                        buffer.putInt(videoLevel.getBitrate());
                        buffer.putInt(videoLevel.getGop());
                        buffer.putInt(videoLevel.getResolutionLevel());
                        buffer.putInt(videoLevel.getVideoQuality());
                        buffer.putInt(videoLevel.getMaxDelay());
                        buffer.putInt(videoLevel.minDelay);
                        validCount++;
                    }
                }
                return nativeSetVideoLevels(buffer.array(), validCount);
            }
        }
        return -1;
    }

    @Override
    public int setVideoLevel(int videoLevel) {
        synchronized (lock) {
            return nativeSetVideoLevel(videoLevel);
        }
    }

    /**
     * Records the new level, bitrate and fps in LogBean, clamps width and height the same way
     * setPlayParams does, logs the clamped size and then switches the native stream to it.
     */
    @Override
    public int setVideoLevel(int encodeType, int videoQuality, int width, int height, int videoLevel, int bitrate, int fps) {
        synchronized (lock) {
            LogBean.setBitrate(bitrate);
            LogBean.setFps(fps);
            LogBean.setCurrentVideoLevel(videoLevel);
            int[] wh = verifyWidthHeight(encodeType, width, height);
            if (wh != null && wh.length == 2) {
                width = wh[0];
                height = wh[1];
            }
            LogBean.setWidth(width);
            LogBean.setHeight(height);
            return nativeSetVideoLevel2(encodeType, videoQuality, width, height, videoLevel, bitrate, fps);
        }
    }

    @Override
    public void requestTimeStamp(boolean isEva, boolean isFullLink) {
        synchronized (lock) {
            nativeRequestTimeStamp(isEva, isFullLink);
        }
    }

    @Override
    public void setDiscardVideoFrameNum(int videoFrameNum) {
        synchronized (lock) {
            nativeSetDiscardVideoFrameNum(videoFrameNum);
        }
    }

    /**
     * Sensor readings go straight to the native side while holding lock, with no control-event
     * check, unlike key and touch input.
     */
    @Override
    public int sendInputCompass(float x, float y, float z) {
        synchronized (lock) {
            return nativeSendInputCompass(x, y, z);
        }
    }

    @Override
    public int sendInputStepDetector(float values) {
        synchronized (lock) {
            return nativeSendInputStepDetector(values);
        }
    }

    @Override
    public int sendInputStepCount(float values) {
        synchronized (lock) {
            return nativeSendInputStepCount(values);
        }
    }

    @Override
    public int sendInputLight(float values) {
        synchronized (lock) {
            return nativeSendInputLight(values);
        }
    }

    @Override
    public int sendInputPressure(float values) {
        synchronized (lock) {
            return nativeSendInputPressure(values);
        }
    }

    @Override
    public int sendInputProximity(float values) {
        synchronized (lock) {
            return nativeSendInputProximity(values);
        }
    }

    @Override
    public int sendInputTemperature(float values) {
        synchronized (lock) {
            return nativeSendInputTemperature(values);
        }
    }

    @Override
    public int getVideoLevel() {
        synchronized (lock) {
            return nativeGetVideoLevel();
        }
    }

    /***
     *设置是否固定分辨率
     *
     * @param fixed 是否固定分辨率
     */
    @Override
    public void setFixedResolution(boolean fixed) {
        synchronized (lock) {
            nativeSetFixedResolution(fixed);
        }
    }

    @Override
    public void setReconnectable(boolean reconnectable) {
        synchronized (lock) {
            nativeSetReconnectable(reconnectable);
        }
    }

    @Override
    public int setSessionId(String sessionId) {
        synchronized (lock) {
            return nativeSetSessionId(sessionId);
        }
    }

    /**
     * Forwards the reconnect attempt count and delay to the listener; listener exceptions are
     * logged so they cannot break the event thread.
     */
    @Override
    protected void onReconnecting(int count, int millisecond) {
        try {
            if (mListener != null) {
                mListener.onReconnecting(count, millisecond);
            }
        } catch (Exception e) {
            SWLog.ex(TAG, e);
        }
    }


    /**
     * WebRTC signalling: locally produced SDP and ICE candidates are forwarded to the native
     * transport.
     */
    @Override
    public void sendWebrtcSdp(String sdp) {
        synchronized (lock) {
            nativeSendWebrtcSdp(sdp);
        }
    }

    @Override
    public void sendWebrtcCandidate(String sdp_mid, int sdp_m_line_index, String candidate) {
        synchronized (lock) {
            nativeSendWebrtcCandidate(sdp_mid, sdp_m_line_index, candidate);
        }
    }

    @Override
    public void setGateWayControlInfo(String ip, int port) {
        synchronized (lock) {
            nativeSetGateWayControlInfo(ip, port);
        }
    }

    @Override
    public int requestReconnect() {
        SWLog.i("requestReconnect!");
        synchronized (lock) {
            return nativeRequestReconnect();
        }
    }

    /**
     * internalListener can suppress the report; without it the error is always reported. The
     * result is stored in isErrCodeReport, which EventHandler checks, so once a disconnect has
     * been reported, later ones are skipped until start() clears the flag.
     */
    @Override
    public void handleDisconnect(int errCode, String errMsg) {
        isErrCodeReport = internalListener != null ? internalListener.errCodeNotify(errCode) : true;
        try {
            if (mListener != null && isErrCodeReport) {
                mListener.onDisconnected(false, errCode, errMsg);
            }
        } catch (Exception e) {
            SWLog.ex(TAG, e);
        }
    }


    /**
     * Builds the SDK information JSON (version, platform, play mode, client info, rule list,
     * evaData and connect mode) and sends it only when CommonUtils.enableKeyBoardSwitch is set. It
     * also sets the decoders' eva logging flags to match evaData, even when nothing is sent.
     */
    public void sendSdkInformation() {
        JSONObject info = new JSONObject();
        try {
            info.put("sdkVersion", LogBean.getSdkVersion1());
            info.put("sdkPlatform", 1);
            info.put("playMode", 0);
            JSONObject clientInfo = LogBean.getPhoneInfo();
            if (clientInfo != null) {
                info.put("clientInfo", clientInfo.toString());
            }
            //设置evaData
            boolean isBackup = commonStates != null && commonStates.isEvaData();
            // evaData starts from commonStates (1 or 0) and is replaced by the service rule unless
            // the rule parser returns -1; a parsing error keeps the local value.
            int evaData = isBackup ? 1 : 0;
            try {
                int serviceEvaData = ControlRuleUtil.parseEvaDataRule(mSwPlayInfo);
                if (serviceEvaData != -1) {
                    evaData = serviceEvaData;
                }
                if (mSwPlayInfo != null && mSwPlayInfo.androidRuleBean != null) {
                    info.put("ruleList", mSwPlayInfo.androidRuleBean.getRuleInfo());
                }
            } catch (Exception e) {
                SWLog.ex(TAG, e);
            }
            // Both decoder classes hold these flags statically, so the setting applies to every
            // decoder in the process.
            if (evaData == 1) {
                AndroidVideoDecoder.sAllowPrintEvaLog = true;
                AVideoDecoder.sAllowPrintEvaLog = true;
            } else {
                AndroidVideoDecoder.sAllowPrintEvaLog = false;
                AVideoDecoder.sAllowPrintEvaLog = false;
            }
            info.put("evaData", evaData);
            //连接模式
            info.put("connectMode", mProtocolType);
        } catch (JSONException e) {
            // A JSON error leaves the object with whatever keys were put before the failure, and
            // that partial object is still sent.
            e.printStackTrace();
        }
        String str = info.toString();
        if (!TextUtils.isEmpty(str)) {
            synchronized (lock) {
                if (CommonUtils.enableKeyBoardSwitch) {
                    nativeSendSdkInformation(str);
                }
            }
        }
    }

    /**
     * Also stored locally because onTouchEvent reads mBusinessType to decide how pointer-up is
     * handled.
     */
    public void setBusinessType(int type) {
        synchronized (lock) {
            mBusinessType = type;
            nativeSetBusinessType(type);
        }
    }

    public void setInstanceType(int type) {
        synchronized (lock) {
            nativeSetInstanceType(type);
        }
    }

    public void setControlBitrate(int bitrate) {
        synchronized (lock) {
            nativeSetControlBitrate(bitrate);
        }
    }

    public void setAutoControlVideoQuality(int type) {
        synchronized (lock) {
            nativeSetAutoControlVideoQuality(type);
        }
    }

    // 每个按键先发送按下事件，再发送抬起事件
    @Override
    public int requestBack() {
        // Sends down (1) then up (2); only the result of the up event is returned, so a failed
        // down is not reported to the caller.
        sendKeyEvent(1, KEY_BACK);
        return sendKeyEvent(2, KEY_BACK);
    }

    @Override
    public int requestHome() {
        sendKeyEvent(1, KEY_HOME);
        return sendKeyEvent(2, KEY_HOME);
    }

    @Override
    public int requestMenu() {
        sendKeyEvent(1, KEY_MENU);
        return sendKeyEvent(2, KEY_MENU);
    }

    @Override
    public int sendAudio(int flags, byte[] audio) {
        synchronized (lock) {
            return nativeSendAudio(flags, audio);
        }
    }

    @Override
    public int sendVideo(int flags, byte[] video) {
        synchronized (lock) {
            return nativeSendVideo(flags, video);
        }
    }

    /**
     * Returns -5 without sending when commonStates disables control events. Otherwise each key
     * event restarts the foreground idle timer before reaching the native side.
     */
    @Override
    public int sendKeyEvent(int eventAction, int keycode) {
        if (commonStates != null && !commonStates.isEnableControlEvent()) {
            return -5;
        }
        synchronized (lock) {
            SWLog.i(TAG, "action : " + eventAction + ", scanCode : " + keycode);
            resetTime(true);
            return nativeSendKeyEvent(eventAction, keycode);
        }
    }

    @Override
    public int sendInputLocation(float latitude, float longitude, float altitude, float speed, float bearing, float accuracy,
                                 float ele, float eleAccu, String extra) {
        synchronized (lock) {
            return nativeSendInputLocation(latitude, longitude, altitude, speed, bearing, accuracy, ele, eleAccu, extra);
        }
    }

    @Override
    public int sendInputAccelerometer(float x, float y, float z) {
        synchronized (lock) {
            return nativeSendInputAccelerometer(x, y, z);
        }
    }

    @Override
    public int sendInputAltimeter(float altitude, float p) {
        synchronized (lock) {
            return nativeSendInputAltimeter(altitude, p);
        }
    }

    @Override
    public int sendInputGyro(float x, float y, float z) {
        synchronized (lock) {
            return nativeSendInputGyro(x, y, z);
        }
    }

    @Override
    public int sendInputMagnetometer(float x, float y, float z) {
        synchronized (lock) {
            return nativeSendInputMagnetometer(x, y, z);
        }
    }

    @Override
    public int sendInputGravity(float x, float y, float z) {
        synchronized (lock) {
            return nativeSendInputGravity(x, y, z);
        }
    }

    /**
     * Arms the idle timeouts from seconds. For example, setNoOpsTimeOut(300, 0) gives 300000 ms in
     * the foreground and no background timer. When both values are 0 or negative, no handler is
     * created and resetTime stays a no-op.
     */
    @Override
    public void setNoOpsTimeOut(long foreGroundTimeOut, long backgroundTimeOut) {
        mForeGroundTimeOut = foreGroundTimeOut * 1000;
        mBackgroundTimeOut = backgroundTimeOut * 1000;

        SWLog.d(14, "setNoOpsTimeOut mForeGroundTimeOut: "
                + mForeGroundTimeOut + ", mBackgroundTimeOut: mBackgroundTimeOut" + mBackgroundTimeOut);
        if (mForeGroundTimeOut > 0 || mBackgroundTimeOut > 0) {
            // Timer work runs on mHandlerThread's looper, so creation, restarts and cancels happen
            // on one thread in message order.
            mTimeOutHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    SWLog.d(14, "msg.what: " + msg.what + ", msg.obj： " + msg.obj
                            + ", mForeGroundCountDownTimer: " + String.valueOf(mForeGroundCountDownTimer)
                            + ", mBackgroundCountDownTimer: " + String.valueOf(mBackgroundCountDownTimer));
                    switch (msg.what) {
                        // Foreground activity restarts the foreground countdown and cancels the
                        // background one; background activity does the reverse. Cancelling before
                        // start turns each call into a full restart from the configured timeout.
                        case RESET_NO_OPS_TIMEOUT:
                            Boolean isForeGround = (Boolean) msg.obj;
                            try {
                                if (isForeGround) {
                                    if (mForeGroundCountDownTimer != null) {
                                        mForeGroundCountDownTimer.cancel();
                                        mForeGroundCountDownTimer.start();
                                    }
                                    if (mBackgroundCountDownTimer != null) {
                                        mBackgroundCountDownTimer.cancel();
                                    }
                                } else {
                                    if (mForeGroundCountDownTimer != null) {
                                        mForeGroundCountDownTimer.cancel();
                                    }
                                    if (mBackgroundCountDownTimer != null) {
                                        mBackgroundCountDownTimer.cancel();
                                        mBackgroundCountDownTimer.start();
                                    }
                                }
                            } catch (Exception e) {
                                SWLog.ex(TAG, e);
                            }
                            break;
                        // Building the timers inside this handler ties their callbacks to the
                        // handler thread's looper. Because CREATE is queued first, any RESET
                        // posted afterwards finds the timers built.
                        case CREATE_NO_OPS_TIMEOUT:
                            if (mForeGroundTimeOut > 0) {
                                mForeGroundCountDownTimer = new MyCountDownTimer(2, mForeGroundTimeOut, COUNT_DOWN_INTERVAL);
                            }
                            if (mBackgroundTimeOut > 0) {
                                mBackgroundCountDownTimer = new MyCountDownTimer(1, mBackgroundTimeOut, COUNT_DOWN_INTERVAL);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            // Queues timer creation; resetTime calls made after this are ordered behind it.
            HandlerUtils.sendEmptyMessage(mTimeOutHandler, CREATE_NO_OPS_TIMEOUT);
        }
    }

    /**
     * Called on every key and touch event and on start(); posts a RESET carrying the foreground
     * flag to the timer handler.
     */
    @Override
    public void resetTime(boolean isForeground) {
        SWLog.d(14, "resetTime isResume: " + isForeground + ", mTimeOutHandler: " + mTimeOutHandler);
        try {
            if (mTimeOutHandler != null) {
                Message message = mTimeOutHandler.obtainMessage();
                message.what = RESET_NO_OPS_TIMEOUT;
                message.obj = isForeground;
                mTimeOutHandler.sendMessage(message);
            }
        } catch (Exception e) {
            SWLog.ex(TAG, e);
        }
    }

    /**
     * Countdown whose type (2 foreground, 1 background) decides which timeout is reported when it
     * runs out.
     */
    private final class MyCountDownTimer extends CountDownTimer {
        private int mType;

        public MyCountDownTimer(int type, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            mType = type;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            SWLog.d(14, "MyCountDownTimer onTick mType: " + mType + ", millisUntilFinished: " + millisUntilFinished);
        }

        /**
         * On expiry, stops the whole session. Then, if no error code has been reported yet, stores
         * mType as the error code and reports onTimeOut with the type and the timeout in ms.
         * Nothing happens if the listener is already null.
         */
        @Override
        public void onFinish() {
            try {
                if (mListener != null) {
                    long milliSecond = mForeGroundTimeOut;
                    if (mType == 1) {
                        milliSecond = mBackgroundTimeOut;
                    }
                    SWLog.d(14, "MyCountDownTimer onFinish mType: " + mType + ", milliSecond: " + milliSecond);
                    stop();
                    if (commonStates != null && !commonStates.isReportErrCode()) {
                        commonStates.setErrCode(mType);
                        mListener.onTimeOut(mType, milliSecond);
                    }
                }
            } catch (Exception e) {
                SWLog.ex(TAG, e);
            }
        }
    }

    /**
     * Clears reconnect statistics and the error-report flag, arms the foreground idle timer, marks
     * the source as started and starts the native session.
     */
    @Override
    protected int start() {
        synchronized (lock) {
            clearReconnectInfo();
            resetTime(true);
            started = true;
            isErrCodeReport = false;
            return nativeStart();
        }
    }

    @Override
    public int sendInputGameController(int deviceId, int eventSource, int type, int eventAction, int keycode, int eventTime, int downTime,
                                       int eventKey, int value) {
        if (commonStates != null && !commonStates.isEnableControlEvent()) {
            return -5;
        }
        synchronized (lock) {
            return nativeSendInputGameController(deviceId, eventSource, type, eventAction, keycode, eventTime, downTime, eventKey, value);
        }
    }

    /**
     * Restarts the native session only if start() ran and stop() has not run since; returns -3
     * otherwise.
     */
    @Override
    public int reStart() {
        synchronized (lock) {
            if (started) {
                started = true;
                nativeStop();
                return nativeStart();
            }
            return -3;
        }
    }

    /**
     * Tears down in order: main-thread messages, timeout handler, native session, both timers, the
     * event handler, and finally the handler thread via quitSafely, which lets the message in
     * progress finish. Afterwards postEventFromNative and sendMessage drop everything because the
     * handlers are null. Also called from the idle timer's onFinish on the handler thread.
     */
    @Override
    protected void stop() {
        synchronized (lock) {
            started = false;
            // Logs a stack trace of the caller on every stop.
            SWLog.ex("hard decode stop stack: ", new Exception("stop track"));
            if (mMainHandler != null) {
                mMainHandler.removeCallbacksAndMessages(null);
                mMainHandler = null;
            }
            if (mTimeOutHandler != null) {
                mTimeOutHandler.removeCallbacksAndMessages(null);
                mTimeOutHandler = null;
            }
            nativeStop();
            if (mBackgroundCountDownTimer != null) {
                mBackgroundCountDownTimer.cancel();
                mBackgroundCountDownTimer = null;
            }
            if (mForeGroundCountDownTimer != null) {
                mForeGroundCountDownTimer.cancel();
                mForeGroundCountDownTimer = null;
            }
            if (mEventHandler != null) {
                // Remove post delayed runnable
                mEventHandler.removeCallbacksAndMessages(null);
                mEventHandler = null;
            }
            if (mHandlerThread != null) {
                mHandlerThread.quitSafely();
                mHandlerThread = null;
            }
        }
    }

    @Override
    public void saveVideo(String filePath) {
        synchronized (lock) {
            nativeSaveVideo(filePath);
        }
    }

    // 存放音频数据到指定的文件。
    public void saveAudio(String filePath) {
        synchronized (lock) {
            nativeSaveAudio(filePath);
        }
    }

    // 保存音频数据到指定的文件，包括视频数据。
    public void saveAV(String filePath) {
        synchronized (lock) {
            nativeSaveAV(filePath);
        }
    }

    @Override
    public int aAVTransReq(int avSet) {
        synchronized (lock) {
            return nativeAVTransReq(avSet);
        }
    }

    @Override
    public int sendControlGrant(boolean controlGrant) {
        synchronized (lock) {
            return nativeSendControlGrant(controlGrant);
        }
    }

    @Override
    public int currentControlMode() {
        synchronized (lock) {
            return nativeCurrentControlMode();
        }
    }

    @Override
    public int copyToRemote(byte[] buffer, boolean isCtrl) {
        synchronized (lock) {
            return nativeCopyToRemote(buffer, isCtrl);
        }
    }

    @Override
    public int screenSharing(int shared) {
        synchronized (lock) {
            return nativeScreenSharing(shared);
        }
    }

    @Override
    protected void collectDecodeTime(int time) {
        synchronized (lock) {
            nativeCollectDecodeTime(time);
        }
    }

    @Override
    protected void collectVideoRenderer() {
        synchronized (lock) {
            nativeCollectVideoRenderer();
        }
    }

    @Override
    protected int popVideoFrame(DecoderInputBuffer buffer, int isKeyFrame) {
        synchronized (lock) {
            return nativePopVideoFrame(buffer, isKeyFrame);
        }
    }

    @Override
    protected int getVideoFrameCount() {
        synchronized (lock) {
            return nativeGetVideoFrameCount();
        }
    }

    @Override
    protected int popAudioFrame(DecoderInputBuffer buffer, int mime) {
        synchronized (lock) {
            return nativePopAudioFrame(buffer, mime);
        }
    }

    @Override
    protected int getAudioFrameCount() {
        synchronized (lock) {
            return nativeGetAudioFrameCount();
        }
    }

    @Override
    public void setExtraData(int type, String data) {
        synchronized (lock) {
            nativeSetExtraData(type, data);
        }
    }

    /**
     * The keep-alive is an 8-byte zero-filled payload sent through the empty-input call.
     */
    @Override
    public int keepLive() {
        synchronized (lock) {
            byte[] data = new byte[8];
            return nativeSendInputEmpty(data);
        }
    }

    /**
     * Uses the same native AV transfer request as aAVTransReq.
     */
    @Override
    public int screenCast(int optType) {
        synchronized (lock) {
            return nativeAVTransReq(optType);
        }
    }

    @Override
    public int sendTransparentMsgReq(int reqType, String reqData, String extData) {
        synchronized (lock) {
            return nativeSendTransparentMsgReq(reqType, reqData, extData);
        }
    }

    /**
     * Encrypted variant: any type not agreed in the last encode handshake (supportEncryptList) is
     * refused with -2. Otherwise reqData is encoded with Util.encodeMsg and sent together with its
     * type. After a new handshake request the list is empty, so every type is refused until a
     * response is stored.
     */
    public int sendTransparentMsgReq(int reqType, String reqData, String extData, int encryptType) {
        boolean isSupported = false;
        for (int type : supportEncryptList) {
            if (type == encryptType) {
                isSupported = true;
                break;
            }
        }
        if (!isSupported) {
            SWLog.e(TAG, "sendTransparentMsgReq encryptType param value " + encryptType + " is not include " + Util.intList2String(supportEncryptList));
            return -2;
        }
        synchronized (lock) {
            String data = Util.encodeMsg(reqData, encryptType);
            return nativeSendTransparentMsgEncodedReq(reqType, data, extData, encryptType);
        }
    }

    /**
     * Binary payloads travel as Base64 text made with Base64.DEFAULT, which inserts line breaks
     * into long output, through the same call as plain string requests.
     */
    @Override
    public int sendTransparentMsgReq(int reqType, byte[] msg, String extData) {
        synchronized (lock) {
            String data = Base64.encodeToString(msg, Base64.DEFAULT);
            return nativeSendTransparentMsgReq(reqType, data, extData);
        }
    }

    @Override
    public int sendTransparentMsgRes(int sessionId, int errorCode, String reqData) {
        synchronized (lock) {
            return nativeSendTransparentMsgRes(sessionId, errorCode, reqData);
        }
    }

    @Override
    public int sendInputString(byte[] input) {
        synchronized (lock) {
            return nativeSendInputString(input);
        }
    }

    @Override
    public int sendKeyboardType(int type) {
        synchronized (lock) {
            return nativeSendKeyboardSwitch(type);
        }
    }

    /**
     * Also called from EventHandler right after connecting, with the result ignored there.
     */
    public int getNavBarState() {
        synchronized (lock) {
            return nativeGetNavBarState();
        }
    }

    @Override
    public int setNavBarState(int state) {
        synchronized (lock) {
            return nativeSetNavBarState(state);
        }
    }

    public int setRemoteKeyboardActive(int active) {
        BLog.d("local_keyboard", "setRemoteKeyboardActive active:" + active);
        synchronized (lock) {
            return nativeSetActiveKeyboard(active);
        }
    }

    public int acquireSensorControl(int priority) {
        BLog.d(TAG, "acquireSensorControl priority:" + priority);
        synchronized (lock) {
            return nativeAcquireSensorControl(priority);
        }
    }

    /**
     * Releases the base class first, then the static network checker shared by all instances. It
     * clears the listener so EventHandler no longer forwards events, and frees the native context
     * last while holding lock.
     */
    @Override
    protected void release() {
        super.release();
        if (swNetworkCheck != null) {
            swNetworkCheck.release();
            swNetworkCheck = null;
        }
        mListener = null;
        synchronized (lock) {
            nativeRelease();
        }
    }

    @Override
    protected SWKeyEvent getKeyEventHandler() {
        return this;
    }

    /**
     * Always returns 0 without recording anything.
     */
    @Override
    protected int recordVideo(String fileName) {
        return 0;
    }

    /**
     * Builds an AAC format from native stream parameters and notifies the audio listener. Sample
     * rates outside 8000..96000 and channel counts other than 1 or 2 are ignored. A rate that is
     * not in SAMPLING_FREQ falls back to index 4 (44100).
     */
    protected void nativeOnAudioStreamChanged(int channelIdx, int profile, int sampleRate, int channelCount) {
        if (sampleRate < 8000 || sampleRate > 96000 || channelCount <= 0 || channelCount > 2) {
            SWLog.i(TAG, "id:" + mId + ", onAudioStreamChanged, sampleRate(" + sampleRate + ") or channelCount(" + channelCount + ") invalid");
            return;
        }
        int mSamplingFreqIndex = 4;
        // Fallback to 44100 Hz
        for (int i = 0; i < SAMPLING_FREQ.length; ++i) {
            if (SAMPLING_FREQ[i] == sampleRate) {
                mSamplingFreqIndex = i;
                break;
            }
        }
        // AAC AudioSpecificConfig: profile, sampling frequency index, channel configuration
        byte[] config = new byte[2];
        // Two-byte AudioSpecificConfig: 5 bits object type (profile + 1), 4 bits frequency index,
        // 4 bits channel configuration. For profile 1, 44100 Hz (index 4) and 2 channels, byte 0 =
        // (2<<3)|(4>>1) = 0x12 and byte 1 = ((4<<7)&0x80)|(2<<3) = 0x10. At 48000 Hz (index 3) the
        // bytes are 0x11 and 0x90, because the index's low bit lands in the top bit of byte 1.
        config[0] = (byte) (((profile + 1) << 3) | (mSamplingFreqIndex >> 1));
        config[1] = (byte) (((byte) ((mSamplingFreqIndex << 7) & 0x80)) | (channelCount << 3));

        List<byte[]> initData = new ArrayList<>(1);
        initData.add(config);

        Format audioFormat;
        audioFormat = Format.createAudioSampleFormat(MIMETYPE_AUDIO_AAC, channelCount, sampleRate, profile, initData);
        setAudioFormat(audioFormat);
        if (mOnAudioStreamChangedListener != null) {
            mOnAudioStreamChangedListener.onAudioStreamChanged(this);
        }
    }

    /**
     * Validates the parameter sets, detects H.265 or H.264, stores the decoder configuration and
     * MIME type, builds the TCP decoder format and notifies listeners of rotation and size. A size
     * outside 1..65535, or a null buffer or one shorter than 5 bytes, makes it return without
     * changing anything.
     */
    protected void nativeOnVideoStreamChanged(int width, int height, byte[] sps, byte[] pss) {
        if (width <= 0 || width > 65535 || height <= 0 || height > 65535) {
            SWLog.i(TAG, "id:" + mId + ", onVideoStreamChanged, videoWidth(" + width + ") or videoHeight(" + height + ") invalid");
            return;
        }
        if (sps == null) {
            SWLog.i(TAG, "id:" + mId + ", onVideoStreamChanged, sps = null");
            return;
        }
        if (sps.length < 5) {
            SWLog.i(TAG, "id:" + mId + ", onVideoStreamChanged, sps size is " + sps.length);
            return;
        }
        if (pss == null) {
            SWLog.i(TAG, "id:" + mId + ", onVideoStreamChanged, pps = null");
            return;
        }
        if (pss.length < 5) {
            SWLog.i(TAG, "id:" + mId + ", onVideoStreamChanged, pps size is " + pss.length);
            return;
        }

        SWLog.d(TAG, "nativeOnVideoStreamChanged videoWidth: " + width + ", videoHeight: " + height);
        LogBean.setWidth(width);
        LogBean.setHeight(height);
        videoWidth = width;
        videoHeight = height;
        boolean isVideoSizeChanged = false;
        // Reading byte 4 as the NAL header assumes a 4-byte start code in front; (b & 0x7E) >> 1
        // is the HEVC nal_unit_type. A first buffer of type 32 (VPS) with a second of type 33
        // (SPS) means H.265; anything else is handled as H.264. Here sps and pss are the
        // parameters, while this.sps is the field.
        byte spsType = (byte) ((sps[4] & 0x7E) >> 1);
        byte ppsType = (byte) ((pss[4] & 0x7E) >> 1);
        SWLog.i("nativeOnVideoStreamChanged spsType: " + spsType + ", ppsType: " + ppsType);
        if (spsType == H265_VPS_TAG && ppsType == H265_SPS_TAG) {
            // For H.265 the VPS and SPS are joined into the sps field and pps is cleared.
            this.sps = new byte[sps.length + pss.length];
            System.arraycopy(sps, 0, this.sps, 0, sps.length);
            System.arraycopy(pss, 0, this.sps, sps.length, pss.length);
            sDecodeMimeType = "video/hevc";
            this.pps = null;
            if (baseInfo != null) {
                baseInfo.setSdkDecodeType("H265HardDecode");
            }
            LogBean.setDecodeType("H265HardDecode");
        } else {
            // The H.264 parameter sets pass through Util.addH264Heads before they are stored.
            this.sps = Util.addH264Heads(sps);
            this.pps = Util.addH264Heads(pss);
            sDecodeMimeType = "video/avc";
            if (baseInfo != null) {
                baseInfo.setSdkDecodeType("H264HardDecode");
            }
            LogBean.setDecodeType("H264HardDecode");
        }
        if (isChangeVideoDecodeType) {
            //  切换解码器成功统计
            TrackingUtils.handlerChangedEndDecodeInfo(baseInfo, true);
            // A pending decoder switch is counted as successful once a valid new format arrives;
            // the disconnect path counts it as failed instead.
            isChangeVideoDecodeType = false;
        }

        // isVideoSizeChanged becomes true only on a real codec switch. The first stream, with no
        // previous type, leaves it false, while avc followed by hevc sets it. internalListener is
        // told about every type change, the first one included.
        if (!sDecodeMimeType.equals(mLastDecodeMimeType)) {
            if (!TextUtils.isEmpty(mLastDecodeMimeType)) {
                isVideoSizeChanged = true;
            }
            mLastDecodeMimeType = sDecodeMimeType;
            // notify activity or thread
            if (internalListener != null) {
                internalListener.videoDecodeTypeNotify(sDecodeMimeType);
            }
        }

        // initData holds the raw buffers from the native side, not the processed sps and pps
        // fields.
        List<byte[]> initData = new ArrayList<>(2);
        initData.add(sps);
        initData.add(pss);
        LogBean.setResponseResolution(width + " x " + height);
        Util.setVideoWidth(width);
        Util.setVideoHeight(height);
        setTcpVideoFormat(TcpVideoDecoder.VideoFormat.createVideoSampleFormat(sDecodeMimeType, width, height, INIT_VALUE_FLOAT, initData));
        // Posted to the event thread so onVideoSizeChanged reaches the listener there.
        if (mEventHandler != null) {
            Message msg = mEventHandler.obtainMessage();
            msg.what = PLAY_RESOLUTION_CHANGED;
            msg.arg1 = width;
            msg.arg2 = height;
            mEventHandler.sendMessage(msg);
        }

        // Landscape frames force rotation 1; portrait or square frames use the rotation last
        // stored by PLAY_ONSCREENROTATION.
        int rotation;
        if (width <= height) {
            rotation = Util.getVideoScreenRotation();
        } else {
            rotation = 1;
        }

        // Rotation is reported before the size change.
        if (mOnVideoStreamChangedListener != null) {
            SWLog.d(20, "nativeOnVideoStreamChanged videoWidth: " + width + ", videoHeight: " + height);
            mOnVideoStreamChangedListener.onScreenRotation(this, rotation);
        }

        if (mOnVideoStreamChangedListener != null) {
            mOnVideoStreamChangedListener.onVideoStreamChanged(this, width, height, isVideoSizeChanged);
        }
    }

    /**
     * Static entry point for native events. The instance arrives as an Object, and arg1 may be
     * rewritten by netCheckSetParams. ctlId becomes msg.obj, and msg is stored in the bundle under
     * "msg". The statistics work runs on the calling thread, even when the event is then dropped
     * because stop() has cleared mEventHandler.
     */
    protected static void postEventFromNative(Object mediaplayerRef, int what, int arg1, int arg2, String ctlId, String msg) {
        arg1 = netCheckSetParams(what, arg1, arg2);
        SWDataSource instance = (SWDataSource) mediaplayerRef;
        if (instance == null || instance.mEventHandler == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        Message m = instance.mEventHandler.obtainMessage(what, arg1, arg2, ctlId);
        m.setData(bundle);
        instance.mEventHandler.sendMessage(m);
    }

    /**
     * Updates reconnect statistics and the network checker for connection events and returns the
     * arg1 to post. For a disconnect or kick-out outside pause, arg1 is replaced by the checker's
     * result, so listeners can see a different error code than the one the native side sent.
     */
    private static int netCheckSetParams(int what, int arg1, int arg2) {
        switch (what) {
            case PLAY_ONRECONNECTING:
                // arg1 is the attempt number; attempt 1 stamps the reconnect start time.
                if (arg1 == 1) {
                    LogBean.setReconnectStartTime(System.currentTimeMillis());
                }
                LogBean.setReConnectCount(arg1);
                if (swNetworkCheck != null) {
                    swNetworkCheck.addReconnectErrorCode(arg1, arg2);
                }
                break;
            case PLAY_ONCONNECTED:
                // A connect after one or more reconnect attempts records success and uploads the
                // reconnect statistics.
                if (LogBean.getReConnectCount() > 0) {
                    LogBean.setReconnectSuccessTime(System.currentTimeMillis());
                    LogBean.setReconnectResult(1);
                    statisticsReconnectInfo(true);
                }
                if (swNetworkCheck != null) {
                    swNetworkCheck.setConnectedTime();
                }
                break;
            case PLAY_ONDISCONNECTED:
            case PLAY_KICKED_OUT:
                // Network-type errors close the reconnect statistics as failed.
                if(Util.checkIsNetworkError(arg1)){
                    statisticsReconnectInfo(false);
                }
                try {
                    // 暂停状态下不做网络检测
                    if (swNetworkCheck != null && swNetworkCheck.getPlayState() != null && swNetworkCheck.getPlayState().getPauseState() == 1) {

                    } else if (swNetworkCheck != null) {
                        // The checker receives the original code and its check result becomes the
                        // arg1 that gets posted.
                        swNetworkCheck.setDisconnectErrorCode(arg1);
                        arg1 = swNetworkCheck.check();
                    }
                } catch (Exception e) {
                    SWLog.ex("netCheckSetParams PLAY_ONDISCONNECTED", e);
                }
                break;
            default:
                break;
        }
        return arg1;
    }

    protected void onGameScreenshotsNative(byte[] filePathBytes, byte[] data) {
        try {
            if (mListener != null) {
                // The path arrives as bytes and is decoded with the platform default charset.
                String filePath = new String(filePathBytes);
                mListener.onGameScreenshots(filePath, data);
            }
        } catch (Exception e) {
            SWLog.ex(TAG, e);
        }
    }

    /**
     * isCallback selects the main-thread handler, otherwise the worker event handler; after stop()
     * both are null and the message is silently dropped.
     */
    protected void sendMessage(boolean isCallback, Message msg) {
        if (isCallback) {
            if (mMainHandler != null) {
                mMainHandler.sendMessage(msg);
            }
        } else {
            if (mEventHandler != null) {
                mEventHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Same routing as sendMessage, with a delay.
     */
    protected void sendMessageDelayed(boolean isCallback, Message msg, long delayMillis) {
        if (isCallback) {
            if (mMainHandler != null) {
                mMainHandler.sendMessageDelayed(msg, delayMillis);
            }
        } else {
            if (mEventHandler != null) {
                mEventHandler.sendMessageDelayed(msg, delayMillis);
            }
        }
    }

    /**
     * Removes pending messages of one code from whichever handler isCallback selects.
     */
    protected void removeMessage(boolean isCallback, int what) {
        if (isCallback) {
            if (mMainHandler != null) {
                mMainHandler.removeMessages(what);
            }
        } else {
            if (mEventHandler != null) {
                mEventHandler.removeMessages(what);
            }
        }
    }

    /**
     * Worker-thread dispatcher for native and local events. It holds a strong reference to the
     * data source and calls listeners inside try/catch, so one failing callback does not stop
     * later messages. sErrNum and isCallBackCameraSuccess live for the handler's lifetime and
     * govern the camera callbacks.
     */
    private static class EventHandler extends Handler {
        int sErrNum;
        boolean isCallBackCameraSuccess;
        private SWDataSource mDataSource;

        EventHandler(SWDataSource sdk, Looper looper) {
            super(looper);
            mDataSource = sdk;
            sErrNum = 0;
            isCallBackCameraSuccess = false;
        }

        @Override
        public void handleMessage(Message msg) {
            String result = null;
            Bundle bundle;
            String resultMessage;
            int arg;

            switch (msg.what) {
                // Width and height come from nativeOnVideoStreamChanged.
                case PLAY_RESOLUTION_CHANGED:
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onVideoSizeChanged(msg.arg1, msg.arg2);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                // Marks the play state as reconnecting (1), stamps the time on the first attempt,
                // flags uploads as auto-reconnect and forwards count and delay.
                case PLAY_ONRECONNECTING:
                    try {
                        if (mDataSource != null && mDataSource.commonStates != null && mDataSource.commonStates.getPlayState() != null) {
                            mDataSource.commonStates.getPlayState().setReConnectingState(1);
                        }
                        if (msg.arg1 == 1) {
                            if (mDataSource != null && mDataSource.commonStates != null) {
                                mDataSource.commonStates.setReConnecttingTime(System.currentTimeMillis());
                            }
                        }

                        if (mDataSource != null && mDataSource.mListener != null) {
                            UploadUtils.setIsAutoReconnect(true);
                            mDataSource.onReconnecting(msg.arg1, msg.arg2);
                        }
                    } catch (Exception e) {
                        SWLog.ex("PLAY_ONRECONNECTING", e);
                    }
                    break;
                // Records the TCP link result; on success (0) also stores the time elapsed since
                // play start.
                case PLAY_TCP_CONNECTED:
                    try {
                        if (mDataSource != null && mDataSource.baseInfo != null) {
                            SWLog.i(TAG, "PLAY_TCP_CONNECTED state: " + msg.arg1 + ", reconnectNum: " + msg.arg2);
                            mDataSource.baseInfo.setTcpLinkConnectResult(msg.arg1);
                            if (msg.arg1 == 0) {
                                if (mDataSource != null) {
                                    mDataSource.baseInfo.setTcpConnectTime(System.currentTimeMillis() - mDataSource.baseInfo.getStartPlayTime());
                                }
                            }
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }

                    break;
                // arg1 0 together with arg2 1 recreates the WebRTC client. In every case the
                // signal link result is tracked, with the connect time recorded on success.
                case PLAY_ONWSSHAKE_SUCCESSED:
                    /***********************  ws 信令协商结果  ****************************************************/
                    if (msg.arg1 == 0 && msg.arg2 == 1) {
                        if (mDataSource != null) {
                            mDataSource.onReCreateWebrtcClient();
                        }
                    }
                    try {
                        if (mDataSource != null && mDataSource.baseInfo != null) {
                            SWLog.i(TAG, "PLAY_ONWSSHAKE_SUCCESSED state: " + msg.arg1 + ", reconnectNum: " + msg.arg2);
                            mDataSource.baseInfo.setSignalLinkConnectResult(msg.arg1);
                            if (msg.arg1 == 0) {
                                if (mDataSource != null) {
                                    mDataSource.baseInfo.setSignalConnectTime(System.currentTimeMillis() - mDataSource.baseInfo.getStartPlayTime());
                                }
                            }
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                // The screen response carries JSON text. Its sdp member, if present, goes to
                // onWebrtcSdp. The whole text is then passed to onWebrtcCandidate, even if JSON
                // parsing failed.
                case PLAY_ONGATEWAY_NOTIFY:
                    int h265Event = msg.arg1;
                    switch (h265Event) {
                        case GATEWAY_STATE_REQUEST_SCREEN_RES_EVENT:
                            String param;
                            if (msg.obj instanceof String) {
                                if (mDataSource != null) {
                                    param = (String) msg.obj;
                                    JSONObject jsonObject;
                                    if (!TextUtils.isEmpty(param)) {
                                        try {
                                            jsonObject = new JSONObject(param);
                                            if (jsonObject.has("sdp")) {
                                                String sdp = jsonObject.getString("sdp");
                                                if (mDataSource != null) {
                                                    mDataSource.onWebrtcSdp(sdp);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // 发送candidate
                                        if (mDataSource != null) {
                                            mDataSource.onWebrtcCandidate(param);
                                        }
                                    }
                                }
                            }
                            break;
                        // In gateway mode the SDK information and the nav bar query wait for this
                        // state instead of PLAY_ONCONNECTED.
                        case GATEWAY_STATE_WEBRTC_UP:
                            if (mDataSource != null) {
                                mDataSource.sendSdkInformation();
                                mDataSource.getNavBarState();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // P2P offer answers and candidates arrive as plain strings in msg.obj.
                case PLAY_ONP2P_NOTIFY:
                    int p2pState = msg.arg1;
                    switch (p2pState) {
                        case WEBRTC_P2P_STATE_SHAKE_OFFER_RES:
                            if (msg.obj instanceof String) {
                                if (mDataSource != null) {
                                    String sdp = (String) msg.obj;
                                    mDataSource.onWebrtcSdp(sdp);
                                }
                            }
                            break;
                        case WEBRTC_P2P_STATE_SHAKE_ON_CANDIDATE:
                            if (msg.obj instanceof String) {
                                if (mDataSource != null) {
                                    // 发送candidate
                                    mDataSource.onWebrtcCandidate((String) msg.obj);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    break;
                // Non-gateway sessions send SDK info, query the nav bar and start the encryption
                // handshake here. Reconnect timing is then tracked and the reconnect timestamp
                // reset to -1. The play state is set to 2 unless paused, the listener is told, and
                // reconnect statistics are cleared.
                case PLAY_ONCONNECTED:
                    /***********************   信令协商结果  ****************************************************/
                    if (mDataSource != null) {
                        if (mDataSource.mApiLevel != 4) {
                            mDataSource.sendSdkInformation();
                            mDataSource.getNavBarState();
                            /*握手加密方式*/
                            mDataSource.sendTransparentEncodeShake(true);
                        }
                        try {
                            if (mDataSource != null && mDataSource.commonStates != null) {
                                mDataSource.commonStates.setReConnecttingTime(-1L);
                            }
                            if (LogBean.getReConnectCount() > 0) {
                                TrackingUtils.handlerReconnect(mDataSource.sdkTrackingData, LogBean.getReConnectCount(),
                                        (System.currentTimeMillis() - LogBean.getReconnectStartTime()));
                            }
                            // 暂停状态下不更新重连状态
                            if (mDataSource != null && mDataSource.commonStates != null && mDataSource.commonStates.getPlayState() != null
                                    && mDataSource.commonStates.getPlayState().getPauseState() == 1) {
                            } else {
                                if (mDataSource != null && mDataSource.commonStates != null && mDataSource.commonStates.getPlayState() != null) {
                                    mDataSource.commonStates.getPlayState().setReConnectingState(2);
                                }
                            }
                            if (mDataSource != null && mDataSource.mListener != null) {
                                mDataSource.mListener.onConnected();
                            }
                        } catch (Exception e) {
                            SWLog.ex(TAG, e);
                        }
                    }
                    SWDataSource.clearReconnectInfo();
                    break;
                // Reports a disconnect at most once. Nothing is done when an error code has
                // already been reported in commonStates. The upload and report are skipped while
                // paused or when isErrCodeReport is already set. For error 65520, when Util says
                // the SDK handles unsupported video, noSupportVideoStream("requestH264") is called
                // instead of reporting a disconnect.
                case PLAY_ONDISCONNECTED:
                case PLAY_KICKED_OUT:
                    try {
                        if (mDataSource.mListener != null && mDataSource.commonStates != null && !mDataSource.commonStates.isReportErrCode()) {
                            if (mDataSource.isChangeVideoDecodeType) {
                                TrackingUtils.handlerChangedEndDecodeInfo(mDataSource.baseInfo, false);
                                mDataSource.isChangeVideoDecodeType = false;
                            }
                            // The error code is stored even while paused; only the upload and the
                            // listener report are skipped.
                            mDataSource.commonStates.setErrCode(msg.arg1);
                            if ((mDataSource.commonStates.getPlayState() == null || mDataSource.commonStates.getPlayState().getPauseState() != 1) && !mDataSource.isErrCodeReport) {
                                //  错误码上报
                                StatisticsHelper.upErrLog(msg.arg1);

                                if (65520 == msg.arg1 && Util.isSdkHandleNotSupportVideo()) {
                                    if (mDataSource != null && mDataSource.internalListener != null) {
                                        mDataSource.internalListener.noSupportVideoStream("requestH264");
                                    }
                                } else {
                                    String msgStr = null;
                                    if (msg.obj != null) {
                                        msgStr = (String) msg.obj;
                                    }
                                    if (mDataSource != null) {
                                        mDataSource.handleDisconnect(msg.arg1, msgStr);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Both carry text in msg.obj: plain output goes to onCloudAppNotification, while
                // clipboard output is parsed by CommonUtils.parseClipper first.
                case PLAY_ONOUTPUTSTRING:
                case PLAY_ONOUTPUTCLIPER:
                    String clipData;
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            if (msg.obj != null && msg.obj instanceof String) {
                                clipData = (String) msg.obj;
                            } else {
                                clipData = null;
                            }
                            //字符输出
                            if (PLAY_ONOUTPUTSTRING == msg.what) {
                                mDataSource.mListener.onCloudAppNotification(clipData);
                            } else {
                                //剪切板输出
                                String mClipData = CommonUtils.parseClipper(clipData);
                                mDataSource.mListener.onCopyFromRemote(mClipData);
                            }
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                // arg1 is the result code, msg.obj the file path and the bundle's msg the message;
                // the final 2 is passed through as given.
                case PLAY_ONOUT_FILE_URL:
                    bundle = msg.getData();
                    arg = msg.arg1;
                    String screenshotPath = null;
                    if (msg.obj != null && msg.obj instanceof String) {
                        screenshotPath = (String) msg.obj;
                    }
                    resultMessage = bundle.getString("msg", null);

                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onGameScreenshots(screenshotPath, resultMessage, arg, 2);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                case PLAY_ONOUT_GAME_VIDEOFILE_URL:
                    Log.d("game_video", "receive Event");
                    bundle = msg.getData();
                    arg = msg.arg1;
                    String filePath = null;
                    if (msg.obj != null && msg.obj instanceof String) {
                        filePath = (String) msg.obj;
                    }
                    resultMessage = bundle.getString("msg", null);

                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onGameVideo(filePath, resultMessage, arg);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                // 500000 becomes 0.5f; the value is stored in HandlerAV even if the listener
                // throws.
                case PLAY_ONOUTPUTBRIGHT:
                    float brightValue = msg.arg1 / BASE_ONOUTPUTBRIGHT;
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onOutputBright(brightValue);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    HandlerAV.setCloudBright(brightValue);
                    break;
                case PLAY_ONOUTPUTCURSOR:
                    SWLog.i("PLAY_ONOUTPUTCURSOR：" + msg.arg1);
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onRemoteEditModeActive(msg.arg1);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                case PLAY_CLOUDAPP_STATE:
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onCloudAppEvent(msg.arg1, msg.arg2);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                case PLAY_ONSDKINFO_RES:
                    if (msg.obj != null && msg.obj instanceof String) {
                        SWLog.i("PLAY_ONSDKINFO_RES：" + (String) msg.obj);
                    }
                    break;
                case PLAY_CLOUD_NOTIFY:
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onCloudNotify(msg.arg1, (String) msg.obj);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                // The listener may be null here; CommonUtils.handleCloudPhoneEvent receives it as
                // is.
                case PLAY_CLOUD_PHONE_EVENT:
                    if (mDataSource != null) {
                        CommonUtils.handleCloudPhoneEvent(mDataSource.mListener, (String) msg.obj);
                    }
                    break;
                case PLAY_ONSENSORINPUT:
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onSensorInput(msg.arg1, msg.arg2);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                // Rotation is reduced to 0 or 1 (3 becomes 1) and stored in Util for later stream
                // changes. The stream listener gets 1 whenever the current format is landscape,
                // while mListener always gets the reduced value.
                case PLAY_ONSCREENROTATION:
                    msg.arg1 = msg.arg1 % 2;
                    //存储横竖屏切换信息
                    Util.setVideoScreenRotation(msg.arg1);

                    if (mDataSource.mOnVideoStreamChangedListener != null) {
                        if (mDataSource.videoFormat != null && mDataSource.videoFormat.width > mDataSource.videoFormat.height) {
                            SWLog.d(20, "PLAY_ONSCREENROTATION width：" + mDataSource.videoFormat.width + ", height: " + mDataSource.videoFormat.height);
                            mDataSource.mOnVideoStreamChangedListener.onScreenRotation(mDataSource, 1);
                        } else {
                            SWLog.d(20, "PLAY_ONSCREENROTATION rotation: " + msg.arg1);
                            mDataSource.mOnVideoStreamChangedListener.onScreenRotation(mDataSource, msg.arg1);
                        }
                    }
                    try {
                        if (mDataSource.mListener != null) {
                            mDataSource.mListener.onScreenRotation(msg.arg1);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                case PLAY_ONCONTROLUSERCOUNT:
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onControlUserCount(msg.arg1);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                case PLAY_ONCONTROLQUERYAUTH_REQ:
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onControlQueryAuthReq(msg.arg1);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                case PLAY_ONCONTROLAUTHCHANGE:
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onControlAuthChangeNotify(msg.arg1);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                case PLAY_ONCONTROLTIME:
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onControlTime(msg.arg1);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                case PLAY_ONCOPYTOREMOTE_RES:
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onCopyToRemoteRes(msg.arg1);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                // Positive levels update LogBean and upload video info when UploadUtils asks for
                // it. avgRenderDelay is 1000 / arg2, so 25 gives 40. An arg2 of 0 raises
                // ArithmeticException, which is logged, and onControlVideo is skipped for that
                // message.
                case PLAY_ONCONTROLVIDEO_RES:
                    if (msg.arg1 > 0) {
                        if (UploadUtils.needUpload(msg.arg1)) {
                            LogBean.setCurrentVideoLevel(msg.arg1);
                            StatisticsHelper.upStatInfo("videoInfo");
                        }
                    }

                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.avgRenderDelay = 1000 / msg.arg2;
                            mDataSource.mListener.onControlVideo(msg.arg1, msg.arg2);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                case PLAY_ONSCREEN_SHARED_RES:
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onScreenSharing(msg.arg1 != 0, msg.arg2 != 0);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                // Play info updates the net delay first. For API levels 3 and 4 it then goes to
                // the WebRTC handler; otherwise it goes to tracking, the listener and, when
                // enabled, full-link collection.
                case PLAY_ONINFO:
                    String info = (String) msg.obj;
                    LogBean.setNetDelay(UploadUtils.getNetDelay(info));
                    try {
                        if (mDataSource != null) {
                            if (mDataSource.mApiLevel == 3
                                    || mDataSource.mApiLevel == 4) {
                                mDataSource.onGetWebrtcPlayInfo(info);
                            } else {
                                if (mDataSource.mListener != null) {
                                    TrackingUtils.handlerAnalysisPlayInfo(mDataSource.sdkTrackingData, info);
                                    mDataSource.mListener.onPlayInfo(info);

                                    if (FullLinkVideoQualityUtil.sAllowCollectEvaData) {
                                        FullLinkVideoQualityUtil.appendData(info);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                // Only session id 1 is forwarded, as a failure carrying arg2 and the text; all
                // other responses are dropped.
                case PLAY_ONTRANSPARENTMSG_RES:
                    arg = msg.arg2;
                    if (msg.obj instanceof String) {
                        result = (String) msg.obj;
                    }
                    int strSessionId = msg.arg1;
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            if (strSessionId == 1) {
                                mDataSource.mListener.onTransparentMsgFail(arg, strSessionId + "", result);
                            }
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                // Incoming requests reach both listener overloads; the second also receives the
                // event code and 0.
                case PLAY_ONTRANSPARENTMSG_REQ:
                    String content = null;
                    if (msg.obj instanceof String) {
                        content = (String) msg.obj;
                    }
                    String msgExtra = msg.getData().getString("msg", null);
                    arg = msg.arg1;
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onTransparentMsg(arg, content, msgExtra);
                            // 自定义透传协议
                            mDataSource.mListener.onTransparentMsg(msg.what, 0, arg, content, msgExtra);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                case PLAY_ONKEYBOARDTYPE:
                    SWLog.i("PLAY_ONKEYBOARDTYPE：" + msg.arg1);
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onKeyboardType(msg.arg1);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                // Offers the sensor-on request to HandlerAV with a callback. If HandlerAV does not
                // take it, the listener gets onSensorInput instead. isCallBackCameraSuccess is
                // reset so that onCameraOpen(true) fires once per request.
                case PLAY_ONSENSORINPUT_ON:
                    SWLog.d(12, "PLAY_ONSENSORINPUT_ON type:" + msg.arg1 + " on param:" + (String) msg.obj);
                    if (mDataSource != null && mDataSource.mListener != null) {
                        isCallBackCameraSuccess = false;
                        if (HandlerAV.handlerOutput(msg.arg1, 1, (String) msg.obj, new IAVcallback() {
                            @Override
                            public void log(String str) {
                                SWLog.i(TAG, str);
                            }

                            @Override
                            public void log(Exception e, String str) {
                                SWLog.ex(TAG + " " + str, e);
                            }

                            @Override
                            public void sendAVData(int videoValue, int obj, byte[] data) {
                                SWLog.d(12, "sendAVData avType: " + videoValue + ", frameType: " + obj + ", len: " + data.length);
                                // Values 199 and 212 are sent as video and 211 as audio; any other
                                // value is ignored.
                                switch (videoValue) {
                                    case 199:
                                    case 212:
                                        if (mDataSource != null) {
                                            mDataSource.sendVideo(obj, data);
                                        }
                                        if (!isCallBackCameraSuccess && mDataSource != null && mDataSource.mListener != null) {
                                            mDataSource.mListener.onCameraOpen(true);
                                            isCallBackCameraSuccess = true;
                                        }
                                        break;
                                    case 211:
                                        if (mDataSource != null) {
                                            mDataSource.sendAudio(obj, data);
                                        }
                                        break;

                                }

                            }

                            // Only the first error over the handler's life is uploaded and
                            // reported as a camera failure, because sErrNum only grows.
                            @Override
                            public void onErr(String str) {
                                SWLog.i(TAG, "onErr sErrNum: " + sErrNum);
                                if (sErrNum == 0) {
                                    StatisticsHelper.upErrLog(10009, TAG + " " + str);
                                    // 打开摄像头失败
                                    if (mDataSource != null && mDataSource.mListener != null) {
                                        mDataSource.mListener.onCameraOpen(false);
                                    }
                                }
                                sErrNum++;
                            }

                            @Override
                            public void onRequestPermission(String permission) {
                                try {
                                    if (mDataSource != null && mDataSource.mListener != null) {
                                        mDataSource.mListener.onRequestPermission(permission);
                                    }
                                } catch (Exception e) {
                                    SWLog.ex(TAG, e);
                                }
                            }
                        }) == false) {
                            try {
                                if (mDataSource != null && mDataSource.mListener != null) {
                                    mDataSource.mListener.onSensorInput(msg.arg1, 1, (String) msg.obj);
                                }
                            } catch (Exception e) {
                                SWLog.ex(TAG, e);
                            }
                        }
                    }
                    break;
                // Same hand-off for the off request, with no callback.
                case PLAY_ONSENSORINPUT_OFF:
                    SWLog.d(12, "PLAY_ONSENSORINPUT_OFF type:" + msg.arg1 + " off param:" + (String) msg.obj);
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            if (HandlerAV.handlerOutput(msg.arg1, 0, (String) msg.obj, null) == false) {
                                mDataSource.mListener.onSensorInput(msg.arg1, 0, (String) msg.obj);
                            }
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                case PLAY_CONTROL_SENSOR_PLAY_RES:
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onSensorControlResult(msg.arg1, msg.arg2);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                // An arg2 of 1 means remote sensor use has started, which withdraws local control
                // permission in both HandlerAV and hasControlPermission.
                case PLAY_CONTROL_SENSOR_PERMISSION_NOTIFY:
                    boolean isSensorStart = msg.arg2 == 1;
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            HandlerAV.setHasControlPermission(!isSensorStart);
                            mDataSource.hasControlPermission.set(!isSensorStart);
                            mDataSource.mListener.onSensorControlPermissionChanged(msg.arg1, isSensorStart);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                // A remote handshake request is answered with the local list first, and then the
                // remote list in msg.obj is intersected.
                case PLAY_ONTRANSPARENT_ENCODE_SHAKE_REQ:
                    try {
                        if (mDataSource != null) {
                            /*返回给本地的支持的加密方式*/
                            mDataSource.sendTransparentEncodeShake(false);
                            mDataSource.handleCommonEncode(msg.obj);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                case PLAY_ONTRANSPARENT_ENCODE_SHAKE_RES:
                    SWLog.i("PLAY_ONTRANSPARENT_ENCODE_SHAKE_RES：" + msg.arg1);
                    try {
                        if (mDataSource != null) {
                            mDataSource.handleCommonEncode(msg.obj);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                // Encrypted messages are decoded with the type in arg2 before they reach the
                // listener.
                case PLAY_ONTRANSPARENT_ENCODED_MSG_REQ:
                    int sessionId = msg.arg1;
                    String resultData = Util.decodeMsg(msg.obj, msg.arg2);
                    bundle = msg.getData();
                    resultMessage = bundle.getString("msg", null);
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onTransparentMsg(sessionId, resultData, resultMessage);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                case PLAY_VIDEO_QUALITY_CHANGED:
                    try {
                        if (mDataSource != null && mDataSource.sdkTrackingData != null) {
                            TrackingUtils.handlerVideoQuality(mDataSource.sdkTrackingData, (String) msg.obj);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                case PLAY_NAV_BAR_STATE:
                    SWLog.i("PLAY_NAV_BAR_STATE：" + msg.arg1);
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onNavBarState(msg.arg1);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                case PLAY_REMOTE_KEYBOARD_RES:
                    SWLog.i("PLAY_REMOTE_KEYBOARD_RES：" + msg.arg1);
                    try {
                        if (mDataSource != null && mDataSource.mListener != null) {
                            mDataSource.mListener.onRemoteKeyboardActive(msg.arg1);
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                // Posted locally; onGetWebrtcState runs on the worker thread.
                case HANDLER_GET_WEBRTC_STATE:
                    if (mDataSource != null) {
                        mDataSource.onGetWebrtcState();
                    }
                    break;
                // Touch events queued as a TouchBean are sent on this thread unless control events
                // are disabled.
                case HANDLER_SEND_TOUCH_EVENT:
                    try {
                        TouchBean touchBean = (TouchBean) msg.obj;
                        if (mDataSource != null && (mDataSource.commonStates == null || mDataSource.commonStates.isEnableControlEvent())) {
                            synchronized (mDataSource.lock) {
                                mDataSource.nativeSendTouchEvent(touchBean.getEventAction(), touchBean.getPointerCount(), touchBean.getX(), touchBean.getY(), touchBean.getForce());
                            }
                        }
                    } catch (Exception e) {
                        SWLog.ex(TAG, e);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Main-thread handler used only to create the WebRTC client with arg1.
     */
    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MAIN_HANDLER_CREATE_WEBRTC_CLIENT:
                    onCreateWebrtcClient(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps the remote types that exactly match an entry of Util.MSG_ENCODE_ARRAY, in remote
     * order. With a local array holding 1 and 3, "3,7,1" gives [3, 1], while " 1" with a space
     * does not match. A non-empty result replaces supportEncryptList and is reported to the
     * listener; an empty one keeps the old list.
     */
    private void handleCommonEncode(Object msgGet) {
        if (msgGet != null && msgGet instanceof String) {
            String supportedEncrypt = (String) msgGet;
            String[] encryptList = supportedEncrypt.split(",");
            List<Integer> supportIntList = new ArrayList<Integer>();
            for (int i = 0; i < encryptList.length; i++) {
                for (int encryptType : Util.MSG_ENCODE_ARRAY) {
                    if (TextUtils.equals(encryptList[i], String.valueOf(encryptType))) {
                        supportIntList.add(encryptType);
                    }
                }
            }

            if (supportIntList.size() > 0) {
                supportEncryptList = supportIntList;
                SWLog.d(TAG, "Transparent support encrypt list:" + Util.intList2String(supportIntList));
                if (mListener != null) {
                    mListener.onSupportMsgEncryptTypes(supportIntList);
                }
            } else {
                SWLog.e(TAG, "Transparent Shake is not common encrypt" + supportedEncrypt);
            }
        } else {
            SWLog.e(TAG, "Transparent Shake supportEncrypts is null or not String");
        }
    }

    /**
     * Sends the full local encryption list as text built by Util.intList2String, always with
     * session id 0. A request also clears supportEncryptList, so encrypted sends are refused until
     * handleCommonEncode stores the agreed list.
     */
    private void sendTransparentEncodeShake(boolean isReq) {
        List<Integer> encryptList = Arrays.asList(Util.MSG_ENCODE_ARRAY);
        String supportedList = Util.intList2String(encryptList);
        if (supportedList.length() > 0) {
            synchronized (lock) {
                if (isReq) {
                    supportEncryptList.clear();
                    int sessionId = 0;
                    nativeSendTransparentEncodeShakeReq(sessionId, supportedList.toString());
                } else {
                    int sessionId = 0;
                    nativeSendTransparentEncodeShakeRes(sessionId, supportedList.toString());
                }
            }
        }
    }

    /**
     * Key down and up map to actions 1 and 2 of sendKeyEvent.
     */
    @Override
    public void onKeyDown(int keyCode) {
        sendKeyEvent(1, keyCode);
    }

    @Override
    public void onKeyUp(int keyCode) {
        sendKeyEvent(2, keyCode);
    }

    /**
     * Maps a MotionEvent action to a native touch action. Every call restarts the foreground idle
     * timer, even when control events are disabled. x, y and force are changed in place for
     * pointer-up, up, cancel and scroll, and x[0] and y[0] must exist for the log line.
     */
    @Override
    public void onTouchEvent(int eventAction, int pointerCount, int[] x, int[] y, float[] force, MotionEvent event) {
        resetTime(true);
        SWLog.d(16, "eventAction: " + eventAction + ", x: " + x[0] + ", y: " + y[0]);
        switch (eventAction) {
            // 多手指按下
            case MotionEvent.ACTION_POINTER_DOWN:
            // Any new finger sends DOWN with all current pointers.
            case MotionEvent.ACTION_DOWN:
                sendTouchEvent(SW_ACTION_DOWN, pointerCount, x, y, force);
                break;
            // 多手指抬起
            case MotionEvent.ACTION_POINTER_UP:
                // Pointer-up is forwarded only for business types 0 and 2. The lifted index gets
                // -1 coordinates: with three pointers and index 1 lifted, x becomes {x0, -1, x2}.
                // getActionIndex gives a pointer index, not a pointer id.
                if (0 == mBusinessType || 2 == mBusinessType) {
                    int liftedPointerId = event.getActionIndex();
                    if (liftedPointerId >= 0 && liftedPointerId < pointerCount) {
                        x[liftedPointerId] = -1;
                        y[liftedPointerId] = -1;
                        force[liftedPointerId] = -1;
                    }
                    sendTouchEvent(SW_ACTION_UP, pointerCount, x, y, force);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                sendTouchEvent(SW_ACTION_MOVE, pointerCount, x, y, force);
                break;
            // Mouse hover is sent as a game-controller event of type 22, with x and y in the sixth
            // and seventh arguments.
            case MotionEvent.ACTION_HOVER_MOVE:
                if (Util.isUseMouse()) {
                    synchronized (lock) {
                        SWLog.d(16, "mouse move x: " + x[0] + ", y: " + y[0]);
                        sendInputGameController(0, 0, 22, 0, 0, x[0], y[0], 0, 0);
                    }
                }
                break;
            // A final up or cancel marks every pointer with -1.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Arrays.fill(x, 0, pointerCount, -1);
                Arrays.fill(y, 0, pointerCount, -1);
                Arrays.fill(force, 0, pointerCount, -1);
                sendTouchEvent(SW_ACTION_UP, pointerCount, x, y, force);
                break;
            // Scroll reuses the arrays: force[0] and force[1] carry the roller step and count. The
            // pointerCount slot carries the direction: 2 for negative vertical scroll, 3
            // otherwise. force needs at least two entries.
            case MotionEvent.ACTION_SCROLL:
                force[0] = Util.getRollerStep();
                force[1] = Util.getRollerNum();
                int direction;
                float vScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                if (vScroll < 0) {
                    direction = 2;
                } else {
                    direction = 3;
                }
                SWLog.d(16, "ACTION_SCROLL step: " + force[0] + ", num: " + force[1] + ", index: " + direction);
                sendTouchEvent(SW_ACTION_ROLLER, direction, x, y, force);
                break;
            default:
                break;
        }
    }

    /**
     * Shared gate for all touch output: drops the event when commonStates disables control events.
     */
    protected void sendTouchEvent(int eventAction, int pointerCount, int[] x, int[] y, float[] force) {
        if (commonStates != null && !commonStates.isEnableControlEvent()) {
            return;
        }

        synchronized (lock) {
            nativeSendTouchEvent(eventAction, pointerCount, x, y, force);
        }
    }

    /**
     * Zeroes the reconnect count, result and timestamps in LogBean; called on start and after each
     * successful connect.
     */
    private static void clearReconnectInfo() {
        LogBean.setReConnectCount(0);
        LogBean.setReconnectResult(0);
        LogBean.setReconnectStartTime(0);
        LogBean.setReconnectSuccessTime(0);
        LogBean.setReconnectFailTime(0);
    }

    /**
     * Uploads reconnect statistics only if at least one attempt was made, stamping the success or
     * failure time.
     */
    private static void statisticsReconnectInfo(boolean isSuccess) {
        if (LogBean.getReConnectCount() > 0) {
            long time = System.currentTimeMillis();
            if (isSuccess) {
                LogBean.setReconnectSuccessTime(time);
                LogBean.setReconnectResult(1);
            } else {
                LogBean.setReconnectFailTime(time);
                LogBean.setReconnectResult(0);
            }
            StatisticsHelper.upStatInfo("reconnectInfo");
        }
    }

    /**
     * Reflects the last sensor-permission notification; true until one says otherwise.
     */
    public boolean getHasControlPermission() {
        return hasControlPermission.get();
    }

    // native方法声明
    private native void nativeSetup(int videoTrackType);

    private native void nativeSetId(int videoTrackId);

    private native int nativeSetLoginParams(String ip, int port, int userId, String sessionId, String sn, int type);

    private native void nativeSetInstanceType(int type);

    private native void nativeSetControlBitrate(int bitrate);

    private native int nativeGetNavBarState();

    private native int nativeSetNavBarState(int state);

    private native void nativeSetAutoControlVideoQuality(int type);

    private native int nativeSetPlayParams(String cloudPhoneId, int encodeType, int width, int height,
                                           int maxFPS, int minFPS, int bitrate, int gop,
                                           int videoLevel, int videoQuality, int playAudio, int apiLevel, int signalServer);

    private native int nativeStart();

    private native int nativeSendVideo(int flags, byte[] video);

    private native int nativeSendAudio(int flags, byte[] audio);

    private native int nativeSendKeyEvent(int eventAction, int keycode);

    private native int nativeSetActiveKeyboard(int state);

    /**
     * x, y and force are parallel per-pointer arrays where -1 marks a lifted pointer; for the
     * roller action, pointerCount holds the scroll direction.
     */
    private native int nativeSendTouchEvent(int type, int pointerCount, int[] x, int[] y, float[] force);

    private native int nativeAcquireSensorControl(int priority);

    private native int nativeSendInputCompass(float value1, float value2, float value3);

    private native int nativeSendInputStepDetector(float values);

    private native int nativeSendInputStepCount(float values);

    private native int nativeSendInputLight(float values);

    private native int nativeSendInputPressure(float values);

    private native int nativeSendInputProximity(float values);

    private native int nativeSendInputTemperature(float values);

    private native int nativeSendInputAccelerometer(float value1, float value2, float value3);

    private native int nativeSendInputAltimeter(float value1, float value2);

    private native int nativeSendInputGyro(float value1, float value2, float value3);

    private native int nativeSendInputMagnetometer(float value1, float value2, float value3);

    private native int nativeSendInputGravity(float value1, float value2, float value3);

    private native int nativeSendInputLocation(float latitude, float longitude, float accuracy, float altitude,
                                               float speed, float course, float floor, float horizontalAccuracy, String ageSeconds);

    private native int nativeSendInputString(byte[] input);

    private native void nativeStop();

    private native void nativeRelease();

    private native int nativeSendInputGameController(int deviceId, int eventSource, int eventType, int eventAction,
                                                     int keycode, int certainly, int axis, int hatAxis, int jcIndex);

    private native void nativeSaveVideo(String filePath);

    private native void nativeSaveAudio(String filePath);

    private native void nativeSaveAV(String filePath);

    private native int nativeAVTransReq(int type);

    private native int nativeSendControlGrant(boolean isGrant);

    private native int nativeCurrentControlMode();

    private native int nativeCopyToRemote(byte[] in, boolean isPull);

    private native int nativeScreenSharing(int isRequest);

    private native void nativeCollectDecodeTime(int count);

    private native void nativeCollectVideoRenderer();

    private native int nativePopVideoFrame(DecoderInputBuffer buffer, int isKeyFrame);

    private native int nativeGetVideoFrameCount();

    private native int nativePopAudioFrame(DecoderInputBuffer buffer, int mime);

    private native int nativeGetAudioFrameCount();

    private native void nativeSetExtraData(int type, String extraData);

    private native void nativeSetReconnectable(boolean isReconnectable);

    private native void nativeSetFixedResolution(boolean isFixed);

    private native int nativeSetSessionId(String sessionId);

    private native int nativeSendInputEmpty(byte[] data);

    /**
     * Encrypted variant; it takes the encryption type agreed in the handshake.
     */
    private native int nativeSendTransparentMsgEncodedReq(int sessionId, String data, String extData, int encryptType);
    private native int nativeSendTransparentMsgReq(int flags, String reqData, String extData);

    private native int nativeSendTransparentMsgRes(int requestId, int sessionId, String extData);

    private native int nativeSendKeyboardSwitch(int type);

    private native void nativeSetBusinessType(int type);

    private native void nativeSetDiscardVideoFrameNum(int videoFrameNum);

    private native void nativeRequestTimeStamp(boolean isEva, boolean isFullLink);

    /**
     * Both handshake calls take the encryption list text built by sendTransparentEncodeShake.
     */
    private native int nativeSendTransparentEncodeShakeReq(int sessionId, String encrypts);

    private native int nativeSendTransparentEncodeShakeRes(int requestId, String encrypts);

    private native void nativeSetGateWayControlInfo(String ip, int port);

    private native int nativeRequestReconnect();

    private native int nativeSendSdkInformation(String information);

    private native void nativeSendWebrtcSdp(String sdp);

    private native void nativeSendWebrtcCandidate(String sdp_mid, int sdp_m_line_index, String candidate);

    /**
     * Receives validCount records of 11 native-order ints each from setVideoLevels; the array can
     * be longer when null levels were skipped.
     */
    private native int nativeSetVideoLevels(byte[] videoLevels, int validCount);

    private native int nativeSetVideoLevel(int videoLevel);

    private native int nativeSetVideoLevel2(int encodeType, int videoQuality, int width, int height,
                                            int videoLevel, int bitrate, int fps);

    private native int nativeGetVideoLevel();

}
