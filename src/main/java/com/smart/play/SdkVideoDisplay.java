/*
 * Declares what a player needs from a video display: attaching by player id, lifecycle and pause
 * control, input and rotation hooks, surface access and video-size tracking.
 */
package com.smart.play;

import android.view.Surface;

public interface SdkVideoDisplay {
  boolean attach(int type, int playerId);
  boolean detach(int playerId);
  void init(int type, int playerId);
  void pauseOrResume(boolean isResume);
  void release(boolean resetSurface);
  void setKeyEventHandler(DataSource dataSource);
  void setOnScreenRotationChangedListener(SdkViewDisplay.OnScreenRotationListener listener);
  Surface getSurface();
  void setup();
  void setOrientation(int orientation);
  long getRef();
  boolean isVideoSizeChanged(int width, int height);

  void resetVideoSize(int width, int height);
}
