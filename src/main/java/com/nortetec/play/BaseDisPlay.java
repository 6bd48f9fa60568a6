/*
 * Declares what a video display must support: sizing through init, attach and resetVideoSize;
 * pause and release; exposing its Surface and a native reference; orientation, rotation and
 * key-event hooks; and binding a TcpVideoRender. A size check and a first-frame timeout hook are
 * also included.
 */
package com.nortetec.play;

import android.view.Surface;

import com.baidu.armvm.videorender.TcpVideoRender;

public interface BaseDisPlay {
    public void init(int width, int height);
    public void release(boolean showTip);
    public Surface getSurface();
    public long getRef();
    public void pauseOrResume(boolean pause);
    public boolean attach(int width, int height);
    public boolean detach(int res);
    public void setOrientation(int i);
    public boolean isVideoSizeChanged(int videoWidth, int videoHeight);
    public void resetVideoSize(int videoWidth, int videoHeight);
    public void setOnScreenRotationChangedListener(SWViewDisplay.OnScreenRotationChangedListener sr);
    public void setKeyEventHandler(SWKeyEvent evt);
    public void removeFirstFrameTimeout();
    public void setSurfaceView(TcpVideoRender videoRender);
}
