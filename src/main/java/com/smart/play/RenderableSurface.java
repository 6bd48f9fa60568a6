package com.smart.play;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.Surface;

import com.smart.log.SmartLog;
import com.smart.videorender.BaseRenderer;
import com.smart.videorender.TcpVideoRender;
import com.smart.videorender.VideoRenderer;

/**
 * 硬解显示：解码器输出到TcpVideoRender的Surface，触摸经TouchEventHandler发往云机
 */
public class RenderableSurface implements SurfaceDisplay {
    private static final String TAG = "RenderableSurface";

    private TcpVideoRender surfaceView;
    private TouchEventHandler touchHandler;
    private SmartDataSource dataSource;
    private final byte[] lock = new byte[0];
    private final Point videoSize = new Point(720, 1280);
    private int playerId = 0;

    @Override
    public void setSurfaceView(TcpVideoRender surfaceView) {
        this.surfaceView = surfaceView;
        if (surfaceView == null) {
            return;
        }
        surfaceView.setCallback(new VideoRenderer.Callback() {
            @Override
            public void onUnlockRenderer() {
            }

            @Override
            public int onLockRenderer() {
                return 0;
            }

            @Override
            public void onCollectRenderer() {
                if (dataSource != null) {
                    dataSource.collectVideoRenderer();
                }
            }

            @Override
            public boolean onTouch(MotionEvent event, boolean hasVideo) {
                if (dataSource != null && dataSource.commonStates != null && dataSource.commonStates.isReady()
                        && touchHandler != null) {
                    return touchHandler.handleTouchEvent(event, videoSize, hasVideo);
                }
                return false;
            }
        });
    }

    @Override
    public void init(int type, int playerId) {
        attach(type, playerId);
    }

    @Override
    public boolean attach(int type, int id) {
        if (type != BasePlayer.DECODE_TYPE_HARD) {
            SmartLog.e(TAG, "id:" + id + ", attach, not support this decode type:" + type);
            return false;
        }
        synchronized (lock) {
            if (playerId == 0) {
                playerId = id;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean detach(int id) {
        synchronized (lock) {
            if (playerId == id) {
                playerId = 0;
                return true;
            }
        }
        return false;
    }

    @Override
    public void pauseOrResume(boolean isResume) {
    }

    @Override
    public void release(boolean resetSurface) {
        if (touchHandler != null) {
            touchHandler.release();
            touchHandler = null;
        }
        if (resetSurface && surfaceView != null) {
            surfaceView.release();
            surfaceView = null;
        }
    }

    @Override
    public void setKeyEventHandler(DataSource source) {
        synchronized (lock) {
            dataSource = source instanceof SmartDataSource ? (SmartDataSource) source : null;
            touchHandler = dataSource != null && surfaceView != null ? new TouchEventHandler(dataSource, lock, surfaceView) : null;
        }
    }

    @Override
    public void setOnScreenRotationChangedListener(SdkViewDisplay.OnScreenRotationListener listener) {
    }

    @Override
    public Surface getSurface() {
        return surfaceView != null ? surfaceView.getSurface() : null;
    }

    @Override
    public boolean isVideoSizeChanged(int width, int height) {
        if (!videoSize.equals(width, height)) {
            videoSize.set(width, height);
            return true;
        }
        return false;
    }

    @Override
    public void resetVideoSize(int width, int height) {
        videoSize.set(width, height);
    }

    public BaseRenderer getRenderer() {
        return surfaceView != null ? surfaceView.getRenderer() : null;
    }
}
