/*
 * Plays a remote stream into a SurfaceViewRenderer through a WebRtcClient and reports its state
 * upward. The static init and loadSo methods load the native library once per process, retrying a
 * remote download when needed, and only then initialise WebRtcClient. Each instance asks the base
 * class's message queue to create the client, holds the remote SDP and ICE candidate until a
 * client exists, and sends the local answer and candidates back through base-class senders. Stats
 * callbacks are handed to a private HandlerThread, parsed into a PerformanceBean and published as
 * a play-info string. Pause, resume, reconnect and stop toggle or tear down the client.
 */
package com.nortetec.play.webrtc;

import android.app.Application;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.baidu.armvm.log.SWLog;
import org.webrtc.IceCandidate;
import com.baidu.armvm.mciwebrtc.VideoDecoder;
import com.baidu.armvm.mciwebrtc.VideoDecoderWrapper;
import com.baidu.armvm.mciwebrtc.WebrtcCoreCallback;
import com.baidu.armvm.tracking.TrackingUtils;
import com.baidu.armvm.videorender.webrtc.PlayInfo;
import org.webrtc.SurfaceViewRenderer;
import com.baidu.armvm.videorender.webrtc.widget.IView;
import com.baidu.armvm.videorender.webrtc.widget.WebRtcViewRender;
import com.nortetec.base.PlayInitListener;
import com.nortetec.base.SWDataSourceListener;
import com.nortetec.base.bean.SelectPlayInfo;
import com.nortetec.base.so.HandlerNetworkRequest;
import com.nortetec.base.uplog.AesUtils;
import com.nortetec.base.uplog.LogBean;
import com.nortetec.base.uplog.StatisticsHelper;
import com.nortetec.base.uplog.UploadUtils;
import com.nortetec.base.util.CommonUtils;
import com.nortetec.base.util.ControlLineUtil;
import com.nortetec.play.SWDataSource;
import com.nortetec.play.Util;
import com.nortetec.play.webrtc.bean.PerformanceBean;
import com.nortetec.play.webrtc.client.IWebRtc;
import com.nortetec.play.webrtc.client.WebRtcClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SWDataSourceWebrtc extends SWDataSource implements IWebRtc, IView {
    private static final String TAG = "SWDataSourceWebrtc";
    /**
     * Message codes for WebrtcEventHandler, one for each stats callback type routed by
     * onWebRtcCallBack.
     */
    private static final int HANDLE_RTC_STATS = 101;
    private static final int HANDLE_VIDEO_RECEIVE_INFO = 102;
    private static final int HANDLE_CRWI_INFO = 103;
    private WebRtcClient mWebRtcClient = null;
    protected SurfaceViewRenderer mSurfaceViewRenderer;
    private PerformanceBean mPerformanceBean = new PerformanceBean();
    /**
     * Volatile because onFirstFrameRendered sets it from a renderer callback while
     * handlerWebrtcStatus reads it on the event thread.
     */
    private volatile boolean isFirstVideoFrame;
    /**
     * Creation attempt counter sent as arg1 of message 10001. It starts at 1 for the constructor's
     * request and is pre-incremented by every onReCreateWebrtcClient call.
     */
    private int createWebrtcClientNum = 1;
    /**
     * Remote candidate and SDP held while no client exists. onCreateWebrtcClient replays them, and
     * stopWebrtcClient clears them. Only the latest candidate is held, so a newer one overwrites
     * an older one.
     */
    private String candidate = null;
    private String sdp = null;
    /**
     * Audio pause state, reapplied to each new client in onCreateWebrtcClient and on resume.
     */
    private boolean isAudioPause = false;
    private int iceReconnectNum = 0;
    private boolean isIceConnected = false; // webrtc ice已经链接上
    /**
     * Starts at 10 so the first stats report that arrives before the first frame is logged at
     * once. After that, only every third report is logged.
     */
    private int saveLogNum = 10;
    private int savePerformanceLogNum = 1;
    /**
     * Time of the previous decoded frame in ms. It is set to -1 on client creation and on resume
     * so that the next frame only sets the baseline and reports no delay.
     */
    private long lastReceiveFrameTime = 0;
    /**
     * Last MIME type sent to videoDecodeTypeNotify. It starts empty, so the first detected type is
     * always sent.
     */
    private String lastMediaFormat = "";
    private static final int ICE_RECONNECT_MAX_NUM = 3;
    private HandlerThread mWebrtcHandlerThread;
    private WebrtcEventHandler mWebrtcEventHandler;

    public SWDataSourceWebrtc(SurfaceViewRenderer surfaceViewRenderer, int businessType, SWDataSourceListener listener) {
        super(businessType, listener);
        mSurfaceViewRenderer = surfaceViewRenderer;
        isAudioPause = false;
        isErrCodeReport = false;

        // The creation request goes through the base class queue, tagged with the attempt number.
        // The client itself is built later in onCreateWebrtcClient.
        Message msg = Message.obtain();
        msg.what = 10001;
        msg.arg1 = createWebrtcClientNum;
        sendMessage(true, msg);
        // Only a WebRtcViewRender accepts this instance as its touch callback. Other renderer
        // types get no touch forwarding from here.
        if (surfaceViewRenderer instanceof WebRtcViewRender) {
            ((WebRtcViewRender) surfaceViewRenderer).setITouch(this);
        }

        // A dedicated looper for stats parsing. It is quit in stop, so an instance cannot parse
        // stats after stop.
        mWebrtcHandlerThread = new HandlerThread("WebRtcHandlerThread");
        mWebrtcHandlerThread.start();
        mWebrtcEventHandler = new WebrtcEventHandler(this, mWebrtcHandlerThread.getLooper());
    }

    /**
     * Read only by loadSo. It must be set before the first load, because once sIsInitiated is true
     * the flag no longer matters.
     */
    private static Boolean sUseLocalSo = false;
    public static void setUseLocalSo(boolean use) {
        sUseLocalSo = use;
    }

    public static void init(final Application context, int logLevel, boolean encrypt, boolean upLog,
                            String soUrl, String soVersion, String soSign, Boolean using64so,
                            final PlayInitListener listener) {
        CommonUtils.sApplication = context;
        // Starts the load at retry count 1. WebRtcClient.init runs only when the load reports code
        // 0 and a context was given, and the caller's listener is always told the result.
        loadSo(context, soUrl, soVersion, soSign, using64so, 1, null, new PlayInitListener() {
            @Override
            public void initCallBack(int code, String message) {
                if (code == 0 && context != null) {
                    WebRtcClient.init(context);
                }

                if (listener != null) {
                    listener.initCallBack(code, message);
                }
            }
        });
    }

    private static boolean sIsInitiated = false;
    public static void loadSo(final Application context, String soUrl, String soVersion, String soSign,
                              Boolean using64so, final int retryTime,
                              HandlerNetworkRequest mHandlerNetworkRequest,
                              final PlayInitListener listener) {
        // Once a load has succeeded, later calls report success at once without touching the
        // library or the network.
        if (sIsInitiated) {
            if (listener != null) {
                listener.initCallBack(0, "webrtc Already initialized!");
            }
            return;
        }

        CommonUtils.sApplication = context;
        // Local mode loads the bundled library by name and never downloads. A failure is reported
        // with code 10005 and the library is not marked as loaded, so a later call can try again.
        if (sUseLocalSo) {
            try {
                System.loadLibrary("jingle_peerconnection_so");
            } catch (Throwable e) {
                e.printStackTrace();
                LogBean.setServerToken(AesUtils.getRandomPass(8));
                final String errInfo = "errCode：" + (-12) + ", info: can't find so";
                StatisticsHelper.upErrLog(10005, errInfo);
                if (listener != null) {
                    listener.initCallBack(10005, errInfo);
                }
                return;
            }

            sIsInitiated = true;
            if (listener != null) {
                listener.initCallBack(0, "load webrtc so!");
            }
            return;
        }

        // Recursive retries pass in the same request object. It is released only on the final,
        // non-retry path, so it stays alive through every attempt.
        if (mHandlerNetworkRequest == null) {
            mHandlerNetworkRequest = new HandlerNetworkRequest();
        }

        final HandlerNetworkRequest finalHandlerNetworkRequest = mHandlerNetworkRequest;
        mHandlerNetworkRequest.checkLib(soUrl, soVersion, soSign, using64so, false, 2, context, (result, message) -> {
            SWLog.e(TAG, "initCallBack resultCode: " + result + ", msg: " + message);
            // Retries only a 10005 result whose message contains "-11", and only while retryTime
            // is below 3. Starting from 1, that allows attempts 1, 2 and 3 and no more.
            if (result == 10005
                    && !TextUtils.isEmpty(message)
                    && message.contains("-11")
                    && retryTime < 3) {
                boolean retryUsing64so = using64so;
                // If the message says a 64-bit library was found where 32-bit was expected, the
                // retry asks for the 32-bit build. Otherwise the same choice is kept.
                if (message.contains("64-bit instead of 32-bit")) {
                    retryUsing64so = false;
                }
                SWLog.e(TAG, "using64Bitso : " + retryUsing64so);
                loadSo(context, soUrl, soVersion, soSign, retryUsing64so, retryTime + 1, finalHandlerNetworkRequest, listener);
                return;
            }

            // A failure is uploaded with code 10005. Only success sets sIsInitiated, so a failed
            // load can be tried again by a later call.
            if (result != 0) {
                StatisticsHelper.upErrLog(10005, message);
            } else {
                sIsInitiated = true;
            }

            if (listener != null) {
                listener.initCallBack(result, message);
            }

            finalHandlerNetworkRequest.release();
        });
    }

    @Override
    protected synchronized void onCreateWebrtcClient(int num) {
        synchronized (SWDataSourceWebrtc.class) {
            SWLog.d(TAG, "onCreateWebrtcClient num: " + num);
            if (mSurfaceViewRenderer != null && mWebRtcClient == null) {
                mWebRtcClient = new WebRtcClient(this);
                // Resets the frame baseline so the first decoded frame of the new client reports
                // no delay.
                lastReceiveFrameTime = -1;
                mWebRtcClient.onCreate(CommonUtils.sApplication, new VideoDecoder.ClientCallback() {
                    @Override
                    public void onDecodedFrame() {
                        long nowMs = System.currentTimeMillis();

                        // Reports the gap between consecutive decoded frames. For example, frames
                        // at 1000 ms and 1040 ms give a delay of 40.
                        if (lastReceiveFrameTime > 0) {
                            int delayTime = (int)(nowMs - lastReceiveFrameTime);
                            TrackingUtils.handlerReceiveFrameDelay(sdkTrackingData, delayTime);
                        }

                        lastReceiveFrameTime = nowMs;
                    }

                    @Override
                    public void onDecodedNotify(int code, String msg) {
                        // Code 0 carries the decoder output format in msg, which is recorded in
                        // baseInfo. Other codes are ignored.
                        if (code == 0 && baseInfo != null) {
                            baseInfo.setOutputFormat(msg);
                        }
                    }
                });
                if (mSurfaceViewRenderer != null) {
                    mWebRtcClient.setSurface(mSurfaceViewRenderer);
                }
                mWebRtcClient.setPauseAudio(isAudioPause);
                // A new client starts disconnected, so aAVTransReq refuses requests until ICE
                // reports connected again.
                isIceConnected = false;

                // Replays an offer and candidate that arrived before this client existed. Each
                // replay call clears its buffer once it is consumed.
                if (!TextUtils.isEmpty(this.sdp)) {
                    onWebrtcSdp(this.sdp);
                }

                if (!TextUtils.isEmpty(this.candidate)) {
                    onWebrtcCandidate(this.candidate);
                }
            }
        }
    }

    @Override
    protected void onGetWebrtcState() {
        if (mWebRtcClient != null && !mWebRtcClient.isStopOrError()) {
            mWebRtcClient.getStates();
            removeMessage(false, 10002);
            Message message = Message.obtain();
            message.what = 10002;
            sendMessageDelayed(false, message, 1000);
        }
    }

    private void sendWebRtcCallbackEvent(int what, Object obj) {
        // Posts the payload to the event thread so parsing does not run on the caller's thread.
        // After stop the handler is null and events are dropped.
        try {
            if (mWebrtcEventHandler != null) {
                Message msg = mWebrtcEventHandler.obtainMessage();
                msg.what = what;
                msg.obj = obj;
                mWebrtcEventHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            SWLog.ex(TAG, e);
        }
    }

    @Override
    public void onWebRtcCallBack(final String type, final Object msg) {
        // Stats-type callbacks go to the event thread. The answer and ICE state are handled
        // inline, and unknown types are ignored.
        switch (type) {
            case "RTCStats":
                sendWebRtcCallbackEvent(HANDLE_RTC_STATS, msg);
                break;
            case "VideoReceiveStream":
                sendWebRtcCallbackEvent(HANDLE_VIDEO_RECEIVE_INFO, msg);
                break;
            case "CRWI":
                sendWebRtcCallbackEvent(HANDLE_CRWI_INFO, msg);
                break;
            case "answerSdp":
                String sdpMsg = (String)msg;
                // At API level 4 the answer is sent with CR and LF written as the two-character
                // escapes \r and \n. For example, "v=0" followed by CR LF becomes "v=0\r\n" as six
                // plain characters.
                if (mApiLevel == 4) {
                    StringBuilder strBuilder = new StringBuilder();
                    for (int i=0; i<sdpMsg.length(); i++) {
                        char character = sdpMsg.charAt(i);
                        if (character == '\r')
                            strBuilder.append("\\r");
                        else if (character == '\n')
                            strBuilder.append("\\n");
                        else
                            strBuilder.append(character);
                    }
                    sdpMsg = strBuilder.toString();
                }
                SWLog.d(TAG, "onWebRtcCallBack type: " + type + ", msg:length: " + sdpMsg.length());
                sendWebrtcSdp(sdpMsg);
                break;
            case "iceConnectState":
                // Only the connected state is acted on. It records the connect result and the time
                // since play start, then starts the one-second stats polling loop.
                if ("iceConnectConnected".equals(msg)) {
                    if (baseInfo != null) {
                        baseInfo.setWebrtcLinkConnectResult(0);
                        baseInfo.setWebrtcLinkConnectTime(System.currentTimeMillis() - baseInfo.getStartPlayTime());
                    }

                    isIceConnected = true;
                    // 可以上传流媒体评估信息了
                    onGetWebrtcState();
                }
                break;
        }
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        // A fresh local candidate resets the ICE reconnect counter before the candidate is sent to
        // the remote side.
        iceReconnectNum = 0;
        SWLog.i(TAG, "sendWebrtcCandidate");
        sendWebrtcCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp);
    }

    @Override
    protected synchronized void onWebrtcSdp(String sdp) {
        // A null sdp would throw at the length() call in the log line below, before the emptiness
        // check.
        this.sdp = sdp;
        SWLog.d(TAG, "onWebrtcSdp len: " + sdp.length());
        if (!TextUtils.isEmpty(sdp) && mWebRtcClient != null) {
            this.sdp = null;
            mWebRtcClient.createAnswer(sdp);
        }
    }

    @Override
    protected synchronized void onWebrtcCandidate(String candidate) {
        SWLog.d(TAG, "onWebrtcCandidate candidate: " + candidate);
        this.candidate = candidate;
        // Buffers the JSON candidate until a client exists. Once consumed, it is parsed and added,
        // and missing fields default to null or -1.
        if (!TextUtils.isEmpty(candidate) && mWebRtcClient != null) {
            this.candidate = null;
            //解析remote candidate，API level 3 时将IP、端口改为当前线路的
            try {
                JSONObject candidateObject = new JSONObject(candidate);
                String sdpMid = null;
                int sdpMLineIndex = -1;
                String candidateStr  = null;
                if (candidateObject.has("sdpMid")) {
                    sdpMid = candidateObject.getString("sdpMid");
                }
                if (candidateObject.has("sdpMLineIndex")) {
                    sdpMLineIndex = candidateObject.getInt("sdpMLineIndex");
                }
                if (candidateObject.has("candidate")) {
                    candidateStr = candidateObject.getString("candidate");
                    // At API level 3 the remote address in the candidate line is replaced with the
                    // current line's control address by changeRemoteCandidate.
                    if (mApiLevel == 3) {
                        candidateStr = changeRemoteCandidate(candidateStr);
                    }
                }

                mWebRtcClient.addIceCandidate(new IceCandidate(sdpMid, sdpMLineIndex, candidateStr));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTouchEvent(MotionEvent motionEvent, boolean needReport) {
        HandlerTouchEvent.handlerMotionEvent(motionEvent, needReport, this);
    }

    @Override
    public void onTouchEvent(int eventAction, int pointerId, int[] x, int[] y, float[] pressure) {
        SWLog.d(16, "webrtc eventAction: " + eventAction
                + ", x: " + x[0] + ", y: " + y[0]);
        // Every forwarded touch first calls resetTime(true), then goes to sendTouchEvent with the
        // raw pointer arrays.
        resetTime(true);
        sendTouchEvent(eventAction, pointerId, x, y, pressure);
    }

    @Override
    public void onFirstFrameRendered() {
        SWLog.i(TAG, "onFirstFrameRendered");
        // The listener is called only if the process-wide first-video flag was still false. The
        // internal listener is always called, with sendLog telling it whether the flag was already
        // set.
        isFirstVideoFrame = true;
        boolean sendLog = Util.isFirstVideoReceive();
        if (mListener != null && !sendLog) {
            PlayInfo playInfo = PlayInfo.getInstance();
            mListener.onRenderedFirstFrame(null, playInfo.getVideoW(), playInfo.getVideoH());
        }
        Util.setIsFirstVideoReceive(true);
        if (null != internalListener) {
            internalListener.onFirstFrameRendered("firstVideoStream", "first frame", sendLog);
        }
    }

    @Override
    public void onVideoResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        SWLog.i(TAG, "onVideoResolutionChanged videoW: " + videoWidth + ", videoH: "
                + videoHeight + ", rotation: " + rotation);
        LogBean.setResponseResolution(videoWidth + " x " + videoHeight);
        if (mListener != null) {
            mListener.onVideoSizeChanged(videoWidth, videoHeight);
        }
    }

    @Override
    public void onDrawFrame() {
        // The first frame only sets the baseline timestamp. Later frames classify the gap between
        // frames and then move the baseline forward.
        if (mPerformanceBean.getLastFrameTimestamp() == 0) {
            mPerformanceBean.setLastFrameTimestamp(System.currentTimeMillis());
        } else {
            long now = System.currentTimeMillis();
            long diff = now - mPerformanceBean.getLastFrameTimestamp();
            // A gap counts only if it is more than twice avgRenderDelay. For example, with
            // avgRenderDelay 16 the threshold is 32: a gap of 100 adds to jankNum, 150 adds to
            // bigJankNum, and 50 adds to neither.
            if (diff > avgRenderDelay * 2) {
                if (diff > 125) {
                    mPerformanceBean.setBigJankNum(mPerformanceBean.getBigJankNum() + 1);
                } else if (diff > 84) { // jankNum 一定不是大卡顿，因为上面的分支已经适配
                    mPerformanceBean.setJankNum(mPerformanceBean.getJankNum() + 1);
                }
            }

            mPerformanceBean.setLastFrameTimestamp(now);
        }

        // Counts rendered frames. The stats report resets the count when it calls reset().
        mPerformanceBean.setRenderFps(mPerformanceBean.getRenderFps() + 1);
    }

    /**
     * A single worker thread with a one-slot mailbox. Each submit replaces the pending task, and
     * each queued run takes whatever is in the slot. So if pause and then resume are submitted
     * before the worker runs, only resume runs and the second run finds nothing.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final AtomicReference<Runnable> latestTask = new AtomicReference<>();
    private void submitLatest(Runnable task) {
        latestTask.set(task);
        executor.execute(() -> {
            Runnable r = latestTask.getAndSet(null);
            if (r != null) {
                r.run();
            }
        });
    }

    @Override
    public void pause() {
        submitLatest(() -> {
            if (mWebRtcClient != null) {
                // Pause passes false for both flags. Resume passes the stored audio state and
                // true.
                mWebRtcClient.setPauseAv(false, false);
            }
        });
    }

    @Override
    public void resume() {
        submitLatest(() -> {
            if (mWebRtcClient != null) {
                mWebRtcClient.setPauseAv(isAudioPause, true);
            }
            // Resets the frame-delay baseline so the time spent paused is not reported as a frame
            // delay.
            lastReceiveFrameTime = -1;
        });
    }

    @Override
    public int aAVTransReq(int playType) {
        SWLog.i(TAG, "aAVTransReq playtype: " + playType + ", isIceConnected: " + isIceConnected);
        // Requests are refused with -1 until ICE has connected on the current client.
        if (isIceConnected) {
            return super.aAVTransReq(playType);
        }
        return -1;
    }

    @Override
    protected synchronized void stop() {
        SWLog.i(TAG, "stop");
        stopWebrtcClient();
        if (mWebrtcEventHandler != null) {
            mWebrtcEventHandler.removeCallbacksAndMessages(null);
            mWebrtcEventHandler = null;
        }
        if (mWebrtcHandlerThread != null) {
            mWebrtcHandlerThread.quitSafely();
            mWebrtcHandlerThread = null;
        }
        mSwPlayInfo = null;
        iceReconnectNum = 0;
        isErrCodeReport = false;
        super.stop();
    }

    @Override
    protected void onGetWebrtcPlayInfo(String jsonStr) {
        // Stores upRate directly. For business type 2 it stores "rtt", and for other types it
        // stores "delayTime" as the RTT. Bad JSON is only printed.
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject object = new JSONObject(jsonStr);
                if (mPerformanceBean == null) {
                    mPerformanceBean = new PerformanceBean();
                }

                if (object.has("upRate")) {
                    long uPRate = object.getLong("upRate");
                    mPerformanceBean.setuPRate(uPRate);
                }

                if (2 == mBusinessType) {
                    if (object.has("rtt")) {
                        int rtt = object.getInt("rtt");
                        mPerformanceBean.setRtt(rtt);
                    }
                } else {
                    if (object.has("delayTime")) {
                        int delayTime = object.getInt("delayTime");
                        mPerformanceBean.setRtt(delayTime);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onReconnecting(int reconnectTime, int reconnectErrCode) {
        if (mListener != null) {
            mListener.onReconnecting(reconnectTime, reconnectErrCode);
        }
        stopWebrtcClient();
    }

    @Override
    public void audioPauseOrResume(boolean isResume) {
        SWLog.i(TAG, "audioPauseOrResume isResume: " + isResume);
        // The flag is stored and passed through unchanged as the audio pause state, so it also
        // applies to clients created later.
        isAudioPause = isResume;
        if (mWebRtcClient != null) {
            mWebRtcClient.setPauseAudio(isResume);
        }
    }

    @Override
    public void onReCreateWebrtcClient() {
        stopWebrtcClient();
        SWLog.i(TAG, "onReCreateWebrtcClient start");
        Message msg = Message.obtain();
        msg.what = 10001;
        msg.arg1 = ++createWebrtcClientNum;
        sendMessage(true, msg);
        SWLog.i(TAG, "onReCreateWebrtcClient end");
    }

    @Override
    public void handleDisconnect(int errorCode, String errorMsg) {
        /** 判断是否需要p2p 转TCP模式端口中继*/
        if (autoTcp && Util.checkSupportP2P2TcpP2P(errorCode, mSwPlayInfo)) {
            LogBean.setPauseErrCode(errorCode);
            StatisticsHelper.upErrLog(10013, 1);
            SWLog.i(TAG, "P2pChangeTcpP2p");
            if (null != internalListener)
                internalListener.protocolModeChangeNotify("p2pChangeTcpP2p","P2pChangeTcpP2p");
            return;
        }
        boolean errNotify = true;
        // The internal listener may suppress the disconnect callback. The result is stored in
        // isErrCodeReport.
        if (null != internalListener)
            errNotify = internalListener.errCodeNotify(errorCode);
        isErrCodeReport = errNotify;
        if (mListener != null && errNotify) {
            mListener.onDisconnected(true, errorCode, errorMsg);
        }
    }

    /**
     * Matches a dotted IPv4 address, whitespace, then a port number, which is how address and port
     * appear in a candidate line.
     */
    private static final String IPADDRESS_PATTERN =
            "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\s+\\d+";
    private String changeRemoteCandidate(String candidate) {
        //解析remote candidate，将IP、端口改为当前线路的
        if (!TextUtils.isEmpty(candidate) && mSwPlayInfo != null) {

            Pattern r = Pattern.compile(IPADDRESS_PATTERN);
            Matcher m = r.matcher(candidate);
            String srcIpPort = null;
            if (m.find()) {
                srcIpPort = m.group();
            }
            if (!TextUtils.isEmpty(srcIpPort) && mSwPlayInfo != null) {
                SelectPlayInfo playInfo = ControlLineUtil.getCurrentLineUdpInfo(mSwPlayInfo);
                if (playInfo != null && !TextUtils.isEmpty(playInfo.getControlIp()) && playInfo.getControlPort() > 0) {
                    String desIpPort = playInfo.getControlIp() + " " + playInfo.getControlPort();
                    candidate = candidate.replace(srcIpPort, desIpPort);
                }
            }
        }
        return candidate;
    }

    /**
     * Pulls the number between "rtt=" and the next comma. For example, "a=1, rtt=42, b=3" gives
     * "rtt=42, b=3", then "rtt=42", then 42. If either marker is missing, substring throws and the
     * RTT is left unchanged.
     */
    private void handlerCRWI(String info) {
        if (!TextUtils.isEmpty(info)) {
            try {
                int indexOfRTT = info.indexOf("rtt=");
                info = info.substring(indexOfRTT);
                int indexOfComma = info.indexOf(",");
                info = info.substring(0, indexOfComma);
                info = info.substring(4);
                int rtt = Integer.valueOf(info);
                if (mPerformanceBean != null) {
                    mPerformanceBean.setRtt(rtt);
                }
                SWLog.d(TAG, "handlerCRWI rtt: " + rtt);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Parses the JSON object that starts at "{ssrc:" and stores decode_ms. The marker must come
     * after some leading text, because a match at index 0 or no match is skipped.
     */
    private void handlerVideoReceiveStream(String info) {

        if (!TextUtils.isEmpty(info)) {
            int index = info.indexOf("{ssrc:");
            if (index > 0) {
                info = info.substring(index);
                try {
                    JSONObject object = new JSONObject(info);
                    if (object.has("decode_ms")) {
                        int decodeTime = object.getInt("decode_ms");
                        if (mPerformanceBean != null) {
                            mPerformanceBean.setDecodeTime(decodeTime);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the event thread for each RTCStats report. The decoder name sets the codec type. A
     * video report fills and publishes the PerformanceBean, and an audio report only records its
     * packet count.
     */
    private void handlerWebrtcStatus(Object info) {
        if (mPerformanceBean == null) {
            mPerformanceBean = new PerformanceBean();
        }
        if (info != null) {
            try {
                if (!isFirstVideoFrame) {
                    saveLogNum++;
                    if (saveLogNum >= 3) {
                        SWLog.i(TAG, "handlerWebrtcStatus info no video: " + info);
                        saveLogNum = 0;
                    }
                }
                JSONObject object = (JSONObject) info;
                String mediaType = "";
                if (object.has("decoderImplementation")) {
                    String decodeType = object.getString("decoderImplementation");
                    if (baseInfo != null && baseInfo.getClientOsInfo() != null) {
                        baseInfo.getClientOsInfo().setDecodeName(decodeType);
                        if (!TextUtils.isEmpty(decodeType)) {
                            String sdkDecodeType;
                            String notifyMediaType;
                            // Any decoder name containing "hevc" or "h265" is treated as HEVC, and
                            // every other name as AVC. The internal listener hears only when the
                            // type changes.
                            if (decodeType.toLowerCase().contains("hevc")
                                    || decodeType.toLowerCase().contains("h265")) {
                                notifyMediaType = MediaFormat.MIMETYPE_VIDEO_HEVC;
                                sdkDecodeType = "H265HardDecode";
                            } else {
                                notifyMediaType = MediaFormat.MIMETYPE_VIDEO_AVC;
                                sdkDecodeType = "H264HardDecode";
                            }
                            if (baseInfo != null) {
                                baseInfo.setSdkDecodeType(sdkDecodeType);
                            }
                            LogBean.setDecodeType(sdkDecodeType);
                            if (internalListener != null && !TextUtils.equals(notifyMediaType, lastMediaFormat)) {
                                lastMediaFormat = notifyMediaType;
                                internalListener.videoDecodeTypeNotify(notifyMediaType);
                            }
                        }
                    }
                }

                if (object.has("mediaType")) {
                    mediaType = object.getString("mediaType");
                    if ("video".equals(mediaType)) {
                        if (object.has("packetsReceived")) {
                            long receivedPacket = object.getLong("packetsReceived");
                            mPerformanceBean.setTotalVideoPacketsReceived(receivedPacket);
                        }
                        if (object.has("packetsLost")) {
                            long packetsLost = object.getLong("packetsLost");
                            mPerformanceBean.setTotalVideoPacketsLost(packetsLost);
                        }
                        if (object.has("framesReceived")) {
                            long framesReceived = object.getLong("framesReceived");
                            mPerformanceBean.setTotalFramesReceived(framesReceived);
                            if (object.has("framesDecoded")) {
                                long framesDecoded = object.getLong("framesDecoded");
                                if (object.has("framesDropped")) {
                                    long framesDropped = object.getLong("framesDropped");
                                }
                            }
                        }
                        if (object.has("frameWidth")) {
                            int frameWidth = object.getInt("frameWidth");
                            mPerformanceBean.setWidth(frameWidth);
                        }
                        if (object.has("frameHeight")) {
                            int frameHeight = object.getInt("frameHeight");
                            mPerformanceBean.setHeight(frameHeight);
                        }
                        if (object.has("framesDropped")) {
                            long framesDropped = object.getLong("framesDropped");
                            mPerformanceBean.setTotalFramesDropped(framesDropped);
                        }
                        if (object.has("bytesReceived")) {
                            long bytesReceived = object.getLong("bytesReceived");
                            mPerformanceBean.setTotalBitRate(bytesReceived);
                        }
                        if (object.has("lastPacketReceivedTimestamp")) {
                            double lastTimeStamp = object.getDouble("lastPacketReceivedTimestamp");
                            mPerformanceBean.setLastPacketReceivedTimestamp((long)lastTimeStamp);
                        }
                        // A report without framesPerSecond sets fps to 0 instead of keeping the
                        // previous value.
                        if (object.has("framesPerSecond")) {
                            double fps = object.getDouble("framesPerSecond");
                            mPerformanceBean.setFps((int) fps);
                        } else {
                            mPerformanceBean.setFps(0);
                        }
                        if (object.has("decoderImplementation")) {
                            String decoder = object.getString("decoderImplementation");
                            LogBean.setOmxMode(decoder);
                        }

                        if (mListener != null) {
                            if (mPerformanceBean != null) {
                                // Replaces the decode time with the average over frames decoded
                                // since the last report, then zeroes the shared counters. For
                                // example, 300 ms over 30 frames gives 10.
                                if (VideoDecoderWrapper.sDecodeNum > 0 && VideoDecoderWrapper.sDecodeTimeMs > 0) {
                                    mPerformanceBean.setDecodeTime(VideoDecoderWrapper.sDecodeTimeMs / VideoDecoderWrapper.sDecodeNum);
                                    VideoDecoderWrapper.sDecodeNum = 0;
                                    VideoDecoderWrapper.sDecodeTimeMs = 0;
                                }

                                // The bean is serialised before reset(), so the string holds this
                                // period's values. The same string is sent to logging, tracking,
                                // the listener and the evaluation callback.
                                String playInfo = mPerformanceBean.toString();
                                mPerformanceBean.reset();
                                savePerformanceLogNum++;
                                if (savePerformanceLogNum >= 1) {
                                    SWLog.i("performance", playInfo);
                                    savePerformanceLogNum = 0;
                                }

                                LogBean.setNetDelay(UploadUtils.getNetDelay(playInfo));
                                LogBean.setWidth(mPerformanceBean.getWidth());
                                LogBean.setHeight(mPerformanceBean.getHeight());

                                // Packet loss goes to tracking only when the bean's loss string
                                // parses as a decimal number.
                                if (Util.isDoubleOrFloat(mPerformanceBean.getPacketLost())) {
                                    float packageLoss = Float.valueOf(mPerformanceBean.getPacketLost());
                                    TrackingUtils.handlerPackageLoss(sdkTrackingData, packageLoss);
                                }
                                TrackingUtils.handlerAnalysisPlayInfo(sdkTrackingData, playInfo);
                                mListener.onPlayInfo(playInfo);

                                if (WebrtcCoreCallback.onVideoEvaDataCallback != null) {
                                    WebrtcCoreCallback.onVideoEvaDataCallback.onVideoPlayInfo(playInfo);
                                }
                            }
                        }
                    } else if ("audio".equals(mediaType)) {
                        if (object.has("packetsReceived")) {
                            long packetsReceived = object.getLong("packetsReceived");
                            mPerformanceBean.setTotalAudioPacketsReceived(packetsReceived);
                        }
                    }
                }
            } catch (JSONException e) {
                SWLog.ex("handlerWebrtcStatus", e);
                SWLog.e("handlerWebrtcStatus", info.toString());
            } catch (NumberFormatException e) {
                SWLog.ex("handlerWebrtcStatus", e);
                SWLog.e("handlerWebrtcStatus", info.toString());
            }
        }
    }

    /**
     * Takes the same two locks as onCreateWebrtcClient. The buffered offer and candidate are
     * cleared even when there is no client, so stale signalling is never replayed onto a later
     * client.
     */
    private synchronized void stopWebrtcClient() {
        synchronized (SWDataSourceWebrtc.class) {
            if (mWebRtcClient != null) {
                SWLog.i(TAG, "stopWebrtcClient start");
                mWebRtcClient.onDestroy();
                mWebRtcClient = null;
                SWLog.i(TAG, "stopWebrtcClient end");
            }
            candidate = null;
            this.sdp = null;
        }
    }

    /**
     * Static, so it holds its owner only through this field. It forwards each stats message type
     * to the matching parser on the owner, and other codes are ignored.
     */
    private static class WebrtcEventHandler extends Handler {
        private SWDataSourceWebrtc mSWDataSourceWebrtc;

        public WebrtcEventHandler(SWDataSourceWebrtc webrtcVideoView, Looper looper) {
            super(looper);
            mSWDataSourceWebrtc = webrtcVideoView;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_RTC_STATS:
                    if (mSWDataSourceWebrtc != null) {
                        mSWDataSourceWebrtc.handlerWebrtcStatus(msg.obj);
                    }
                    break;
                case HANDLE_VIDEO_RECEIVE_INFO:
                    if (mSWDataSourceWebrtc != null) {
                        mSWDataSourceWebrtc.handlerVideoReceiveStream(msg.obj.toString());
                    }
                    break;
                case HANDLE_CRWI_INFO:
                    if (mSWDataSourceWebrtc != null) {
                        mSWDataSourceWebrtc.handlerCRWI(msg.obj.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
