package org.garsario;

import android.content.Context;

import org.webrtc.CapturerObserver;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * A peer's capturer that captures nothing itself: the frames the VideoBroadcaster hands it
 * go on to the peer's video source while it is started.
 */
public class NullVideoCapturer implements VideoCapturer, VideoSink {
    private CapturerObserver capturerObserver;
    private boolean started;

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        this.capturerObserver = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        started = true;
        capturerObserver.onCapturerStarted(true);
    }

    @Override
    public synchronized void stopCapture() {
        if (started) {
            started = false;
            capturerObserver.onCapturerStopped();
        }
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    @Override
    public boolean isScreencast() {
        return true;
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (started) {
            capturerObserver.onFrameCaptured(frame);
        }
    }
}
