package org.garsario;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * What a peer connection is set up with: ICE servers, who offers, and (AppRTC's) room fields.
 */
public class SignalingParameters {
    public final List<PeerConnection.IceServer> iceServers;
    public final boolean initiator;
    public final String clientId;
    public final String wssUrl;
    public final SessionDescription offerSdp;
    public final List<IceCandidate> iceCandidates;

    public SignalingParameters(List<PeerConnection.IceServer> iceServers, boolean initiator, String clientId,
                               String wssUrl, SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
        this.iceServers = iceServers;
        this.initiator = initiator;
        this.clientId = clientId;
        this.wssUrl = wssUrl;
        this.offerSdp = offerSdp;
        this.iceCandidates = iceCandidates;
    }

    /** A "srs_publish" request: the stream to push to an SRS server and the card size to set. */
    public static class MediaParamters {
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoBitrate;
        public final int cardWidth;
        public final int cardHeight;
        public final int cardDensity;
        public final String url;

        public MediaParamters(int videoWidth, int videoHeight, int videoFps, int videoBitrate,
                              int cardWidth, int cardHeight, int cardDensity, String url) {
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoBitrate = videoBitrate;
            this.cardWidth = cardWidth;
            this.cardHeight = cardHeight;
            this.cardDensity = cardDensity;
            this.url = url;
        }
    }
}
