package com.smart.play;

import android.view.Surface;

import com.smart.videorender.TcpVideoRender;

/**
 * 播放器的显示端
 */
public interface SurfaceDisplay {
    boolean attach(int type, int playerId);

    boolean detach(int playerId);

    void init(int type, int playerId);

    void pauseOrResume(boolean isResume);

    void release(boolean resetSurface);

    void setKeyEventHandler(DataSource dataSource);

    void setOnScreenRotationChangedListener(SdkViewDisplay.OnScreenRotationListener listener);

    Surface getSurface();

    boolean isVideoSizeChanged(int width, int height);

    void resetVideoSize(int width, int height);

    void setSurfaceView(TcpVideoRender tcpVideoRender);
}
