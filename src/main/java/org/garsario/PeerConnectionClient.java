package org.garsario;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Loggable;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsReport;
import org.webrtc.RtpParameters;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * One peer connection (AppRTCMobile's client, one per peer name): tracks, data channel, SDP and
 * ICE, and the virtual-device requests ("ixreVo") the phone sends over the data channel.
 * All calls run on one executor thread.
 */
public class PeerConnectionClient {
    public static final String VIDEO_TRACK_ID = "ARDAMSv0";
    public static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String TAG = "PCRTCClient";
    private static final String VIDEO_CODEC_VP8 = "VP8";
    private static final String VIDEO_CODEC_VP9 = "VP9";
    private static final String VIDEO_CODEC_H264 = "H264";
    private static final String VIDEO_CODEC_H264_HIGH = "H264 High";
    private static final String VIDEO_CODEC_AV1 = "AV1";
    private static final String VIDEO_FLEXFEC_FIELDTRIAL = "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
    private static final String DISABLE_WEBRTC_AGC_FIELDTRIAL = "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
    private static final int HD_VIDEO_WIDTH = 1280;
    private static final int HD_VIDEO_HEIGHT = 720;
    private static final int BPS_IN_KBPS = 1000;
    private static final int VIR_CAMERA = 0;
    private static final int VIR_MICROPHONE = 1;

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public VirtualDevice virtualDevice;

    private final Context appContext;
    private final EglBase rootEglBase;
    private final PeerConnectionParameters peerConnectionParameters;
    private final PeerConnectionEvents events;
    private final String peerName;
    private final boolean prelink;
    private final long createTimeMs = SystemClock.elapsedRealtime();
    private final PCObserver pcObserver = new PCObserver();
    private final SDPObserver sdpObserver = new SDPObserver();

    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private AudioSource audioSource;
    private SurfaceTextureHelper surfaceTextureHelper;
    private VideoSource videoSource;
    private VideoCapturer videoCapturer;
    private boolean videoCapturerStopped;
    private volatile boolean isError;
    private boolean prelinkEnabled;
    private Timer statsTimer;
    private VideoSink localRender;
    private List<VideoSink> remoteSinks;
    private SignalingParameters signalingParameters;
    private int videoWidth;
    private int videoHeight;
    private int videoFps;
    private int audioSourceType = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    private MediaConstraints audioConstraints;
    private MediaConstraints sdpMediaConstraints;
    private List<IceCandidate> queuedRemoteCandidates;
    private boolean isInitiator;
    private boolean remoteDescriptionSet;
    private SessionDescription localDescription;
    private boolean renderVideo = true;
    private VideoTrack localVideoTrack;
    private VideoTrack remoteVideoTrack;
    private RtpSender localVideoSender;
    private boolean enableAudio = true;
    private AudioTrack localAudioTrack;
    private DataChannel dataChannel;

    /** The parameters of a data channel (AppRTC's). */
    public static class DataChannelParameters {
        public final boolean ordered;
        public final int maxRetransmitTimeMs;
        public final int maxRetransmits;
        public final String protocol;
        public final boolean negotiated;
        public final int id;

        public DataChannelParameters(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits,
                                     String protocol, boolean negotiated, int id) {
            this.ordered = ordered;
            this.maxRetransmitTimeMs = maxRetransmitTimeMs;
            this.maxRetransmits = maxRetransmits;
            this.protocol = protocol;
            this.negotiated = negotiated;
            this.id = id;
        }
    }

    /** AppRTC's peer connection parameters, with what this side sends and receives. */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean audioCallEnabled;
        public final boolean videoReceiveEnabled;
        public final boolean audioReceiveEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean videoFlexfecEnabled;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean saveInputAudioToFile;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;
        public final boolean disableWebRtcAGCAndHPF;
        public final boolean enableRtcEventLog;
        public final DataChannelParameters dataChannelParameters;
        public final boolean withDataChannel;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean audioCallEnabled, boolean videoReceiveEnabled,
                                        boolean audioReceiveEnabled, boolean loopback, boolean tracing, int videoWidth,
                                        int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                                        boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                                        String audioCodec, boolean noAudioProcessing, boolean aecDump,
                                        boolean saveInputAudioToFile, boolean useOpenSLES, boolean disableBuiltInAEC,
                                        boolean disableBuiltInAGC, boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF,
                                        boolean enableRtcEventLog, DataChannelParameters dataChannelParameters,
                                        boolean withDataChannel) {
            this.videoCallEnabled = videoCallEnabled;
            this.audioCallEnabled = audioCallEnabled;
            this.videoReceiveEnabled = videoReceiveEnabled;
            this.audioReceiveEnabled = audioReceiveEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.saveInputAudioToFile = saveInputAudioToFile;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
            this.enableRtcEventLog = enableRtcEventLog;
            this.dataChannelParameters = dataChannelParameters;
            this.withDataChannel = withDataChannel;
        }
    }

    /** What a peer connection reports; sessionId/peer name tells the peers apart. */
    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp, String sessionId);

        void onIceCandidate(IceCandidate candidate, String sessionId);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected(String sessionId);

        void onIceDisconnected(String sessionId);

        void onConnected();

        void onDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(RTCStatsReport report);

        void onPeerConnectionError(String description, String sessionId);

        void onChannelData(DataChannel.Buffer buffer, String sessionId);

        /** The phone opened (start > 0: 1 back, else front) or closed (0) its virtual camera. */
        VideoCapturer onCameraOpenOrClose(int start);

        void onAudioOpen(int start);

        void onChannelConnect();

        void onSelectedCandidatePairChanged(String localType, String remoteType, String sessionId);
    }

    public PeerConnectionClient(Context appContext, EglBase eglBase, PeerConnectionParameters peerConnectionParameters,
                                PeerConnectionEvents events, String peerName, boolean offer, String authToken,
                                Loggable loggable, boolean prelink) {
        this.appContext = appContext;
        this.rootEglBase = eglBase;
        this.peerConnectionParameters = peerConnectionParameters;
        this.events = events;
        this.peerName = peerName;
        this.isInitiator = offer;
        this.prelink = prelink;
        this.videoWidth = peerConnectionParameters.videoWidth;
        this.videoHeight = peerConnectionParameters.videoHeight;
        this.videoFps = peerConnectionParameters.videoFps;
        Logging.d(TAG, "Create peer connection " + peerName + ", offer: " + offer + ", prelink: " + prelink);
        executor.execute(() -> {
            try {
                PeerConnectionFactory.InitializationOptions.Builder builder = PeerConnectionFactory.InitializationOptions
                        .builder(appContext).setFieldTrials(getFieldTrials(peerConnectionParameters));
                if (loggable != null) {
                    builder.setInjectableLogger(loggable, Logging.Severity.LS_INFO);
                }
                PeerConnectionFactory.initialize(builder.createInitializationOptions());
            } catch (UnsatisfiedLinkError e) {
                reportError("WebRTC native library not available: " + e.getMessage());
            }
        });
    }

    public PeerConnection.PeerConnectionState state() {
        PeerConnection pc = peerConnection;
        return pc == null ? PeerConnection.PeerConnectionState.NEW : pc.connectionState();
    }

    /** Milliseconds since this peer was created. */
    public long getRuntime() {
        return SystemClock.elapsedRealtime() - createTimeMs;
    }

    public SignalingParameters signalingParameters() {
        return signalingParameters;
    }

    public PeerConnectionParameters peerConnectionParameters() {
        return peerConnectionParameters;
    }

    public VideoCapturer getCapturer() {
        return videoCapturer;
    }

    public int getWidth() {
        return videoWidth;
    }

    public int getHeight() {
        return videoHeight;
    }

    public void setAudioSource(int audioSource) {
        this.audioSourceType = audioSource;
    }

    /** Marks the peer as pre-linked once its negotiation has started, if it was created so. */
    public void setPrelinkEnable() {
        prelinkEnabled = prelink;
    }

    public boolean getPrelinkEnable() {
        return prelinkEnabled;
    }

    public void setClientInfo(String clientVer, String clientBrand, String clientModel) {
        Logging.d(TAG, peerName + " client: " + clientVer + " " + clientBrand + " " + clientModel);
    }

    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        if (factory != null) {
            throw new IllegalStateException("PeerConnectionFactory has already been constructed");
        }
        executor.execute(() -> {
            try {
                createPeerConnectionFactoryInternal(options);
            } catch (UnsatisfiedLinkError e) {
                reportError("WebRTC native library not available: " + e.getMessage());
            }
        });
    }

    public void createPeerConnection(VideoSink localRender, List<VideoSink> remoteSinks, VideoCapturer videoCapturer,
                                     SignalingParameters signalingParameters) {
        this.localRender = localRender;
        this.remoteSinks = remoteSinks;
        this.videoCapturer = videoCapturer;
        this.signalingParameters = signalingParameters;
        executor.execute(() -> {
            try {
                createMediaConstraintsInternal();
                createPeerConnectionInternal();
            } catch (Exception e) {
                reportError("Failed to create peer connection: " + e.getMessage());
            }
        });
    }

    public void close() {
        executor.execute(this::closeInternal);
    }

    private static String getFieldTrials(PeerConnectionParameters parameters) {
        String fieldTrials = "";
        if (parameters.videoFlexfecEnabled) {
            fieldTrials += VIDEO_FLEXFEC_FIELDTRIAL;
        }
        if (parameters.disableWebRtcAGCAndHPF) {
            fieldTrials += DISABLE_WEBRTC_AGC_FIELDTRIAL;
        }
        return fieldTrials;
    }

    private void createPeerConnectionFactoryInternal(PeerConnectionFactory.Options options) {
        if (isError) {
            return;
        }
        JavaAudioDeviceModule.Builder admBuilder = JavaAudioDeviceModule.builder(appContext)
                .setAudioSource(audioSourceType)
                .setUseHardwareAcousticEchoCanceler(!peerConnectionParameters.disableBuiltInAEC)
                .setUseHardwareNoiseSuppressor(!peerConnectionParameters.disableBuiltInNS);
        if (virtualDevice != null) {
            // what the viewer's microphone sends is played into the phone's virtual microphone
            admBuilder.setPlaybackSamplesReadyCallback(virtualDevice);
        }
        JavaAudioDeviceModule adm = admBuilder.createAudioDeviceModule();

        VideoEncoderFactory encoderFactory;
        VideoDecoderFactory decoderFactory;
        if (peerConnectionParameters.videoCodecHwAcceleration && rootEglBase != null) {
            boolean h264High = VIDEO_CODEC_H264_HIGH.equals(peerConnectionParameters.videoCodec);
            encoderFactory = new DefaultVideoEncoderFactory(rootEglBase.getEglBaseContext(), true, h264High);
            decoderFactory = new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext());
        } else {
            encoderFactory = new SoftwareVideoEncoderFactory();
            decoderFactory = new SoftwareVideoDecoderFactory();
        }
        factory = PeerConnectionFactory.builder()
                .setOptions(options)
                .setAudioDeviceModule(adm)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();
        adm.release();
        Logging.d(TAG, "Peer connection factory created.");
    }

    private void createMediaConstraintsInternal() {
        if (peerConnectionParameters.videoCallEnabled && (videoWidth == 0 || videoHeight == 0)) {
            videoWidth = HD_VIDEO_WIDTH;
            videoHeight = HD_VIDEO_HEIGHT;
        }
        audioConstraints = new MediaConstraints();
        if (peerConnectionParameters.noAudioProcessing) {
            for (String key : Arrays.asList("googEchoCancellation", "googAutoGainControl", "googHighpassFilter", "googNoiseSuppression")) {
                audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(key, "false"));
            }
        }
        sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveAudio", Boolean.toString(peerConnectionParameters.audioReceiveEnabled)));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(
                "OfferToReceiveVideo", Boolean.toString(peerConnectionParameters.videoReceiveEnabled)));
    }

    private void createPeerConnectionInternal() {
        if (factory == null || isError) {
            Logging.e(TAG, "Peerconnection factory is not created");
            return;
        }
        queuedRemoteCandidates = new ArrayList<>();
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(signalingParameters.iceServers);
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        peerConnection = factory.createPeerConnection(rtcConfig, pcObserver);

        if (peerConnectionParameters.withDataChannel) {
            DataChannelParameters p = peerConnectionParameters.dataChannelParameters;
            DataChannel.Init init = new DataChannel.Init();
            init.ordered = p.ordered;
            init.negotiated = p.negotiated;
            init.maxRetransmits = p.maxRetransmits;
            init.maxRetransmitTimeMs = p.maxRetransmitTimeMs;
            init.id = p.id;
            init.protocol = p.protocol;
            dataChannel = peerConnection.createDataChannel("ApprtcDemo", init);
            dataChannel.registerObserver(new DCObserver(dataChannel));
        }

        List<String> mediaStreamLabels = Collections.singletonList("ARDAMS");
        if (peerConnectionParameters.videoCallEnabled) {
            peerConnection.addTrack(createVideoTrack(videoCapturer), mediaStreamLabels);
        } else if (peerConnectionParameters.videoReceiveEnabled) {
            peerConnection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO,
                    new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY));
        }
        if (peerConnectionParameters.videoReceiveEnabled) {
            remoteVideoTrack = getRemoteVideoTrack();
            if (remoteVideoTrack != null) {
                remoteVideoTrack.setEnabled(renderVideo);
                for (VideoSink remoteSink : remoteSinks) {
                    remoteVideoTrack.addSink(remoteSink);
                }
            }
        }
        if (peerConnectionParameters.audioCallEnabled) {
            peerConnection.addTrack(createAudioTrack(), mediaStreamLabels);
        } else if (peerConnectionParameters.audioReceiveEnabled) {
            peerConnection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO,
                    new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY));
        }
        for (RtpSender sender : peerConnection.getSenders()) {
            if (sender.track() != null && "video".equals(sender.track().kind())) {
                localVideoSender = sender;
            }
        }
        Logging.d(TAG, "Peer connection created: " + peerName);
    }

    private void closeInternal() {
        Logging.d(TAG, "Closing peer connection " + peerName);
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (dataChannel != null) {
            dataChannel.dispose();
            dataChannel = null;
        }
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            videoCapturerStopped = true;
            videoCapturer.dispose();
            videoCapturer = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
        localRender = null;
        remoteSinks = null;
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
        events.onPeerConnectionClosed();
    }

    public void enableStatsEvents(boolean enable, int periodMs) {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (enable) {
            statsTimer = new Timer();
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    executor.execute(() -> {
                        if (peerConnection != null && !isError) {
                            peerConnection.getStats(events::onPeerConnectionStatsReady);
                        }
                    });
                }
            }, 0, periodMs);
        }
    }

    public void setAudioEnabled(final boolean enable) {
        executor.execute(() -> {
            enableAudio = enable;
            if (localAudioTrack != null) {
                localAudioTrack.setEnabled(enableAudio);
            }
        });
    }

    public void setVideoEnabled(final boolean enable) {
        executor.execute(() -> {
            renderVideo = enable;
            if (localVideoTrack != null) {
                localVideoTrack.setEnabled(renderVideo);
            }
            if (remoteVideoTrack != null) {
                remoteVideoTrack.setEnabled(renderVideo);
            }
        });
    }

    /** Whether this side's screen and audio go out to the peer (held back while pre-linked). */
    public void setMediaPushEnable(boolean enabled) {
        executor.execute(() -> {
            if (localVideoTrack != null) {
                localVideoTrack.setEnabled(enabled);
            }
            if (localAudioTrack != null) {
                localAudioTrack.setEnabled(enabled);
            }
        });
    }

    public void setAudioPlayout(boolean enable) {
        executor.execute(() -> {
            if (peerConnection != null) {
                peerConnection.setAudioPlayout(enable);
            }
        });
    }

    public void setAudioRecording(boolean enable) {
        executor.execute(() -> {
            if (peerConnection != null) {
                peerConnection.setAudioRecording(enable);
            }
        });
    }

    public void createOffer() {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                Logging.d(TAG, "PC Create OFFER");
                isInitiator = true;
                peerConnection.createOffer(sdpObserver, sdpMediaConstraints);
            }
        });
    }

    public void createAnswer() {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                Logging.d(TAG, "PC create ANSWER");
                isInitiator = false;
                peerConnection.createAnswer(sdpObserver, sdpMediaConstraints);
            }
        });
    }

    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(() -> {
            if (peerConnection != null && !isError) {
                if (queuedRemoteCandidates != null) {
                    queuedRemoteCandidates.add(candidate);
                } else {
                    peerConnection.addIceCandidate(candidate);
                }
            }
        });
    }

    /** Sets the remote SDP; false if one was set already (a repeated offer). */
    public synchronized boolean setRemoteDescription(final SessionDescription desc) {
        if (remoteDescriptionSet) {
            return false;
        }
        remoteDescriptionSet = true;
        executor.execute(() -> {
            if (peerConnection == null || isError) {
                return;
            }
            String sdp = preferCodec(desc.description, getSdpVideoCodecName(peerConnectionParameters), false);
            Logging.d(TAG, "Set remote SDP.");
            peerConnection.setRemoteDescription(sdpObserver, new SessionDescription(desc.type, sdp));
        });
        return true;
    }

    public void stopVideoSource() {
        executor.execute(() -> {
            if (videoCapturer != null && !videoCapturerStopped) {
                Logging.d(TAG, "Stop video source.");
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                videoCapturerStopped = true;
            }
        });
    }

    public void startVideoSource() {
        executor.execute(() -> {
            if (videoCapturer != null && videoCapturerStopped) {
                Logging.d(TAG, "Restart video source.");
                videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
                videoCapturerStopped = false;
            }
        });
    }

    public void setVideoMaxBitrate(final Integer maxBitrateKbps) {
        setBitrates(maxBitrateKbps, null);
    }

    /** Auto: the bitrate adapts up to kbps; else it is held at kbps. */
    public void setAutoBitrateMode(boolean enable, int kbps) {
        setBitrates(kbps, enable ? null : kbps);
    }

    private void setBitrates(final Integer maxKbps, final Integer minKbps) {
        executor.execute(() -> {
            if (peerConnection == null || localVideoSender == null || isError) {
                return;
            }
            RtpParameters parameters = localVideoSender.getParameters();
            for (RtpParameters.Encoding encoding : parameters.encodings) {
                encoding.maxBitrateBps = maxKbps == null ? null : maxKbps * BPS_IN_KBPS;
                encoding.minBitrateBps = minKbps == null ? null : minKbps * BPS_IN_KBPS;
            }
            if (!localVideoSender.setParameters(parameters)) {
                Logging.e(TAG, "RtpSender.setParameters failed.");
            }
        });
    }

    public void setDegradationPreference(final RtpParameters.DegradationPreference preference) {
        executor.execute(() -> {
            if (peerConnection == null || localVideoSender == null || isError) {
                return;
            }
            RtpParameters parameters = localVideoSender.getParameters();
            parameters.degradationPreference = preference;
            localVideoSender.setParameters(parameters);
        });
    }

    public void changeCaptureFormat(final int width, final int height, final int framerate) {
        executor.execute(() -> {
            if (!peerConnectionParameters.videoCallEnabled || isError || videoSource == null) {
                Logging.e(TAG, "Failed to change capture format. Video: " + peerConnectionParameters.videoCallEnabled + ". Error : " + isError);
                return;
            }
            Logging.d(TAG, "changeCaptureFormat: " + width + "x" + height + "@" + framerate);
            videoWidth = width;
            videoHeight = height;
            videoFps = framerate;
            videoSource.adaptOutputFormat(width, height, framerate);
        });
    }

    public void onDataSend(DataChannel.Buffer buffer) {
        DataChannel channel = dataChannel;
        if (channel != null && channel.state() == DataChannel.State.OPEN) {
            channel.send(buffer);
        } else {
            Logging.w(TAG, "data channel of " + peerName + " is not open");
        }
    }

    private void reportError(final String errorMessage) {
        Logging.e(TAG, "Peerconnection error: " + errorMessage);
        if (!isError) {
            isError = true;
            executor.execute(() -> events.onPeerConnectionError(errorMessage, peerName));
        }
    }

    private AudioTrack createAudioTrack() {
        audioSource = factory.createAudioSource(audioConstraints);
        localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
        localAudioTrack.setEnabled(enableAudio);
        return localAudioTrack;
    }

    private VideoTrack createVideoTrack(VideoCapturer capturer) {
        videoSource = factory.createVideoSource(capturer == null || capturer.isScreencast());
        if (capturer != null) {
            startCapturer(capturer);
        }
        localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
        localVideoTrack.setEnabled(renderVideo);
        if (localRender != null) {
            localVideoTrack.addSink(localRender);
        }
        return localVideoTrack;
    }

    private void startCapturer(VideoCapturer capturer) {
        if (surfaceTextureHelper == null) {
            surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());
        }
        videoCapturer = capturer;
        capturer.initialize(surfaceTextureHelper, appContext, videoSource.getCapturerObserver());
        capturer.startCapture(videoWidth, videoHeight, videoFps);
        videoCapturerStopped = false;
    }

    private VideoTrack getRemoteVideoTrack() {
        for (RtpTransceiver transceiver : peerConnection.getTransceivers()) {
            MediaStreamTrack track = transceiver.getReceiver().track();
            if (track instanceof VideoTrack) {
                return (VideoTrack) track;
            }
        }
        return null;
    }

    /** The phone's virtual camera or microphone was opened or closed: start or stop ours. */
    private void onVirtualDevice(int type, int status, int width, int height, int fps) {
        if (type == VIR_CAMERA) {
            VideoCapturer capturer = events.onCameraOpenOrClose(status);
            executor.execute(() -> {
                if (videoSource == null) {
                    return;
                }
                if (videoCapturer != null && !videoCapturerStopped) {
                    try {
                        videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    videoCapturerStopped = true;
                }
                if (status > 0 && capturer != null) {
                    videoWidth = width > 0 ? width : videoWidth;
                    videoHeight = height > 0 ? height : videoHeight;
                    videoFps = fps > 0 ? fps : videoFps;
                    startCapturer(capturer);
                }
            });
        } else if (type == VIR_MICROPHONE) {
            events.onAudioOpen(status);
            setAudioRecording(status > 0);
        }
    }

    private static String getSdpVideoCodecName(PeerConnectionParameters parameters) {
        String codec = parameters.videoCodec == null ? "" : parameters.videoCodec;
        if (codec.startsWith(VIDEO_CODEC_H264)) {
            return VIDEO_CODEC_H264;
        } else if (codec.equals(VIDEO_CODEC_VP9) || codec.equals(VIDEO_CODEC_AV1)) {
            return codec;
        }
        return VIDEO_CODEC_VP8;
    }

    private static String candidateType(IceCandidate candidate) {
        Matcher m = Pattern.compile(" typ (\\w+)").matcher(candidate.sdp);
        return m.find() ? m.group(1) : "";
    }

    /** Moves the codec's payload types to the front of the m-line (AppRTC's preferCodec). */
    private static String preferCodec(String sdp, String codec, boolean isAudio) {
        String[] lines = sdp.split("\r\n");
        int mLineIndex = -1;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(isAudio ? "m=audio " : "m=video ")) {
                mLineIndex = i;
                break;
            }
        }
        if (mLineIndex == -1) {
            return sdp;
        }
        List<String> codecPayloadTypes = new ArrayList<>();
        Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$");
        for (String line : lines) {
            Matcher codecMatcher = codecPattern.matcher(line);
            if (codecMatcher.matches()) {
                codecPayloadTypes.add(codecMatcher.group(1));
            }
        }
        if (codecPayloadTypes.isEmpty()) {
            Logging.w(TAG, "No payload types with name " + codec);
            return sdp;
        }
        List<String> header = Arrays.asList(lines[mLineIndex].split(" "));
        if (header.size() <= 3) {
            return sdp;
        }
        List<String> newLine = new ArrayList<>(header.subList(0, 3));
        newLine.addAll(codecPayloadTypes);
        for (String payloadType : header.subList(3, header.size())) {
            if (!codecPayloadTypes.contains(payloadType)) {
                newLine.add(payloadType);
            }
        }
        lines[mLineIndex] = String.join(" ", newLine);
        return String.join("\r\n", lines) + "\r\n";
    }

    private void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            executor.execute(() -> events.onIceCandidate(candidate, peerName));
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            executor.execute(() -> events.onIceCandidatesRemoved(candidates));
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            Logging.d(TAG, "SignalingState: " + newState);
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            executor.execute(() -> {
                Logging.d(TAG, "IceConnectionState: " + newState);
                if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                    events.onIceConnected(peerName);
                } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    events.onIceDisconnected(peerName);
                } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                    reportError("ICE connection failed.");
                }
            });
        }

        @Override
        public void onConnectionChange(final PeerConnection.PeerConnectionState newState) {
            executor.execute(() -> {
                Logging.d(TAG, "PeerConnectionState: " + newState);
                if (newState == PeerConnection.PeerConnectionState.CONNECTED) {
                    events.onConnected();
                } else if (newState == PeerConnection.PeerConnectionState.DISCONNECTED) {
                    events.onDisconnected();
                } else if (newState == PeerConnection.PeerConnectionState.FAILED) {
                    reportError("DTLS connection failed.");
                }
            });
        }

        @Override
        public void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
            events.onSelectedCandidatePairChanged(candidateType(event.local), candidateType(event.remote), peerName);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            Logging.d(TAG, "IceGatheringState: " + newState);
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            Logging.d(TAG, "IceConnectionReceiving changed to " + receiving);
        }

        @Override
        public void onAddStream(final org.webrtc.MediaStream stream) {
        }

        @Override
        public void onRemoveStream(final org.webrtc.MediaStream stream) {
        }

        @Override
        public void onDataChannel(final DataChannel dc) {
            Logging.d(TAG, "New Data channel " + dc.label());
            dc.registerObserver(new DCObserver(dc));
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onAddTrack(final RtpReceiver receiver, final org.webrtc.MediaStream[] mediaStreams) {
        }
    }

    private class DCObserver implements DataChannel.Observer {
        private final DataChannel dc;

        DCObserver(DataChannel dc) {
            this.dc = dc;
        }

        @Override
        public void onBufferedAmountChange(long previousAmount) {
        }

        @Override
        public void onStateChange() {
            Logging.d(TAG, "Data channel state changed: " + dc.label() + ": " + dc.state());
            if (dc.state() == DataChannel.State.OPEN) {
                events.onChannelConnect();
            }
        }

        @Override
        public void onMessage(final DataChannel.Buffer buffer) {
            if (!buffer.binary) {
                ByteBuffer data = buffer.data.duplicate();
                byte[] bytes = new byte[data.remaining()];
                data.get(bytes);
                try {
                    JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                    if ("ixreVo".equals(json.optString("action"))) {
                        onVirtualDevice(json.getInt("ixreVoType"), json.getInt("status"),
                                json.optInt("val1"), json.optInt("val2"), json.optInt("val3"));
                    }
                } catch (JSONException e) {
                    // not JSON: for the events alone
                }
            }
            events.onChannelData(buffer, peerName);
        }
    }

    private class SDPObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription desc) {
            if (localDescription != null) {
                reportError("Multiple SDP create.");
                return;
            }
            String sdp = preferCodec(desc.description, getSdpVideoCodecName(peerConnectionParameters), false);
            final SessionDescription newDesc = new SessionDescription(desc.type, sdp);
            localDescription = newDesc;
            executor.execute(() -> {
                if (peerConnection != null && !isError) {
                    Logging.d(TAG, "Set local SDP from " + desc.type);
                    peerConnection.setLocalDescription(sdpObserver, newDesc);
                }
            });
        }

        @Override
        public void onSetSuccess() {
            executor.execute(() -> {
                if (peerConnection == null || isError) {
                    return;
                }
                if (isInitiator) {
                    if (peerConnection.getRemoteDescription() == null) {
                        events.onLocalDescription(localDescription, peerName);
                    } else {
                        drainCandidates();
                    }
                } else if (peerConnection.getLocalDescription() != null) {
                    events.onLocalDescription(localDescription, peerName);
                    drainCandidates();
                }
            });
        }

        @Override
        public void onCreateFailure(final String error) {
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(final String error) {
            reportError("setSDP error: " + error);
        }
    }
}
