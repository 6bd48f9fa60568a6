/*
 * Display backend that accepts only decode type 2, holds one player id at a time, and routes touch
 * input from a TcpVideoRender to a HandlerEvent. setSurfaceView installs the render callback,
 * whose touch hook forwards only while the data source enables control events. setKeyEventHandler
 * must come after it, since the HandlerEvent is built only when a view exists. The shared lock
 * guards the player id and the handler swap and is also used by HandlerEvent while forwarding.
 */
package com.nortetec.play;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.Surface;

import com.baidu.armvm.log.SWLog;
import com.baidu.armvm.videorender.ARender;
import com.baidu.armvm.videorender.HardRender;
import com.baidu.armvm.videorender.TcpVideoRender;

public class HardDisplay implements BaseDisPlay {

    private static final String TAG = "HardDisplay";

    public TcpVideoRender surfaceView;
    private HandlerEvent mHandlerEvent;
    private SWDataSource swDataSource;
    /**
     * Zero-length array used only as a monitor; passed to HandlerEvent so both lock the same
     * object.
     */
    private byte[] lock = new byte[0];
    /**
     * Mutated in place by isVideoSizeChanged and resetVideoSize; because this same Point is passed
     * on each touch, HandlerEvent always scales to the current size.
     */
    private final Point videoSize = new Point(720, 1280);
    /**
     * Zero means no player is attached.
     */
    private int mPlayerId = 0;

    @Override
    public void setSurfaceView(TcpVideoRender surfaceView) {
        this.surfaceView = surfaceView;
        if (surfaceView == null) {
            return;
        }

        surfaceView.setCallback(new HardRender.Callback() {
            @Override
            public int getVideoWidth() {
                return Util.getVideoWidth();
            }

            @Override
            public int getVideoHeight() {
                return Util.getVideoHeight();
            }

            @Override
            public boolean isVideoChanged() {
                return Util.isVideoChanged();
            }

            @Override
            public void collectVideoRenderer(String data) {
                if (FullLinkVideoQualityUtil.sAllowCollectEvaData) {
                    FullLinkVideoQualityUtil.appendData(data);
                }
                if (swDataSource != null) {
                    swDataSource.collectVideoRenderer();
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event, boolean isFullScreen) {
                // Touches are ignored, returning false, until a data source with enabled control
                // events and a handler both exist.
                if (swDataSource != null && swDataSource.commonStates != null &&
                        swDataSource.commonStates.isEnableControlEvent() &&
                        mHandlerEvent != null) {
                    return mHandlerEvent.handlerTouchEvent(event, videoSize, isFullScreen);
                }
                return false;
            }

        });
    }

    @Override
    public void setOnScreenRotationChangedListener(SWViewDisplay.OnScreenRotationChangedListener onScreenRotationChangedListener) {

    }

    @Override
    public void init(int width, int height) {
        if (surfaceView != null) {
            surfaceView.setHardRender(height);
        }
    }

    @Override
    public boolean attach(int decodeType, int id) {
        // Only decode type 2 is supported; any other type returns false without touching the
        // player id.
        if (decodeType != 2) {
            SWLog.e(TAG, "id:" + id + ", attach, not support this decode type:" + decodeType);
            return false;
        }
        synchronized (lock) {
            // The first caller claims the display; later attach calls fail until detach is called
            // with the same id.
            if (mPlayerId == 0) {
                mPlayerId = id;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean detach(int id) {
        synchronized (lock) {
            // A mismatched id leaves the current player attached.
            if (mPlayerId == id) {
                mPlayerId = 0;
                return true;
            }
        }
        return false;
    }

    @Override
    public void pauseOrResume(boolean isPaused) {

    }

    @Override
    public void release(boolean releaseAll) {
        if (mHandlerEvent != null) {
            mHandlerEvent.release();
            mHandlerEvent = null;
        }
        if (surfaceView != null) {
            surfaceView.release();
            surfaceView = null;
        }
    }

    @Override
    public void removeFirstFrameTimeout() {

    }

    @Override
    public long getRef() {
        return 0;
    }

    @Override
    public Surface getSurface() {
        if (surfaceView != null) {
            return surfaceView.getSurface();
        }
        return null;
    }

    @Override
    public void setKeyEventHandler(SWKeyEvent keyEvent) {
        synchronized (lock) {
            // Only a SWDataSource is accepted, since it serves both as the input sender and as the
            // key handler; anything else leaves the current handler in place. If the view is not
            // set yet, no HandlerEvent is created.
            if (keyEvent instanceof SWDataSource) {
                swDataSource = (SWDataSource) keyEvent;
                if (surfaceView != null) {
                    mHandlerEvent = new HandlerEvent(swDataSource, lock, keyEvent, surfaceView);
                }
            }
        }
    }

    @Override
    public boolean isVideoSizeChanged(int videoWidth, int videoHeight) {
        // Stores the new size and returns true only when it differs, so callers react to each
        // change once.
        if (!videoSize.equals(videoWidth, videoHeight)) {
            videoSize.set(videoWidth, videoHeight);
            return true;
        }
        return false;
    }

    @Override
    public void resetVideoSize(int videoWidth, int videoHeight) {
        videoSize.set(videoWidth, videoHeight);
    }

    @Override
    public void setOrientation(int orientation) {
        if (surfaceView != null) {
            surfaceView.setOrientation(orientation);
        }
    }

    public HardRender getRenderer() {
        if (surfaceView != null) {
            ARender renderer = surfaceView.getRenderer();
            // Returns null when there is no view or its renderer is not a HardRender.
            if (renderer != null && renderer instanceof HardRender) {
                return (HardRender) renderer;
            }
        }
        return null;
    }
}
