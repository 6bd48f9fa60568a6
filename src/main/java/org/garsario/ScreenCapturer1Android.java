package org.garsario;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.view.Surface;

import org.webrtc.CapturerObserver;
import org.webrtc.Logging;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * org.webrtc.ScreenCapturerAndroid without MediaProjection: the agent is a system app, so it
 * mirrors the screen into a virtual display of its own at the card's density.
 */
public class ScreenCapturer1Android implements VideoCapturer, VideoSink {
    private static final String TAG = "ScreenCapturer1Android";
    private static final int DISPLAY_FLAGS =
            DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;

    private final int density;
    private int width;
    private int height;
    private VirtualDisplay virtualDisplay;
    private SurfaceTextureHelper surfaceTextureHelper;
    private CapturerObserver capturerObserver;
    private DisplayManager displayManager;
    private boolean isDisposed;

    public ScreenCapturer1Android(Context context, int density) {
        this.density = density > 0 ? density : context.getResources().getDisplayMetrics().densityDpi;
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        if (capturerObserver == null) {
            throw new RuntimeException("capturerObserver not set.");
        }
        this.capturerObserver = capturerObserver;
        if (surfaceTextureHelper == null) {
            throw new RuntimeException("surfaceTextureHelper not set.");
        }
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    @Override
    public synchronized void startCapture(int width, int height, int ignoredFramerate) {
        if (isDisposed) {
            throw new RuntimeException("capturer is disposed.");
        }
        this.width = width;
        this.height = height;
        createVirtualDisplay();
        capturerObserver.onCapturerStarted(true);
        surfaceTextureHelper.startListening(this);
    }

    @Override
    public synchronized void stopCapture() {
        if (isDisposed) {
            return;
        }
        ThreadUtils.invokeAtFrontUninterruptibly(surfaceTextureHelper.getHandler(), () -> {
            surfaceTextureHelper.stopListening();
            capturerObserver.onCapturerStopped();
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
        });
    }

    @Override
    public synchronized void dispose() {
        isDisposed = true;
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int ignoredFramerate) {
        if (isDisposed) {
            return;
        }
        this.width = width;
        this.height = height;
        if (virtualDisplay == null) {
            return;
        }
        ThreadUtils.invokeAtFrontUninterruptibly(surfaceTextureHelper.getHandler(), () -> {
            virtualDisplay.release();
            createVirtualDisplay();
        });
    }

    private void createVirtualDisplay() {
        Logging.d(TAG, "createVirtualDisplay " + width + "x" + height + " density " + density);
        surfaceTextureHelper.setTextureSize(width, height);
        virtualDisplay = displayManager.createVirtualDisplay("WebRTC_ScreenCapture", width, height, density,
                new Surface(surfaceTextureHelper.getSurfaceTexture()), DISPLAY_FLAGS);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        capturerObserver.onFrameCaptured(frame);
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}
