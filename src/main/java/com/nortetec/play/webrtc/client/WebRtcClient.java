/*
 * Wraps a receive-side WebRTC peer connection that answers a remote offer and plays the incoming
 * video on a SurfaceViewRenderer. The static init must run once; then onCreate builds the EGL
 * context, the factory and the connection, setSurface attaches the renderer, createAnswer runs the
 * offer-to-answer chain and addIceCandidate feeds in remote candidates. Events leave through the
 * static IWebRtc listener as named callbacks, and failures go to
 * MciHandlerException.sWebrtcException. The isStopOrError flag ties these together: once stop,
 * onDestroy or the first reported error sets it, getStates, addIceCandidate, createAnswer and each
 * step of the answer chain return without acting, and pause changes are only stored, until
 * onCreate clears it.
 */
package com.nortetec.play.webrtc.client;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.armvm.log.SWLog;
import org.webrtc.AudioTrack;
import org.webrtc.BuiltinAudioDecoderFactoryFactory;
import org.webrtc.BuiltinAudioEncoderFactoryFactory;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import com.baidu.armvm.mciwebrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import com.baidu.armvm.mciwebrtc.MciHandlerException;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.RendererCommon;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import com.baidu.armvm.mciwebrtc.VideoDecoder;
import org.webrtc.VideoTrack;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.GlRectDrawer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class WebRtcClient {

    private final static String TAG = "WebRtcClient";

    /*测试用error_code*/
    public static int sTestErrorCode =  -1;
    /**
     * Static, so the listener given to the newest constructor serves every instance, and onDestroy
     * on any instance clears it for all of them.
     */
    private static IWebRtc iWebRtc;
    private SurfaceViewRenderer surfaceViewRendererRemote;//远端桌面实例

    /**
     * Set by stop, onDestroy and the first reportError, and cleared only by onCreate; the async
     * callbacks check it because they can run after the connection was torn down.
     */
    private boolean isStopOrError = false;//onDestroy or stop标志位

    /**
     * These flags are passed straight to setEnabled, so true keeps the track enabled; onAddStream
     * applies them to tracks that arrive after the flags were set.
     */
    private boolean mPauseAudio = true;
    private boolean mPauseVideo = true;

    /**
     * Null before onCreate, after stop, or when createPeerConnection returned early.
     */
    PeerConnection peerConnection;//webrtc连接实例
    PeerConnectionFactory peerConnectionFactory;
    EglBase.Context eglBaseContext;//视频流播放前期准备参数
    /**
     * Assigned in onAddStream; kept so later pause changes can reach the tracks and a new stream
     * can detach the old video track from the renderer.
     */
    private VideoTrack mVideoTrack;//视频流
    private AudioTrack mAudioTrack;//音频流

    private Context context;
    private EglBase eglBase;

    public WebRtcClient(IWebRtc iWebRtc) {
        WebRtcClient.iWebRtc = iWebRtc;
    }

    /**
     * Must run once before onCreate, because the PeerConnectionFactory builder used there requires
     * the native library to be initialized first.
     */
    public static void init(Context context) {
        PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions());
    }


    /**
     * The audio flag goes through setPauseAudio; the video flag is always stored and is pushed to
     * the track only when one exists and the client is still running, with setEnabled errors
     * logged rather than thrown.
     */
    public void setPauseAv(boolean pauseAudio, boolean pauseVideo) {
        setPauseAudio(pauseAudio);
        mPauseVideo = pauseVideo;
        if (mVideoTrack != null && !isStopOrError) {
            try {
                mVideoTrack.setEnabled(pauseVideo);
            } catch (Exception e) {
                SWLog.ex("setPauseVideo: ", e);
            }
        }
    }

    /**
     * Same rule for audio: the flag is stored first, so a track that arrives later in onAddStream
     * picks it up even if this call found no track.
     */
    public void setPauseAudio(boolean pauseAudio) {
        mPauseAudio = pauseAudio;
        if (mAudioTrack != null && !isStopOrError) {
            try {
                mAudioTrack.setEnabled(pauseAudio);
            } catch (Exception e) {
                SWLog.ex("setPauseAudio: ", e);
            }
        }
    }

    /**
     * 声明周期函数，创建webrtc所需类
     *
     * @param context
     */
    public void onCreate(Context context, VideoDecoder.ClientCallback clientCallback) {
        // Cleared first so a client that was stopped can be started again; createPeerConnection
        // returns early while the flag is set.
        isStopOrError = false;
        this.context = context;
        //音视频渲染使用的类
        eglBase = EglBase.create();
        eglBaseContext = eglBase.getEglBaseContext();
        //创建连接
        peerConnectionFactory = createPeerConnectionFactory(clientCallback);
        try {
            createPeerConnection();
        } catch (Exception e) {
            reportError(e, "Failed to create peer connection");
        }
    }

    /**
     * Requests a stats report asynchronously; nothing is returned, the result arrives later in the
     * callback and is forwarded to the listener as RTCStats.
     */
    public void getStates() {
        if (peerConnection != null && !isStopOrError) {
            peerConnection.getStats(new RTCStatsCollectorCallback() {
                @Override
                public void onStatsDelivered(RTCStatsReport report) {
                    try{
                        // Walks the report in the map's iteration order and forwards only the
                        // first entry that has ssrc, packetsReceived, codecId and a kind equal to
                        // "video", then stops.
                        Map<String, RTCStats> statsMap = report.getStatsMap();
                        // 只上报第一条视频接收统计
                        for (RTCStats rtcStats : statsMap.values()) {
                            Map<String, Object> members = rtcStats.getMembers();
                            if (members.containsKey("ssrc") &&
                                    members.containsKey("packetsReceived") &&
                                    members.containsKey("codecId") &&
                                    members.containsKey("kind") &&
                                    members.get("kind") instanceof String
                                    && "video".equals(members.get("kind"))) {
                                if (iWebRtc != null) {
                                    // Sends every member of that entry as JSON with an extra
                                    // mediaType key copied from kind, so the object ends with both
                                    // "kind":"video" and "mediaType":"video".
                                    iWebRtc.onWebRtcCallBack("RTCStats", new JSONObject(members).put("mediaType", members.get("kind")));
                                }
                                break;
                            }
                        }
                    }catch (Exception e){
                        //获取connetStat指标报错
                        if (MciHandlerException.sWebrtcException != null) {
                            // Errors from the JSON conversion or from the listener are handed to
                            // the global handler instead of escaping from the stats callback.
                            MciHandlerException.sWebrtcException.jniCallJavaException(e, "WebRtcClient.getStates.onStatsDelivered");
                        }
                    }
                }
            });
        } else {
            SWLog.d(TAG, "call getStates() peerConnection is null");
        }
    }

    public void addIceCandidate(IceCandidate iceCandidate) {
        // Remote candidates are dropped silently when there is no connection, the candidate is
        // null, or the client has stopped.
        if (peerConnection != null && iceCandidate != null && !isStopOrError) {
            SWLog.i(TAG, "addIceCandidate");
            peerConnection.addIceCandidate(iceCandidate);
        }
    }

    /**
     * 渲染类
     *
     * @param surfaceViewRenderer
     */
    public void setSurface(SurfaceViewRenderer surfaceViewRenderer) {
        // Requires onCreate first, since the renderer is initialized on eglBaseContext; an
        // IllegalStateException from init is only printed, and scaling, keep-screen-on and the
        // stored reference are still applied.
        try {
            surfaceViewRenderer.init(eglBaseContext, null, EglBase.CONFIG_PLAIN, new GlRectDrawer());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        surfaceViewRenderer.setKeepScreenOn(true);
        // Kept so onAddStream can attach the incoming video track to it and onDestroy can release
        // it.
        surfaceViewRendererRemote = surfaceViewRenderer;
    }

    /**
     * 停止连接，并置停止标志
     */
    public void stop() {
        // The flag is set before disposing, so callbacks fired during teardown, such as a CLOSED
        // ICE state, see it and report nothing.
        isStopOrError = true;
        // Disposal order: first the connection, then the factory that created it, then the EGL
        // base whose context the codec factories were built on.
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }
        if (eglBase != null) {
            eglBase.release();;
            eglBase = null;
        }
        SWLog.i(TAG, "stop");
    }

    /**
     * 声明周期函数，销毁连接
     */
    public void onDestroy() {
        /*
        * 连接销毁步骤：
        * 1、先走stop，置停止标志。同时，在本类所有的主动回调的地方，加isStoped的判断
        * 2、销毁所有的webrtc handler
        * 3、销毁远端渲染类
        * */
        stop();
        // The renderer is released only after stop has disposed the connection that feeds it
        // frames.
        if (surfaceViewRendererRemote != null) {
            surfaceViewRendererRemote.release();
            surfaceViewRendererRemote = null;
        }
        // Dropping the references keeps a later onCreate from touching stale tracks; the static
        // listener is cleared too, which affects every instance.
        mAudioTrack = null;
        mVideoTrack = null;
        eglBaseContext = null;
        context = null;
        iWebRtc = null;
        SWLog.i(TAG, "onDestroy");
    }


    /**
     * 初始化采集器
     *
     * @param mirror
     */
    private VideoCapturer createVideoCapturer(boolean mirror) {
        // Prefers the Camera2 API when the device supports it and falls back to Camera1 otherwise;
        // the result is null when no camera matches.
        VideoCapturer videoCapturer;
        if (Camera2Enumerator.isSupported(context)) {
            Camera2Enumerator cameraEnumerator = new Camera2Enumerator(context);
            videoCapturer = createCameraCapturer(cameraEnumerator, mirror);
        } else {
            videoCapturer = createCameraCapturer(new Camera1Enumerator(true), mirror);
        }
        return videoCapturer;
    }

    /**
     * 初始化采集器
     *
     * @param enumerator
     * @param mirror
     * @return
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator, boolean mirror) {
        // mirror picks the side: true takes the first front-facing camera whose capturer can be
        // created, false the first one that is not front-facing; for example, a device with only a
        // rear camera and mirror true yields null.
        final String[] deviceNames = enumerator.getDeviceNames();
        if (mirror) {
            for (String deviceName : deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }
        } else {
            for (String deviceName : deviceNames) {
                if (!enumerator.isFrontFacing(deviceName)) {
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 创建webrtc连接实例
     *
     * @return
     */
    private PeerConnectionFactory createPeerConnectionFactory(VideoDecoder.ClientCallback clientCallback) {
        // The encoder factory turns on the Intel VP8 encoder and H.264 high profile; decoding goes
        // through the custom decoder factory, which receives the client callback given to
        // onCreate.
        DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(eglBaseContext, true, true);
        DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(eglBaseContext, clientCallback);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        options.disableEncryption = true;
        options.disableNetworkMonitor = true;
        int androidNetworkIgnoreMask = 1 << 0;
        options.networkIgnoreMask = androidNetworkIgnoreMask;
        PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(encoderFactory)
                .setOptions(options)
                .setAudioEncoderFactoryFactory(new BuiltinAudioEncoderFactoryFactory())
                .setAudioDecoderFactoryFactory(new BuiltinAudioDecoderFactoryFactory())
                .setVideoDecoderFactory(decoderFactory);
        builder.setOptions(null);
        return builder.createPeerConnectionFactory();
    }

    /**
     * Returns early when the factory is missing or the client has stopped, leaving peerConnection
     * null so later calls such as createAnswer only log.
     */
    private void createPeerConnection() {
        if (peerConnectionFactory == null || isStopOrError) {
            SWLog.e(TAG, "PeerConnection factory is not created");
            return;
        }
        // An empty server list means no STUN or TURN server is contacted while gathering
        // candidates, and the next line turns TCP candidates off.
        ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(iceServers);
        rtcConfiguration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfiguration.enableCpuOveruseDetection = true;
        rtcConfiguration.suspendBelowMinBitrate = true;
        rtcConfiguration.audioJitterBufferFastAccelerate = true;
        // Caps the audio jitter buffer at 20 packets and, with fast accelerate on, lets it speed
        // up playout to drain a backlog.
        rtcConfiguration.audioJitterBufferMaxPackets = 20;
        rtcConfiguration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        peerConnection = peerConnectionFactory.createPeerConnection(rtcConfiguration, new PeerConnection.Observer() {
            @Override
            public void onSignalingChange(PeerConnection.SignalingState signalingState) {
                SWLog.i(TAG, "onSignalingChange " + signalingState);
            }

            @Override
            public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
                try {
                    SWLog.i(TAG, "onIceConnectionChange " + iceConnectionState + ", isStoped: " + isStopOrError);
                    // Only FAILED or CLOSED and CONNECTED are forwarded as iceConnectState; other
                    // states, such as CHECKING or DISCONNECTED, are only logged.
                    if (!isStopOrError) {
                        String state = null;
                        if (PeerConnection.IceConnectionState.FAILED == iceConnectionState
                                || PeerConnection.IceConnectionState.CLOSED == iceConnectionState) {
                            // reportError sets the stop flag, but this branch has already passed
                            // the check, so the iceConnectFailed callback below is still sent,
                            // while later state changes are ignored.
                            reportError(null, "ICE connection failed.");
                            state = "iceConnectFailed";
                        } else if (PeerConnection.IceConnectionState.CONNECTED == iceConnectionState) {
                            state = "iceConnectConnected";
                        }
                        if (!TextUtils.isEmpty(state) && iWebRtc != null) {
                            iWebRtc.onWebRtcCallBack("iceConnectState", state);
                        }
                    }
                } catch (Exception e) {
                    if (MciHandlerException.sWebrtcException != null) {
                        MciHandlerException.sWebrtcException.jniCallJavaException(e,
                                "WebRtcClient.createPeerConnection.onIceConnectionChange");
                    }
                }
            }

            @Override
            public void onIceConnectionReceivingChange(boolean b) {
                SWLog.i(TAG, "onIceConnectionReceivingChange " + b);
            }

            @Override
            public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
                // A failed transport is reported as an error but sends no iceConnectState
                // callback; reportError ignores it if an earlier error was already reported.
                if (newState == PeerConnection.PeerConnectionState.FAILED) {
                    reportError(null, "DTLS connection failed.");
                }
            }

            @Override
            public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
                SWLog.i(TAG, "onIceGatheringChange " + iceGatheringState);
            }

            @Override
            public void onIceCandidate(IceCandidate iceCandidate) {
                try {
                    SWLog.i(TAG, "onIceCandidate");
                    // Each local candidate goes out twice: as JSON text from
                    // WebRtcUtils.getCandidate under answerCandidate, and as the raw object
                    // through onIceCandidate.
                    if (iWebRtc != null && iceCandidate != null) {
                        iWebRtc.onWebRtcCallBack("answerCandidate", WebRtcUtils.getCandidate(iceCandidate));
                        iWebRtc.onIceCandidate(iceCandidate);
                    }
                } catch (Exception e) {
                    if (MciHandlerException.sWebrtcException != null) {
                        MciHandlerException.sWebrtcException.jniCallJavaException(e, "WebRtcClient.createPeerConnection.onIceCandidate");
                    }
                }
            }

            @Override
            public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
                try {
                    SWLog.i(TAG, "onIceCandidatesRemoved");
                    // Candidates that WebRTC withdraws are removed from this same connection.
                    peerConnection.removeIceCandidates(iceCandidates);
                } catch (Exception e) {
                    if (MciHandlerException.sWebrtcException != null) {
                        MciHandlerException.sWebrtcException.jniCallJavaException(e, "WebRtcClient.createPeerConnection.onIceCandidatesRemoved");
                    }
                }
            }

            @Override
            public void onAddStream(MediaStream mediaStream) {
                try {
                    SWLog.i(TAG, "onAddStream");
                    // Detaches the renderer from the previous video track first, so a second
                    // stream does not leave two tracks drawing into the same surface.
                    if (mVideoTrack != null) {
                        mVideoTrack.removeSink(surfaceViewRendererRemote);
                    }
                    if (mediaStream.videoTracks.size() > 0) {
                        SWLog.i(TAG, "videoTracks.size=" + mediaStream.videoTracks.size());
                        // Only the first video and the first audio track are used; each gets the
                        // stored pause flag, so a setPauseAv made before the stream arrived takes
                        // effect here.
                        mVideoTrack = mediaStream.videoTracks.get(0);
                        mVideoTrack.addSink(surfaceViewRendererRemote);
                        mVideoTrack.setEnabled(mPauseVideo);
                    }
                    if (mediaStream.audioTracks.size() > 0) {
                        SWLog.i(TAG, "audioTracks.size=" + mediaStream.audioTracks.size());
                        mAudioTrack = mediaStream.audioTracks.get(0);
                        mAudioTrack.setEnabled(mPauseAudio);
                    }
                } catch (Exception e) {
                    if (MciHandlerException.sWebrtcException != null) {
                        MciHandlerException.sWebrtcException.jniCallJavaException(e, "WebRtcClient.createPeerConnection.onAddStream");
                    }
                }
            }

            @Override
            public void onRemoveStream(MediaStream mediaStream) {
                try {
                    SWLog.i(TAG, "onRemoveStream");
                    // Takes the stream's first video track; if it has none, get(0) throws and the
                    // error goes to the handler.
                    mediaStream.videoTracks.get(0).removeSink(surfaceViewRendererRemote);
                } catch (Exception e) {
                    if (MciHandlerException.sWebrtcException != null) {
                        MciHandlerException.sWebrtcException.jniCallJavaException(e, "WebRtcClient.createPeerConnection.onRemoveStream");
                    }
                }
            }

            @Override
            public void onDataChannel(DataChannel dataChannel) {

            }

            @Override
            public void onRenegotiationNeeded() {
                SWLog.i(TAG, "onRenegotiationNeeded");
            }

            @Override
            public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
                SWLog.i(TAG, "onAddTrack ");
            }
        });
    }

    /**
     * 向app端进行异常抛出
     *
     * @param errorMessage
     */
    private void reportError(Exception e, String errorMessage) {
        // Only the first error is forwarded: the flag is set before the handler runs, so any later
        // call, including ones fired during disposal, returns at once. e is null for state and SDP
        // failures.
        if (!isStopOrError) {
            isStopOrError = true;
            if (MciHandlerException.sWebrtcException != null) {
                MciHandlerException.sWebrtcException.jniCallJavaException(e, errorMessage);
            }
        }
    }

    /**
     * webrtc设置远端offer
     * 创建answersdp，并回调出去
     *
     * @param offer
     */
    public void createAnswer(final String offer) {
        // Runs an asynchronous chain: apply the offer as remote description, create an answer when
        // that succeeds, rewrite its SDP, apply it as local description, then send it as
        // answerSdp. Each step starts only from the previous step's success callback, and the
        // failure callback of each set or create operation goes to reportError, which stops the
        // client.
        if (peerConnection != null && !isStopOrError) {
            peerConnection.setRemoteDescription(new SdpObserver() {
                @Override
                public void onCreateSuccess(SessionDescription sessionDescription) {
                    SWLog.i(TAG, "createAnswer setRemoteDescription onCreateSuccess");
                }

                @Override
                public void onSetSuccess() {
                    try {
                        // Checked again because stop may have run while the offer was being
                        // applied, in which case peerConnection is already null.
                        if (peerConnection == null || isStopOrError) {
                            SWLog.e(TAG,"peerConnection is null or isStopOrError:" + isStopOrError);
                            return ;
                        }
                        SWLog.i(TAG, "createAnswer setRemoteDescription onSetSuccess");
                        // The mandatory constraints ask for both audio and video to be received in
                        // the answer.
                        MediaConstraints sdpMediaConstraints = new MediaConstraints();
                        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
                        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
                        peerConnection.createAnswer(new SdpObserver() {
                            @Override
                            public void onCreateSuccess(SessionDescription sessionDescription) {
                                try {
                                    // Inserts two attribute lines after each H264 and H265 rtpmap
                                    // line; for example, a line ending in "H264/90000" followed by
                                    // CRLF gains "a=rtcp-fb:100 rrtr" and
                                    // "a=video-content-type:0X01". The payload numbers 100 and 96
                                    // are fixed text, not read from the rtpmap line.
                                    String sdpNew = sessionDescription.description.replace("H264/90000\r\n", "H264/90000\r\na=rtcp-fb:100 rrtr\r\na=video-content-type:0X01\r\n");
                                    sdpNew = sdpNew.replace("H265/90000\r\n", "H265/90000\r\na=rtcp-fb:96 rrtr\r\na=video-content-type:0X01\r\n");
                                    // The rewritten copy is both applied locally and later sent
                                    // out, so the remote side receives exactly the SDP this side
                                    // set.
                                    final SessionDescription sdpnew = new SessionDescription(sessionDescription.type, sdpNew);
                                    peerConnection.setLocalDescription(new SdpObserver() {
                                        @Override
                                        public void onCreateSuccess(SessionDescription sessionDescription) {
                                            SWLog.i(TAG, "createAnswer setLocalDescription onCreateSuccess");
                                        }

                                        @Override
                                        public void onSetSuccess() {
                                            try{
                                                // Checked once more, since stop can run between
                                                // applying the local description and this callback.
                                                if (peerConnection == null || isStopOrError) {
                                                    SWLog.e(TAG,"peerConnection is null or isStopOrError:" + isStopOrError);
                                                    return;
                                                }
                                                SWLog.i(TAG, "createAnswer setLocalDescription onSetSuccess");
                                                if (iWebRtc != null) {
                                                    // The answer text is sent only after it was applied
                                                    // locally.
                                                    iWebRtc.onWebRtcCallBack("answerSdp", sdpnew.description);
                                                }
                                            }catch (Exception e){
                                                if (MciHandlerException.sWebrtcException != null) {
                                                    MciHandlerException.sWebrtcException.jniCallJavaException(e,
                                                            "WebRtcClient.peerConnection.setLocalDescription.onSetSuccess");
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCreateFailure(String s) {
                                            SWLog.i(TAG, "createAnswer setLocalDescription onCreateFailure " + s);
                                        }

                                        @Override
                                        public void onSetFailure(String s) {
                                            SWLog.i(TAG, "createAnswer onSetFailure setLocalDescription onSetFailure " + s);
                                            reportError(null, "setLocalSDP error: " + s);
                                        }
                                    }, sdpnew);
                                } catch (Exception e) {
                                    if (MciHandlerException.sWebrtcException != null) {
                                        MciHandlerException.sWebrtcException.jniCallJavaException(e,
                                                "WebRtcClient.peerConnection.createAnswer.onCreateSuccess");
                                    }
                                }
                            }

                            @Override
                            public void onSetSuccess() {
                                SWLog.i(TAG, "createAnswer onSetSuccess");
                            }

                            @Override
                            public void onCreateFailure(String s) {
                                SWLog.i(TAG, "createAnswer onCreateFailure " + s);
                                reportError(null, "createSDP error: " + s);
                            }

                            @Override
                            public void onSetFailure(String s) {
                                SWLog.i(TAG, "createAnswer onSetFailure " + s);
                                reportError(null, "setSDP error: " + s);
                            }
                        }, sdpMediaConstraints);
                    } catch (Exception e) {
                                    if (MciHandlerException.sWebrtcException != null) {
                                        MciHandlerException.sWebrtcException.jniCallJavaException(e,
                                                "WebRtcClient.peerConnection.setRemoteDescription.onSetSuccess");
                                    }
                    }
                }

                @Override
                public void onCreateFailure(String s) {
                    SWLog.i(TAG, "createAnswer setRemoteDescription onCreateFailure error: " + s);
                }

                @Override
                public void onSetFailure(String s) {
                    SWLog.i(TAG, "createAnswer setRemoteDescription onSetFailure error: " + s);
                    reportError(null, "setRemoteSDP error: " + s);
                }
            }, new SessionDescription(SessionDescription.Type.OFFER, offer));
        } else {
            SWLog.e(TAG,"peerConnection is null or isStopOrError:" + isStopOrError);
        }

    }

    /**
     * True from stop, onDestroy or the first reported error until the next onCreate.
     */
    public boolean isStopOrError() {
        return isStopOrError;
    }
}
