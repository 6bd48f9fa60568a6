/*
 * Runs the answering side of a WebRTC session that only receives remote audio and video and
 * renders the video. initWebRtc runs first. startClient then builds, in order, an EGL context, the
 * factory, a texture helper and the peer connection. setRenderer initialises the view on that EGL
 * context, so it must follow startClient. handleOffer applies the remote offer, creates and edits
 * an answer, sets it locally and sends it out through the listener. ICE candidates travel both
 * ways: local ones go out through the listener and remote ones come in through addIceCandidate.
 * getStats forwards the video statistics entry. release tears everything down on a background
 * thread, and releaseResources sets the stopped flag that silences ICE state events.
 */
package com.smart.play.webrtc;

import android.content.Context;
import android.text.TextUtils;

import com.smart.log.SmartLog;
import org.webrtc.AudioTrack;
import org.webrtc.BuiltinAudioDecoderFactoryFactory;
import org.webrtc.BuiltinAudioEncoderFactoryFactory;
import org.webrtc.DataChannel;
import com.smart.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.GlRectDrawer;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.RendererCommon;
import org.webrtc.RtpReceiver;
import com.smart.webrtc.SdkHandlerException;
import com.smart.webrtc.SdkHandlerException.WebrtcException;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import com.smart.webrtc.VideoDecoder;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 视频的接收管理类
 */
public class WebRtcClient2 {

    /**
     * Remembered so that tracks arriving later in onAddStream start with the state last requested.
     */
    private boolean audioEnabled = true, videoEnabled = true;
    private Context context;

    /**
     * Set by setRenderer and attached as the sink of the first video track in onAddStream.
     */
    private SurfaceViewRenderer renderer;     // 用来渲染接收到的视频
    /**
     * Set to null in release, so callbacks that arrive after release send nothing.
     */
    private SignalingListener listener;    //回调接口

    private VideoTrack videoTrack;         // 接收到的视频流
    AudioDeviceModule audioDeviceModule;
    PeerConnectionFactory factory;
    PeerConnection peerConnection;
    private AudioTrack audioTrack;
    private SurfaceTextureHelper captureHelper;
    /**
     * False after startClient and true after releaseResources; only onIceConnectionChange reads
     * it.
     */
    private boolean stopped;

    public WebRtcClient2(SignalingListener listener1) {
        listener = listener1;
    }

    /**
     * 断开WebRtc  并且释放所有webrtc相关的资源
     */
    public void release(boolean release) {
        // Tracks are disposed first in every case. The peer connection, the factory and the EGL
        // base go only when release is true, while releaseResources always runs. The EGL base is
        // released after releaseResources, so the texture helper built on its context is disposed
        // before it.
        new Thread(() -> {
            if (null != videoTrack) {
                videoTrack.dispose();
                videoTrack.removeSink(renderer);
                videoTrack = null;
            }
            if (null != audioTrack) {
                audioTrack.dispose();
                audioTrack = null;
            }

            if (release) {
                if (null != peerConnection) { //关闭peerconnection
                    SmartLog.i("WebRtcClient", "peerConnection close");
                    peerConnection.dispose();
                    peerConnection = null;
                }
                if (null != factory) {
                    factory.stopAecDump();
                    factory.dispose();
                    factory = null;
                }
            }

            releaseResources();

            if (release && null != eglBase) {
                eglBase.release();
                eglBase = null;
            }
        }).start();

        // These steps run on the calling thread without waiting for the background teardown, so
        // the renderer and listener are cleared at once.
        if (null != renderer) { //释放客户端的 eglcontext
            renderer.release();
            renderer = null;
        }

        if (null != listener) {
            listener = null;
        }
        if (null != context) {
            context = null;
        }

    }


    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
        if (audioTrack != null) {
            audioTrack.setEnabled(audioEnabled);
        }
    }

    public void releaseResources() {
        // Set before disposal so that ICE state changes raised while closing are not forwarded.
        stopped = true;
        if (captureHelper != null) {
            captureHelper.dispose();
            captureHelper = null;
        }
        if (audioDeviceModule != null) {
            audioDeviceModule.release();
            audioDeviceModule = null;
        }
    }

    /**
     * webrtc的初始化
     *
     * @param context 上下文对象
     */
    public static void initWebRtc(Context context) {
        // Global library setup that has to run before startClient builds a factory.
        PeerConnectionFactory.InitializationOptions initializationOptions = PeerConnectionFactory.InitializationOptions
                .builder(context)
                .createInitializationOptions();
        PeerConnectionFactory.initialize(initializationOptions);
    }

    /**
     * One shared context for the encoder and decoder factories, the texture helper and the
     * renderer.
     */
    EglBase.Context eglContext;
    private EglBase eglBase;


    public void getStats() {
        if (peerConnection != null) {

            // Asynchronous: the report arrives later in the callback, and nothing is sent when
            // peerConnection is null.
            peerConnection.getStats(new RTCStatsCollectorCallback() {
                @Override
                public void onStatsDelivered(RTCStatsReport rtcStatsReport) {
                    try {
                        Map<String, RTCStats> statsMap = rtcStatsReport.getStatsMap();
                        Collection<RTCStats> values = statsMap.values();
                        for (RTCStats rtcStats : values) {
                            Map<String, Object> members = rtcStats.getMembers();
                            // Picks the first entry that has ssrc, packetsReceived, codecId and
                            // kind set to "video", and sends its text as "RTCStats". The break
                            // stops after that one entry, and if no entry matches, nothing is
                            // sent.
                            boolean contains = members.containsKey("ssrc");
                            if (contains) {
                                if (members.containsKey("packetsReceived")
                                        && members.containsKey("codecId")
                                        && members.containsKey("kind")) {
                                    Object kind = members.get("kind");
                                    if ("video".equals(kind)) {
                                        if (listener != null) {
                                            listener.onSignalingMessage("RTCStats", rtcStats.toString());
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Errors inside these callbacks are passed to the shared exception handler
                        // when one is registered; otherwise they are swallowed.
                        WebrtcException webrtcException = SdkHandlerException.sWebrtcException;
                        if (webrtcException != null) {
                            webrtcException.jniCallJavaException(e, "WebRtcClient.getStates.onStatsDelivered");
                        }
                    }

                }
            });
        } else {
            SmartLog.d("WebRtcClient", "call getStates() peerConnection is null");
        }
    }

    public void setTracksEnabled(boolean audioEnabled, boolean videoEnabled) {
        this.setAudioEnabled(audioEnabled);
        // The audio flag goes through setAudioEnabled; the video flag is stored and applied
        // directly to the current video track.
        this.videoEnabled = videoEnabled;

        if (videoTrack != null) {
            videoTrack.setEnabled(videoEnabled);
        }
    }

    /**
     * 创建peerconnectionfactory对象
     */
    public void startClient(Context context, VideoDecoder.ClientCallback iceContext) {
        // Order matters: the factory and the texture helper read eglContext, and the factory also
        // reads context, so both are assigned first. createPeerConnection needs the factory.
        stopped = false;
        // step1:创建factory
        // 用于配置创建的 PeerConnectionFactory 所使用的编码和解码方式以及网络配置等
        this.context = context;
        eglBase = EglBase.create(); // 创建EGL的上下文
        eglContext = eglBase.getEglBaseContext();
        factory = createPeerConnectionFactory(iceContext);
        captureHelper = SurfaceTextureHelper.create("CaptureThread", eglContext);
        peerConnection = createPeerConnection();
    }


    /**
     * 创建WebRtc的 peerconnection类
     */
    private PeerConnection createPeerConnection() {
        // With an empty server list only local candidates are gathered, and TCP candidates are
        // turned off.
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.enableCpuOveruseDetection = true;              // 启用CPU动态调整
        rtcConfig.suspendBelowMinBitrate = true;
        rtcConfig.audioJitterBufferFastAccelerate = true;
        rtcConfig.audioJitterBufferMaxPackets = 20;
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        //接收流
        PeerConnection connection = factory.createPeerConnection(rtcConfig, new PeerConnection.Observer() {
            /**
             * 监听相关回调
             */
            @Override
            public void onSignalingChange(PeerConnection.SignalingState signalingState) {
                SmartLog.i("WebRtcClient", "onSignalingChange " + signalingState);
            }

            @Override
            public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
                try {
                    SmartLog.i("WebRtcClient", "onIceConnectionChange " + iceConnectionState + ", isStoped: " + stopped);
                    if (!stopped) {
                        String stateString = null;
                        // FAILED and CLOSED map to "iceConnectFailed" and CONNECTED to
                        // "iceConnectConnected". All other states leave stateString null, and
                        // TextUtils.isEmpty treats null as empty, so nothing is sent for them.
                        if (PeerConnection.IceConnectionState.FAILED == iceConnectionState
                                || PeerConnection.IceConnectionState.CLOSED == iceConnectionState) {
                            stateString = "iceConnectFailed";
                        } else if (PeerConnection.IceConnectionState.CONNECTED == iceConnectionState) {
                            stateString = "iceConnectConnected";
                        }
                        if (!TextUtils.isEmpty(stateString) && listener != null) {
                            listener.onSignalingMessage("iceConnectState", stateString);
                        }
                    }
                } catch (Exception e) {
                    WebrtcException webrtcException = SdkHandlerException.sWebrtcException;
                    if (webrtcException != null) {
                        webrtcException.jniCallJavaException(e, "WebRtcClient.createPeerConnection.onIceConnectionChange");
                    }
                }
            }

            @Override
            public void onIceConnectionReceivingChange(boolean b) {
                //接收ice保持变化
                SmartLog.i("WebRtcClient", "onIceConnectionReceivingChange " + b);
            }

            @Override
            public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
                SmartLog.i("WebRtcClient", "onIceGatheringChange " + iceGatheringState);
            }

            @Override
            public void onIceCandidate(IceCandidate iceCandidate) {
                try {
                    SmartLog.i("WebRtcClient", "onIceCandidate");
                    if (listener != null) {
                        // Each local candidate goes out twice: first as an "answerCandidate" JSON
                        // message, then as the raw object.
                        if (iceCandidate != null) {
                            listener.onSignalingMessage("answerCandidate", IceCandidateJson.toJson(iceCandidate));
                            listener.onIceCandidate(iceCandidate);
                        }
                    }
                } catch (Exception e) {
                    WebrtcException webrtcException = SdkHandlerException.sWebrtcException;
                    if (webrtcException != null) {
                        webrtcException.jniCallJavaException(e, "WebRtcClient.createPeerConnection.onIceCandidate");
                    }
                }
            }

            @Override
            public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
                try {
                    SmartLog.i("WebRtcClient", "onIceCandidatesRemoved");
                    // Uses the peerConnection field, which is assigned only after
                    // createPeerConnection returns.
                    peerConnection.removeIceCandidates(iceCandidates);
                } catch (Exception e) {
                    WebrtcException webrtcException = SdkHandlerException.sWebrtcException;
                    if (webrtcException != null) {
                        webrtcException.jniCallJavaException(e, "WebRtcClient.createPeerConnection.onIceCandidatesRemoved");
                    }
                }
            }

            @Override
            public void onAddStream(MediaStream mediaStream) {
                //在流添加时调用，通常就是接受到
                try {
                    SmartLog.i("WebRtcClient", "onAddStream");
                    // Detaches the renderer from the earlier track, so only the newest stream's
                    // first video track is drawn. Extra tracks of either kind are ignored.
                    if (null != videoTrack) { //判断是否为空
                        videoTrack.removeSink(renderer); //移除渲染器
                    }
                    if (mediaStream.videoTracks.size() > 0) {
                        videoTrack = mediaStream.videoTracks.get(0);
                        videoTrack.addSink(renderer);
                        // Applies the remembered flags, so a mute set before the stream arrived
                        // still holds.
                        videoTrack.setEnabled(videoEnabled);
                    }
                    if (mediaStream.audioTracks.size() > 0) {
                        audioTrack = mediaStream.audioTracks.get(0);
                        audioTrack.setEnabled(audioEnabled);
                    }
                } catch (Exception e) {
                    WebrtcException webrtcException = SdkHandlerException.sWebrtcException;
                    if (webrtcException != null) {
                        webrtcException.jniCallJavaException(e, "WebRtcClient.createPeerConnection.onAddStream");
                    }
                }
            }

            @Override
            public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
                //添加轨道
                SmartLog.i("WebRtcClient", "onAddTrack ");

            }

            @Override
            public void onRemoveStream(MediaStream mediaStream) {
                //媒体流移除
                try {
                    SmartLog.i("WebRtcClient", "onRemoveStream");
                    // A stream without video makes get(0) throw; the catch below reports it.
                    mediaStream.videoTracks.get(0).removeSink(renderer);
                } catch (Exception e) {
                    WebrtcException webrtcException = SdkHandlerException.sWebrtcException;
                    if (webrtcException != null) {
                        webrtcException.jniCallJavaException(e, "WebRtcClient.createPeerConnection.onRemoveStream");
                    }
                }
            }

            @Override
            public void onDataChannel(DataChannel dataChannel) {
            }

            @Override
            public void onRenegotiationNeeded() {
                SmartLog.i("WebRtcClient", "onRenegotiationNeeded");
            }
        });
        return connection;
    }

    /**
     * 获取signaling 传过来的candidate参数 进行p2p连接
     */
    public void addIceCandidate(IceCandidate iceCandidate) {
        // Null candidates, and candidates that arrive before startClient or after release, are
        // dropped without notice.
        if (peerConnection != null && iceCandidate != null) {
            SmartLog.i("WebRtcClient", "addIceCandidate");
            peerConnection.addIceCandidate(iceCandidate);
        }
    }

    /**
     * 设置render渲染窗口
     */
    public void setRenderer(SurfaceViewRenderer render) {
        try {
            // 第二个参数 rendererEvents：渲染的相关回调事件
            // 第三个参数 configAttributes：配置属性，比如像素格式和GLES的版本
            // 第四个参数 drawer：用于视频渲染时的帧绘制
            render.init(eglContext, null, EglBase.CONFIG_PLAIN, new GlRectDrawer()); // 渲染初始化

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Fills the view while keeping the aspect ratio, cropping whatever overflows.
        render.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL); // 设置视频显示的缩放方式
        render.setKeepScreenOn(true);
        this.renderer = render;
    }

    /**
     * 创建客户端功能类
     */
    private PeerConnectionFactory createPeerConnectionFactory(VideoDecoder.ClientCallback iceCandidate) {
        // Both factories render and decode on the shared EGL context; the decoder factory also
        // receives the client callback.
        final DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(eglContext, true, true);
        final DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(eglContext, iceCandidate);
        // Kept in a field so that releaseResources can release it later.
        audioDeviceModule = JavaAudioDeviceModule.builder(context).createAudioDeviceModule();

        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        options.disableEncryption = true;
        options.disableNetworkMonitor = true;
        options.networkIgnoreMask = 1;
        PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(encoderFactory)
                .setOptions(options)
                .setAudioDeviceModule(audioDeviceModule)
                .setAudioEncoderFactoryFactory(new BuiltinAudioEncoderFactoryFactory())
                .setAudioDecoderFactoryFactory(new BuiltinAudioDecoderFactoryFactory())
                .setVideoDecoderFactory(decoderFactory);
        builder.setOptions(null);
        return builder.createPeerConnectionFactory();
    }


    /**
     * 解析传过来的sdp 生成answer
     *
     * @param offer 传过来的sdp信息
     */
    public void handleOffer(String offer) {

        //设置远程描述
        peerConnection.setRemoteDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                SmartLog.i("WebRtcClient", "createAnswer setRemoteDescription onCreateSuccess");
            }

            @Override
            public void onSetSuccess() {
                try {
                    SmartLog.i("WebRtcClient", "createAnswer setRemoteDescription onSetSuccess");
                    MediaConstraints mediaConstraints = new MediaConstraints();
                    // Asks for both audio and video in the answer, since this side only receives.
                    mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
                    mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
                    //创建应答
                    peerConnection.createAnswer(new SdpObserver() {
                        @Override
                        public void onCreateSuccess(SessionDescription sessionDescription) {
                            try {
                                // Adds two attribute lines straight after each exact "H264/90000"
                                // line and each exact "H265/90000" line, each using its own
                                // payload number. An SDP without those codecs passes through
                                // unchanged.
                                String addedStr = sessionDescription.description.replace("H264/90000\r\n", "H264/90000\r\na=rtcp-fb:100 rrtr\r\na=video-content-type:0X01\r\n");
                                addedStr = addedStr.replace("H265/90000\r\n", "H265/90000\r\na=rtcp-fb:96 rrtr\r\na=video-content-type:0X01\r\n");
                                // Keeps the type the library gave and swaps in the edited text,
                                // and that edited text is what both the local description and the
                                // listener receive.
                                SessionDescription answer = new SessionDescription(sessionDescription.type, addedStr);
                                //设置本地描述
                                peerConnection.setLocalDescription(new SdpObserver() {
                                    @Override
                                    public void onCreateSuccess(SessionDescription sessionDescription) {
                                        SmartLog.i("WebRtcClient", "createAnswer setLocalDescription onCreateSuccess");
                                    }

                                    @Override
                                    public void onSetSuccess() {
                                        try {
                                            SmartLog.i("WebRtcClient", "createAnswer setLocalDescription onSetSuccess");
                                            if (listener != null) {
                                                //传出answer
                                                listener.onSignalingMessage("answerSdp", answer.description);
                                            }
                                        } catch (Exception e) {
                                            WebrtcException webrtcException = SdkHandlerException.sWebrtcException;
                                            if (webrtcException != null) {
                                                webrtcException.jniCallJavaException(e, "WebRtcClient.peerConnection.setLocalDescription.onSetSuccess");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCreateFailure(String s) {
                                        // Only the "set" failures below are passed to the
                                        // exception handler; the "create" failures are only
                                        // logged.
                                        SmartLog.i("WebRtcClient", "createAnswer setLocalDescription onCreateFailure " + s);
                                    }

                                    @Override
                                    public void onSetFailure(String s) {
                                        SmartLog.i("WebRtcClient", "createAnswer onSetFailure setLocalDescription onSetFailure " + s);
                                        WebrtcException webrtcException = SdkHandlerException.sWebrtcException;
                                        if (webrtcException != null) {
                                            // No exception object exists here, so only a message
                                            // carrying the library's error text is reported.
                                            webrtcException.jniCallJavaException(null, "setLocalSDP error: " + s);
                                        }
                                    }
                                }, answer);//setLocalDescription

                            } catch (Exception e) {
                                WebrtcException webrtcException = SdkHandlerException.sWebrtcException;
                                if (webrtcException != null) {
                                    webrtcException.jniCallJavaException(e, "WebRtcClient.peerConnection.createAnswer.onCreateSuccess");
                                }
                            }
                        }

                        @Override
                        public void onCreateFailure(String s) {
                            SmartLog.i("WebRtcClient", "createAnswer onCreateFailure " + s);
                        }

                        @Override
                        public void onSetSuccess() {
                            SmartLog.i("WebRtcClient", "createAnswer onSetSuccess");
                        }

                        @Override
                        public void onSetFailure(String s) {
                            SmartLog.i("WebRtcClient", "createAnswer onSetFailure " + s);
                        }
                    }, mediaConstraints);
                } catch (Exception e) {
                    WebrtcException webrtcException = SdkHandlerException.sWebrtcException;
                    if (webrtcException != null) {
                        webrtcException.jniCallJavaException(e, "WebRtcClient.peerConnection.setRemoteDescription.onSetSuccess");
                    }
                }

            }

            @Override
            public void onCreateFailure(String s) {
                //sdp错误
                SmartLog.i("WebRtcClient", "createAnswer setRemoteDescription onCreateFailure error: " + s);
            }

            @Override
            public void onSetFailure(String s) {
                SmartLog.i("WebRtcClient", "createAnswer setRemoteDescription onSetFailure error: " + s);
                WebrtcException webrtcException = SdkHandlerException.sWebrtcException;
                if (webrtcException != null) {
                    // Failing to apply the offer ends the chain here: no answer is created and the
                    // listener hears nothing.
                    webrtcException.jniCallJavaException(null, "setRemoteSDP error: " + s);
                }
            }
        }, new SessionDescription(SessionDescription.Type.OFFER, offer));
    }
}
