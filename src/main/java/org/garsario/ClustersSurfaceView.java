package org.garsario;

import android.content.Context;
import android.util.AttributeSet;

import java.util.UUID;

import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

/**
 * The viewer's render view: plays a cloud phone's stream. It signals over NATS with the agent
 * listening on "SN.media.*" (so the topic to give is "SN.media"), and reports to one
 * MediaStreamClientEvents both the stream's events and the renderer's (first frame, size).
 */
public class ClustersSurfaceView extends SurfaceViewRenderer {
    private static final String TAG = "ClustersSurfaceView";

    /** Which agent a stream comes from: the media pusher or the data-only agent. */
    public enum TerminalType {
        TERMINAL_TYPE_PUSH,
        TERMINAL_TYPE_AGENT
    }

    private MediaStream mediaStream;
    private EglBase eglBase;
    private MediaStream.MediaStreamClientEvents events;

    public ClustersSurfaceView(Context context) {
        super(context);
    }

    public ClustersSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Connects to the agent and plays its stream.
     *
     * @param natsUrl      the signalling server, e.g. nats://host:4222
     * @param topic        the phone's media topic ("SN.media")
     * @param iceServerUri the TURN/STUN server (host:port) the agent hands out credentials for; the
     *                     peer connection is made once the agent has sent them
     * @param authToken    the phone's control token, checked by the agent
     */
    public void start(String natsUrl, String topic, String iceServerUri, String videoCodec, int fps, int bitrate,
                      int width, int height, int cardWidth, int cardHeight, int cardDensity, String authToken,
                      MediaStream.MediaStreamClientEvents events) {
        stop();
        this.events = events;
        try {
            eglBase = EglBase.create();
            init(eglBase.getEglBaseContext(), new RendererCommon.RendererEvents() {
                @Override
                public void onFirstFrameRendered() {
                    events.onFirstFrameRendered();
                }

                @Override
                public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                    events.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
                }
            });
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Logging.e(TAG, "renderer not available: " + e);
        }
        mediaStream = new MediaStream(false, false);
        mediaStream.setClientEvents(events);
        mediaStream.setIceServerUri(iceServerUri);
        mediaStream.start(getContext(), eglBase, this, videoCodec, fps, bitrate, width, height, true,
                true, true, true, true, true, true, true, true, false,
                cardWidth, cardHeight, cardDensity, authToken, false, true);
        // after start: the publish sent once NATS connects carries the parameters start set
        mediaStream.init(natsUrl, topic, UUID.randomUUID().toString().replace("-", ""));
    }

    /** Sends a message (touch, keys, settings...) to the phone over the data channel. */
    public void send(String message) {
        if (mediaStream != null) {
            mediaStream.sendAll(message);
        }
    }

    public MediaStream getMediaStream() {
        return mediaStream;
    }

    public void stop() {
        if (mediaStream != null) {
            mediaStream.onDestroy();
            mediaStream = null;
        }
        if (eglBase != null) {
            release();
            eglBase.release();
            eglBase = null;
        }
    }
}
