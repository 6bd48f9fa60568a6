/*
 * Contract for the video surface a player drives: attach by decode type and session id, then init;
 * getRef hands it to native code; size, pause state, orientation, rotation listener and key
 * handler are pushed in; detach and release end its use.
 */
package com.nortetec.play;

import android.view.Surface;

public interface SWVideoDisplay {
	void setup();
	long getRef();
	boolean isVideoSizeChanged(int width, int height);
	boolean attach(int decodeType, int sessionId);
	void init(int decodeType, int sessionId);
	boolean detach(int sessionId);
	void pauseOrResume(boolean resume);
	void release(boolean releaseDisPlay);
	void resetVideoSize(int width, int height);
	Surface getSurface();
	void setOrientation(int degree);
	void setOnScreenRotationChangedListener(SWViewDisplay.OnScreenRotationChangedListener onScreenRotationChangedListener);
	void setKeyEventHandler(SWKeyEvent handler);

}
