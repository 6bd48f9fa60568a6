/*
 * Runs a WebRTC playback session on an Android surface renderer. It loads the native WebRTC
 * library once per process, creates or recreates a WebRtcClient2 through posted messages, and
 * moves SDP and ICE candidates between the signaling layer and that client. Offers and candidates
 * that arrive before a client exists are held and replayed once one is created. Callbacks from the
 * client drive the session state: ICE state, stats JSON, decode timing, first frame and resolution
 * changes. That state feeds performance counters and the event listeners. Touch input from the
 * view is forwarded to the remote side.
 */
package com.smart.play.touch;

import android.app.Application;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import app.media.stats.StatsUpdater;

import com.smart.base.ErrorCallback;
import com.smart.base.PlayInfo2;
import com.smart.base.SdkEventAdapter;
import com.smart.base.loader.NativeLibLoader;
import com.smart.base.log.DelayParser;
import com.smart.base.report.ErrorMessages;
import com.smart.base.log.LogHelper;
import com.smart.base.log.SessionInfo;
import com.smart.base.util.AppHelper;
import com.smart.log.SmartLog;
import com.smart.play.PlayerConfig;
import com.smart.play.SmartDataSource;
import com.smart.play.perf.PerformanceBean2;
import com.smart.play.webrtc.SignalingListener;
import com.smart.play.webrtc.WebRtcClient2;
import com.smart.videorender.info.RenderInfo;
import com.smart.videorender.webrtc.widget.TouchEventListener;
import com.smart.videorender.webrtc.widget.WebRtcViewRender;
import org.webrtc.IceCandidate;
import org.webrtc.SurfaceViewRenderer;
import com.smart.webrtc.VideoDecoder;
import com.smart.webrtc.VideoDecoderWrapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WebrtcDataSource extends SmartDataSource implements SignalingListener, TouchEventListener {

    private static final String TAG = "SdkDataSourceWebrtc";
    /**
     * The native library is loaded with System.loadLibrary while this is true; when it is false,
     * initialization goes through NativeLibLoader instead.
     */
    private static Boolean sLoadSoEnabled = true;
    protected SurfaceViewRenderer renderer;
    private WebRtcClient2 webrtcClient = null;
    /**
     * Count of client creations carried in arg1 of each 10001 message; it starts at 1 and is
     * pre-incremented on every recreate.
     */
    private int recreateNum = 1;
    /**
     * Holds the latest candidate JSON that arrived while no client existed; each new candidate
     * overwrites it, so only one is replayed.
     */
    private String pendingCandidate = null;
    private String pendingSdp = null;
    /**
     * ICE-failure reconnects made since the last stop or locally gathered candidate; capped at one
     * by onSignalingMessage.
     */
    private int iceReconnectNum = 0;
    private PlayInfo2 playInfo;

    /**
     * Process-wide flag set once the native library has loaded; it short-circuits later initWebrtc
     * calls.
     */
    private static boolean sInitialized;
    private boolean iceConnected = false;
    private int statsCounter = 10;
    private int logCounter = 1;
    /**
     * Wall-clock time of the previous decoded frame, or -1 when the next frame must not produce a
     * delay sample.
     */
    private long lastFrameTime = 0L;
    private PerformanceBean2 playStats;

    /**
     * Desired audio state, kept so a client created later or a resume applies it.
     */
    private boolean audioResumed;
    /**
     * Written from the render callback and read in handleRtcStats, so it is volatile for
     * cross-thread visibility.
     */
    private volatile boolean firstFrameRendered;

    public WebrtcDataSource(SurfaceViewRenderer renderer,
                            int connectNum, SdkEventAdapter listener) {
        super(connectNum, listener);
        this.renderer = renderer;
        audioResumed = false;
        isErrCodeReport = false;

        // Posts message 10001 with recreate count 1 as soon as the source is built.
        Message message = Message.obtain();
        message.what = 10001;
        message.arg1 = recreateNum;
        sendMessageTo(true, message);
        // Only a WebRtcViewRender can report touches back, so other renderers get no touch
        // listener.
        if (renderer instanceof WebRtcViewRender) {
            ((WebRtcViewRender) renderer).setITouch(this);
        }
    }

    @Override
    public int aAVTransReq(int streamType) {
        SmartLog.i(TAG, "aAVTransReq playtype: " + streamType + ", isIceConnected: " + iceConnected);
        // Stream transfer requests are refused with -1 until ICE has reported connected.
        if (iceConnected) {
            return super.aAVTransReq(streamType);
        }
        return -1;
    }

    @Override
    protected void onGetWebrtcState() {
        // Requests stats from the client and schedules message 10002 one second later; nothing is
        // scheduled without a client.
        if (webrtcClient != null) {
            webrtcClient.getStats();
            Message message = Message.obtain();
            message.what = 10002;
            sendMessageDelayedTo(false, message, 1000L);
        }
    }

    @Override
    protected synchronized void stop() {
        SmartLog.i(TAG, "rtc stop");
        // Passes true so release reports a hangup, unlike the recreate and reconnect paths, which
        // pass false.
        stopWebrtcClient(true);
        playInfo = null;
        // Clearing the counter and the error flag lets the next session attempt one ICE reconnect
        // again.
        iceReconnectNum = 0;
        isErrCodeReport = false;
        super.stop();
    }

    public static void init(final Application application, int playerType, boolean isP2P,
                            boolean enableVrm, String accessUser, String userKey, String gslb, Boolean using64Bitso, ErrorCallback main) {

        AppHelper.application = application;

        // When loading succeeds (code 0), the WebRTC Java layer is initialized inside the callback
        // before the caller's callback runs.
        initWebrtc(application, accessUser, userKey, gslb, using64Bitso, 1, null, new ErrorCallback() {
            @Override
            public void onError(int code, String info) {
                if (code == 0 && application != null) {
                    WebRtcClient2.initWebRtc(application);
                }
                if (main != null) {
                    main.onError(code, info);
                }
            }
        });
        // Covers the case where loading had already completed, so the client layer is initialized
        // directly as well.
        if (application != null && sInitialized) {
            WebRtcClient2.initWebRtc(application);
        }

    }

    public static void initWebrtc(final Application application, String accessUser, String userKey,
                                  String gslb, Boolean using64Bitso, final int callTime, NativeLibLoader lib, ErrorCallback main) {
        // A second call reports code 0 to the callback without reloading anything.
        if (sInitialized) {
            if (main != null) {
                main.onError(0, "webrtc Already initialized!");
            }
            return;
        }

        AppHelper.application = application;

        // Synchronous path: success or failure is reported through the callback before this method
        // returns.
        if (sLoadSoEnabled) {
            try {
                System.loadLibrary("jingle_peerconnection_so");
                Log.d(TAG, "loadSo, jingle_peerconnection_so ok!");
            } catch (Throwable e) {
                e.printStackTrace();
                // A load failure leaves sInitialized false, so a later call tries again.
                SessionInfo.setInitError(ErrorMessages.get(8));
                LogHelper.logWithLevel(60500001, "errCode：-12, info: can't find so");
                if (main != null) {
                    main.onError(60500001, "errCode：-12, info: can't find so");
                }
                return;
            }
            sInitialized = true;
            if (main != null) {
                main.onError(0, "load webrtc so!");
            }
            return;
        }

        if (lib == null) {
            lib = new NativeLibLoader();
        }

        // The same loader is passed into retries, so it is released only once, on the final
        // outcome.
        NativeLibLoader finalLib = lib;
        lib.init(accessUser, userKey, gslb, using64Bitso, false, 2, application, (resultCode, resultMsg) -> {
            SmartLog.e(TAG, "initCallBack resultCode: " + resultCode + ", msg: " + resultMsg);
            // retry with another ABI when the native library failed to load
            if (resultCode == 60500001 && !TextUtils.isEmpty(resultMsg) && resultMsg.contains("-11") && callTime < 3) {
                boolean value = using64Bitso;
                // When the message says a 64-bit library was found instead of a 32-bit one, the
                // retry forces the 32-bit build; otherwise it keeps the caller's choice.
                if (resultMsg.contains("64-bit instead of 32-bit")) {
                    value = false;
                }
                SmartLog.e(TAG, "using64Bitso : " + value);
                initWebrtc(application, accessUser, userKey, gslb, value, callTime + 1, finalLib, main);
                return;
            }
            if (resultCode != 0) {
                LogHelper.logWithLevel(60500001, resultMsg);
            } else {
                sInitialized = true;
            }
            if (main != null) {
                main.onError(resultCode, resultMsg);
            }
            // Reached only on a final result; the retry path returns above without releasing.
            finalLib.release();

        });
    }

    /**
     * Locks both the instance and the class, so a release cannot overlap client creation in
     * onCreateWebrtcClient.
     */
    private synchronized void stopWebrtcClient(boolean reportHangup) {
        synchronized (WebrtcDataSource.class) {
            if (webrtcClient != null) {
                SmartLog.i(TAG, "stopWebrtcClient start");
                try {
                    // A failing release is logged and swallowed so the reference is still cleared.
                    webrtcClient.release(reportHangup);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                webrtcClient = null;
                SmartLog.i(TAG, "stopWebrtcClient end");
            }
            // Drops signaling queued for the old client so it is not replayed into the next one.
            pendingCandidate = null;
            pendingSdp = null;
        }
    }

    @Override
    protected synchronized void onCreateWebrtcClient(int recreateNum) {
        synchronized (WebrtcDataSource.class) {
            SmartLog.d(TAG, "onCreateWebrtcClient num: " + recreateNum);
            if (renderer != null) {
                // Creation happens only when there is no live client, so duplicate 10001 messages
                // do nothing.
                if (webrtcClient == null) {
                    webrtcClient = new WebRtcClient2(this);
                    // Reset so the new client's first decoded frame records a time but no delay
                    // sample.
                    lastFrameTime = -1L;

                    webrtcClient.startClient(AppHelper.application, new VideoDecoder.ClientCallback() {
                        @Override
                        public void onDecodedFrame() {
                            long now = System.currentTimeMillis();
                            // Example: frames decoded at 1000 and 1033 ms report a receive delay
                            // of 33.
                            if (lastFrameTime > 0L) {
                                int diff = (int) (now - lastFrameTime);
                                StatsUpdater.updateReceiveFrameDelay(sdkTrackingData, diff);
                            }
                            lastFrameTime = now;
                        }

                        @Override
                        public void onDecodedNotify(int code, String message) {
                            if (code == 0 && baseInfo != null) {
                                baseInfo.setDecodeMessage(message);
                            }
                        }
                    });
                    if (renderer != null) {
                        webrtcClient.setRenderer(renderer);
                    }
                    // Applies the audio state chosen before the client existed.
                    webrtcClient.setAudioEnabled(audioResumed);
                    // A fresh client must reach ICE connected again before aAVTransReq succeeds.
                    iceConnected = false;
                    // apply signaling messages that arrived before the client existed
                    if (!TextUtils.isEmpty(pendingSdp)) {
                        // The offer is replayed before the candidate because WebRTC needs the
                        // remote description set before ICE candidates can be added.
                        onWebrtcSdp(pendingSdp);
                    }
                    if (!TextUtils.isEmpty(pendingCandidate)) {
                        onWebrtcCandidate(pendingCandidate);
                    }
                }
            }
        }
    }

    @Override
    public void onReCreateWebrtcClient() {
        // Releases the old client without a hangup report, then asks for a new one with the next
        // count, for example 1 → 2.
        stopWebrtcClient(false);
        SmartLog.i(TAG, "onReCreateWebrtcClient start");
        Message message = Message.obtain();
        message.what = 10001;
        message.arg1 = ++recreateNum;
        sendMessageTo(true, message);
        SmartLog.i(TAG, "onReCreateWebrtcClient end");
    }

    @Override
    protected void onReconnect(int type, int errCode) {
        if (eventListener != null) {
            eventListener.onReconnecting(type, errCode);
        }

        // The client is released without a hangup report; a new one is created only when a later
        // 10001 message arrives.
        stopWebrtcClient(false);
    }

    @Override
    protected synchronized void onWebrtcCandidate(String json) {
        SmartLog.d(TAG, "onWebrtcCandidate candidate: " + json);
        // Stored first, then cleared only when a client can take it, so a candidate arriving early
        // waits for onCreateWebrtcClient.
        pendingCandidate = json;

        if (!TextUtils.isEmpty(json) && webrtcClient != null) {
            pendingCandidate = null;
            try {
                String sdpMid = null;
                // Missing keys leave mid null and the line index at -1, and the candidate is still
                // passed to the client.
                int sdpMLineIndex = -1;
                String sdp = null;
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("mid")) {
                    sdpMid = jsonObject.getString("mid");
                }
                if (jsonObject.has("mlineindex")) {
                    sdpMLineIndex = jsonObject.getInt("mlineindex");
                }
                if (jsonObject.has("candidate")) {
                    sdp = jsonObject.getString("candidate");
                    // In connect mode 3, the host address inside the candidate line is swapped for
                    // the stream's UDP address before use.
                    if (connectMode == 3) {
                        sdp = convertCandidateAddress(sdp);
                    }
                }

                webrtcClient.addIceCandidate(new IceCandidate(sdpMid, sdpMLineIndex, sdp));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected synchronized void onWebrtcSdp(String json) {
        // Kept as pending unless a client exists; it is replayed after creation.
        pendingSdp = json;
        SmartLog.d(TAG, "onWebrtcSdp len: " + json.length() + ", sdp: " + json);
        if (!TextUtils.isEmpty(json) && webrtcClient != null) {
            pendingSdp = null;

            webrtcClient.handleOffer(json);
        }
    }

    @Override
    public void setYSPlayInfo(PlayInfo2 playInfo) {
        this.playInfo = playInfo;
    }

    @Override
    public void onSignalingMessage(String type, String msg) {
        int len;
        int i;
        switch (type) {
            case "answerSdp":
                // In connect mode 4, each CR or LF becomes a literal two-character escape, so
                // "v=0\r\n" is sent as v=0\r\n with real backslashes and fits on one line.
                if (connectMode == 4) {
                    // escape line breaks so the SDP can be sent as a single line
                    StringBuilder sb = new StringBuilder();
                    len = msg.length();
                    for (i = 0; i < len; i++) {
                        char curChar = msg.charAt(i);
                        if (curChar == '\r') {
                            sb.append("\\r");
                        } else if (curChar == '\n') {
                            sb.append("\\n");
                        } else {
                            sb.append(curChar);
                        }
                    }
                    msg = sb.toString();
                }
                SmartLog.d(TAG, "onWebRtcCallBack type: " + type + ", msg:length: " + msg.length());
                sendWebrtcSdp(msg);
                break;
            case "iceConnectState":
                SmartLog.i(TAG, "TYPE_ICE_CONNECT_STATE, msg: " + msg);
                if ("iceConnectFailed".equals(msg)) {
                    // Only one reconnect per cycle, and none once handleDisconnect has already
                    // reported an error to the app.
                    if (iceReconnectNum < 1 && !isErrCodeReport) {
                        iceReconnectNum++;
                        SmartLog.i(TAG, "TYPE_ICE_CONNECT_FAILED, iceReconnectNum: " + iceReconnectNum);
                        requestReconnect();
                    }
                } else if ("iceConnectConnected".equals(msg)) {
                    if (baseInfo != null) {
                        baseInfo.setIceState(0);
                        // Connect time is measured from the session start time held in baseInfo.
                        baseInfo.setIceConnectTime(System.currentTimeMillis() - baseInfo.getStartTime());
                    }
                    iceConnected = true;
                }
                break;
            case "VideoReceiveStream":
                parseDecodeTime(msg);
                break;
            case "CRWI":
                parseRtt(msg);
                break;
            case "RTCStats":
                handleRtcStats(msg);
                break;
            default:
                break;
        }
    }

    private void parseRtt(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            try {
                // Example: "...,rtt=45,..." gives "rtt=45,...", is cut at the comma to "rtt=45",
                // and the first 4 characters are skipped to give 45. A missing "rtt=" or comma
                // throws, and the exception is silently ignored.
                String info = msg.substring(msg.indexOf("rtt="));
                int rtt = Integer.valueOf(info.substring(0, info.indexOf(",")).substring(4));
                if (playStats != null) {
                    playStats.setRtt(rtt);
                }
                SmartLog.d(TAG, "handlerCRWI rtt: " + rtt);
            } catch (Exception e) {
            }
        }
    }

    private void parseDecodeTime(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            int index = msg.indexOf("{ssrc:");
            // The check is for > 0, so the "{ssrc:" object must follow some prefix; only the text
            // from that brace onward is parsed as JSON.
            if (index > 0) {
                msg = msg.substring(index);
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    if (jsonObject.has("decode_ms")) {
                        int decodeTime = jsonObject.getInt("decode_ms");
                        if (playStats != null) {
                            playStats.setDecodeTime(decodeTime);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleRtcStats(String msg) {
        // Created lazily, so the null check in the next condition always passes once here.
        if (playStats == null) {
            playStats = new PerformanceBean2();
        }
        if (!TextUtils.isEmpty(msg) && playStats != null) {
            try {
                if (!firstFrameRendered) {
                    statsCounter++;
                    if (statsCounter >= 3) {
                        statsCounter = 0;
                    }
                }
                JSONObject jsonObject = new JSONObject(msg);
                if (jsonObject.has("decoderImplementation")) {
                    String decoderImplementation = jsonObject.getString("decoderImplementation");
                    if (baseInfo != null && baseInfo.getDecoderInfo() != null) {
                        baseInfo.getDecoderInfo().setImplementation(decoderImplementation);
                        if (!TextUtils.isEmpty(decoderImplementation)) {
                            String codecType;
                            String hardWare;
                            // "hevc" is matched case-sensitively and "h265" case-insensitively;
                            // any other implementation string is treated as H.264.
                            if (decoderImplementation.contains("hevc")
                                    || decoderImplementation.toLowerCase().contains("h265")) {
                                codecType = "video/hevc";
                                hardWare = "H265HardDecode";
                            } else {
                                codecType = "video/avc";
                                hardWare = "H264HardDecode";
                            }
                            if (baseInfo != null) {
                                baseInfo.setDecodeType(hardWare);
                            }
                            if (internalListener != null) {
                                internalListener.onCodecTypeChanged(codecType);
                            }
                        }
                    }
                }
                if (jsonObject.has("mediaType")) {
                    String mediaType = jsonObject.getString("mediaType");
                    if ("video".equals(mediaType)) {
                        if (jsonObject.has("packetsReceived")) {
                            long packetsReceived = jsonObject.getLong("packetsReceived");
                            playStats.setPacketsReceived(packetsReceived);
                        }
                        if (jsonObject.has("packetsLost")) {
                            long packetsLost = jsonObject.getLong("packetsLost");
                            playStats.setPacketsLost(packetsLost);
                        }
                        if (jsonObject.has("framesReceived")) {
                            long framesReceived = jsonObject.getLong("framesReceived");
                            playStats.setFramesReceived(framesReceived);
                            if (jsonObject.has("framesDecoded")) {
                                jsonObject.getLong("framesDecoded");
                                if (jsonObject.has("framesDropped")) {
                                    jsonObject.getLong("framesDropped");
                                }
                            }
                        }
                        if (jsonObject.has("frameWidth")) {
                            int width = jsonObject.getInt("frameWidth");
                            playStats.setWidth(width);
                        }
                        if (jsonObject.has("frameHeight")) {
                            int height = jsonObject.getInt("frameHeight");
                            playStats.setHeight(height);
                        }
                        if (jsonObject.has("framesDropped")) {
                            long framesDropped = jsonObject.getLong("framesDropped");
                            playStats.setFramesDropped(framesDropped);
                        }

                        if (jsonObject.has("bytesReceived")) {
                            long bytesReceived = jsonObject.getLong("bytesReceived");
                            playStats.setBytesReceived(bytesReceived);
                        }
                        if (jsonObject.has("lastPacketReceivedTimestamp")) {
                            // The timestamp arrives as a double and is truncated to whole units.
                            long lastPacketReceivedTimestamp = (long) jsonObject.getDouble("lastPacketReceivedTimestamp");
                            playStats.setLastPacketReceivedTime(lastPacketReceivedTimestamp);
                        }
                        if (jsonObject.has("framesPerSecond")) {
                            int framesPerSecond = (int) jsonObject.getDouble("framesPerSecond");
                            playStats.setFps(framesPerSecond);
                        } else {
                            // A report without framesPerSecond resets fps to 0 rather than keeping
                            // the last value.
                            playStats.setFps(0);
                        }
                        if (jsonObject.has("decoderImplementation")) {
                            String decoderImplementation = jsonObject.getString("decoderImplementation");
                            SessionInfo.setUserId(decoderImplementation);
                        }

                        if (eventListener != null && playStats != null) {
                            // average decode time since the last report
                            if (VideoDecoderWrapper.sDecodeNum > 0 && VideoDecoderWrapper.sDecodeTimeMs > 0) {
                                playStats.setDecodeTime(VideoDecoderWrapper.sDecodeTimeMs / VideoDecoderWrapper.sDecodeNum);
                                VideoDecoderWrapper.sDecodeNum = 0;
                                VideoDecoderWrapper.sDecodeTimeMs = 0;
                            }

                            String info = playStats.toString();

                            // The counter is reset to 0 and incremented before the check, so the
                            // check passes and the line is logged on every report.
                            logCounter++;
                            if (logCounter >= 1) {
                                SmartLog.i("performance", playStats.getBitrate() + ", " + playStats.getDecodeStartTime()
                                        + ", " + playStats.getFps() + ", " + (playStats.getEvaDelayTime() / 2) +
                                        ", " + playStats.getPacketLoss() + ", " + playStats.getLossRate());
                                logCounter = 0;
                            }

                            SessionInfo.setAppId(DelayParser.parseDelayTime(info));
                            SessionInfo.setVideoWidth(playStats.getWidth());
                            SessionInfo.setVideoHeight(playStats.getHeight());

                            // The loss-rate string "-∞" becomes negative infinity; any other
                            // string is parsed as a float.
                            float lossRate = playStats.getLossRate().equals("-∞") ? Float.NEGATIVE_INFINITY : Float.valueOf(playStats.getLossRate());
                            StatsUpdater.updatePacketLoss(sdkTrackingData, lossRate);
                            Log.d(TAG, "handlerWebrtcStatus: netInfo=" + info);
                            // Network info is sent to the listener only once a positive bitrate
                            // has been computed.
                            if (playStats.getBitrate() > 0) {
                                eventListener.onNetInfo(info);
                            }
                        }
                    } else if ("audio".equals(mediaType)) {
                        if (jsonObject.has("packetsReceived")) {
                            long packetsReceived = jsonObject.getLong("packetsReceived");
                            playStats.setAudioPacketsReceived(packetsReceived);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onGetWebrtcPlayInfo(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject jsonObject = new JSONObject(msg);

                // Created lazily here too, because play info can arrive before any RTC stats.
                if (playStats == null) {
                    playStats = new PerformanceBean2();
                }
                if (jsonObject.has("upRate")) {
                    long upRate = jsonObject.getLong("upRate");
                    playStats.setUpRate(upRate);
                }
                if (jsonObject.has("delayTime")) {
                    int delayTime = jsonObject.getInt("delayTime");
                    playStats.setDelayTime(delayTime);
                    // RTT is estimated as twice the one-way delay, for example 40 → 80. A later
                    // CRWI message overwrites it with the measured value.
                    playStats.setRtt(2 * delayTime);
                }
                if (jsonObject.has("lastDelayTime")) {
                    long lastDelayTime = jsonObject.getLong("lastDelayTime");
                    playStats.setLastDelayTime(lastDelayTime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVideoResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        SmartLog.i(TAG, "onVideoResolutionChanged videoW: " + videoWidth + ", videoH: " + videoHeight + ", rotation: " + rotation);
        SessionInfo.setResolution(videoWidth + " x " + videoHeight);
        if (eventListener != null) {
            eventListener.onResolutionChanged(videoWidth, videoHeight);
        }
    }

    @Override
    public void dispatchTouch(MotionEvent event, boolean isViewRotation) {
        TouchEventMapper.dispatchMotionEvent(event, isViewRotation, this);
    }

    @Override
    public void resume() {
        if (webrtcClient != null) {
            // Video is re-enabled, but audio is enabled only if it was last resumed.
            webrtcClient.setTracksEnabled(audioResumed, true);
        }
        // Stops the paused interval from being counted as one long frame delay.
        lastFrameTime = -1L;
    }

    @Override
    public void pause() {
        if (webrtcClient != null) {
            webrtcClient.setTracksEnabled(false, false);
        }
    }

    @Override
    public void audioPauseOrResume(boolean resume) {
        SmartLog.i(TAG, "audioPauseOrResume isResume: " + resume);
        // Stored even without a client so the next created client picks it up.
        audioResumed = resume;
        if (webrtcClient != null) {
            webrtcClient.setAudioEnabled(resume);
        }
    }

    @Override
    public void onTouchEvent(int screenWidth, int screenHeight, int[] iDArr, int[] xArr,
                             float[] pressureArr, int[] yArr, MotionEvent event) {
        sendTouchEvent(screenWidth, screenHeight, iDArr, xArr, pressureArr, yArr, event);
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        // A newly gathered local candidate re-arms the one-shot ICE reconnect.
        iceReconnectNum = 0;
        SmartLog.i(TAG, "sendWebrtcCandidate");
        sendWebrtcCandidate(iceCandidate.sdpMid, iceCandidate.sdpMLineIndex, iceCandidate.sdp);
        // Starts a stats request and schedules the one-second 10002 message.
        onGetWebrtcState();
    }

    @Override
    public void onFirstFrameRendered() {
        SmartLog.i(TAG, "onFirstFrameRendered");
        firstFrameRendered = true;
        if (eventListener != null) {
            RenderInfo info = RenderInfo.getInstance();
            eventListener.onFirstFrame(null, info.getRenderWidth(), info.getRenderHeight());
        }
        // Also records the first frame in the shared player config, alongside the listener
        // callbacks.
        PlayerConfig.setFirstFrameRendered(true);
        if (internalListener != null) {
            internalListener.onEvent("firstVideoStream", "first frame");
        }
    }

    @Override
    public void handleDisconnect(int code, String message) {
        // With auto-TCP and a valid stream for this code, the disconnect becomes a P2P-to-TCP
        // switch event instead of an error.
        if (autoTcp && PlayerConfig.hasValidStream(code, playInfo)) {
            SessionInfo.setRetryCount(code);
            LogHelper.logErrorLevel(60504007, 1);
            SmartLog.i(TAG, "P2pChangeTcp");
            if (internalListener != null) {
                internalListener.onStatusEvent("p2pChangeP2pTcp", "P2pChangeTcp");
            }
        } else {
            // Setting this flag blocks the ICE-failure reconnect until stop clears it.
            isErrCodeReport = true;
            if (internalListener != null) {
                internalListener.onErrorCode(code);
            }
            if (eventListener != null) {
                eventListener.onError(true, code, message);
            }
        }

    }

    // Replaces the "ip port" of a candidate with the first valid UDP stream address
    private String convertCandidateAddress(String json) {
        // Returns the input unchanged when there is no play info, no IPv4-and-port match, or no
        // valid first UDP address.
        if (TextUtils.isEmpty(json))
            return json;
        if (playInfo == null) {
            return json;
        }

        String regularExpression = "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\s+\\d+";
        Pattern p = Pattern.compile(regularExpression);
        Matcher matcher = p.matcher(json);
        String oldAddress = null;
        if (matcher.find()) {
            oldAddress = matcher.group();
        }

        if (TextUtils.isEmpty(oldAddress))
            return json;

        PlayInfo2.StreamAddress[] streamAddresses = playInfo.getStreamAddresses();
        String domain = null;
        int port = 0;
        // Only the first stream address is considered, and only when it is marked valid.
        if (streamAddresses != null && streamAddresses.length > 0) {
            PlayInfo2.StreamAddress streamAddress = streamAddresses[0];
            if (streamAddress != null) {
                if (streamAddress.valid) {
                    domain = streamAddress.udpDomain;
                    port = streamAddress.udpPort;
                }
            }
        }

        if (TextUtils.isEmpty(domain) || port <= 0)
            return json;

        // Every occurrence of the matched text is replaced with the UDP domain, a space and the
        // port.
        return json.replace(oldAddress, domain + " " + port);
    }
}
