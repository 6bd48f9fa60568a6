/*
 * Publishes the device screen and system audio to a server over WebRTC, using a single HTTP POST
 * for signaling. start builds a PeerConnectionClient around a screen capturer and asks it for an
 * offer. When the local description is ready, onLocalDescription POSTs its SDP to the stored url.
 * onHttpComplete then applies the response body as the remote answer. Most other peer-connection
 * callbacks are left empty. start must run before stop, which uses the client that start creates.
 */
package org.garsario.srs;

import android.content.Context;
import android.media.MediaRecorder;

import java.util.ArrayList;
import java.util.List;

import org.garsario.PeerConnectionClient;
import org.garsario.ScreenCapturer1Android;
import org.garsario.SignalingParameters;
import org.garsario.util.AsyncHttpURLConnection;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class SrsPublish implements  PeerConnectionClient.PeerConnectionEvents, AsyncHttpURLConnection.AsyncHttpEvents {
    private static String TAG = "SrsPublish";

    private PeerConnectionClient peerConnectionClient;
    private SignalingParameters.MediaParamters mediaParamters;
    private Context context;
    private SignalingParameters signalingParameters;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    private VideoCapturer videoCapturer;
    /**
     * These proxies drop every frame until setTarget gives them a destination.
     */
    private ProxyVideoSink remoteProxyRenderer = new ProxyVideoSink();
    private ProxyVideoSink localProxyVideoSink = new ProxyVideoSink();
    /**
     * Passed to createPeerConnection empty, so there are no remote renderers.
     */
    private List<VideoSink> remoteSinks = new ArrayList<VideoSink>();
    private AsyncHttpURLConnection asyncHttpURLConnection;
    private String url;
    private EglBase eglBase;

    public SrsPublish(Context context, SignalingParameters.MediaParamters mediaParamters, SignalingParameters signalingParameters) {
        this.mediaParamters = mediaParamters;
        this.context = context;
        this.signalingParameters = signalingParameters;
        // Video size, frame rate and bitrate come from mediaParamters. The codec names and the
        // other positional flags are passed as they stand.
        peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(true , true, false, false, false, false, mediaParamters.videoWidth, mediaParamters.videoHeight, mediaParamters.videoFps, mediaParamters.videoBitrate, "H264 Hight", true,
                false, 16, "opus", true, false, false, false,
                false, false, false, false, false, null, false);
    }

    public void start(String url) {
        this.url = url;
        videoCapturer = new ScreenCapturer1Android(context, 0);
        // A newly created context stays in this local variable and is not stored in the field.
        EglBase eglBase = this.eglBase == null ? EglBase.create() : this.eglBase;
        peerConnectionClient = new PeerConnectionClient(
                context, eglBase, peerConnectionParameters, this, "", true , "garsario", null, true);
        // REMOTE_SUBMIX is Android's capture of the device's own output mix, so playback audio is
        // sent instead of the microphone.
        peerConnectionClient.setAudioSource(MediaRecorder.AudioSource.REMOTE_SUBMIX);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        options.disableNetworkMonitor = true;
        // This is a bit mask of network adapter types for WebRTC to ignore; it has a single bit
        // set, value 16.
        options.networkIgnoreMask = 1 << 4;

        // The factory must exist before createPeerConnection can build the connection from it.
        peerConnectionClient.createPeerConnectionFactory(options);

        peerConnectionClient.createPeerConnection(
                localProxyVideoSink, remoteSinks, videoCapturer, signalingParameters);

        Logging.d(TAG, "Creating OFFER...");
        // The offer is produced asynchronously and arrives later in onLocalDescription.
        peerConnectionClient.createOffer();
        peerConnectionClient.startVideoSource();
    }

    public void stop() {
        // Throws NullPointerException if start was never called, because peerConnectionClient is
        // still null.
        peerConnectionClient.stopVideoSource();
        peerConnectionClient.close();
    }

    @Override
    public void onHttpError(String errorMessage) {
        // The failure is only logged, so the remote description is never set and the connection
        // does not complete.
        Logging.d(TAG, "onHttpError:" + errorMessage);
    }

    @Override
    public void onHttpComplete(String response) {
        Logging.d(TAG, "onHttpComplete:" + response);
        // The whole response body is taken as the answer SDP, with no status or content check.
        SessionDescription description = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), response);
        peerConnectionClient.setRemoteDescription(description);
    }

    @Override
    public void onLocalDescription(SessionDescription sdp, String sdpStr) {
        Logging.d(TAG, "onLocalDescription");

        // Post the local offer to the server; the answer arrives in onHttpComplete
        asyncHttpURLConnection = new AsyncHttpURLConnection("POST", url, sdp.description, this);
        // This content type tells the server that the body is a raw SDP offer.
        asyncHttpURLConnection.setContentType("application/sdp");
        asyncHttpURLConnection.send();
    }

    @Override
    public void onAudioOpen(int source) {

    }

    @Override
    public VideoCapturer onCameraOpenOrClose(int cout) {
        return null;
    }

    @Override
    public void onChannelConnect() {

    }

    @Override
    public void onIceCandidate(IceCandidate candidate, String s) {

    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {

    }

    @Override
    public void onIceConnected(String s) {

    }

    @Override
    public void onIceDisconnected(String s) {

    }

    @Override
    public void onPeerConnectionClosed() {

    }

    @Override
    public void onPeerConnectionStatsReady(RTCStatsReport report) {

    }

    @Override
    public void onPeerConnectionError(String s, String s1) {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onChannelData(DataChannel.Buffer buffer, String s) {

    }

    @Override
    public void onSelectedCandidatePairChanged(String localCandidate, String remoteCandidate, String type) {

    }

    /**
     * Forwards frames to a target that can be swapped. Both methods are synchronized, so changing
     * the target cannot race a frame delivery on another thread.
     */
    private static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                return;
            }

            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }
}
