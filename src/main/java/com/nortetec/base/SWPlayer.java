/*
 * Groups the player callback interfaces for video size, screen rotation, first rendered frame,
 * playback errors and hardware decode errors. Each passes the reporting player, except the decode
 * error callback.
 */
package com.nortetec.base;

public abstract class SWPlayer {

    public interface OnVideoSizeChangedListener{
        void onVideoSizeChanged(SWPlayer dataSource, int width, int height);
        void onScreenRotation(SWPlayer dataSource, int rotationType);
        void onRenderedFirstFrame(SWPlayer dataSource, int width, int height);
    }

    public interface OnPlayerErrorListener {
        void onPlayError(SWPlayer player, int errorType, String errorMsg);
    }

    public interface OnHardDecodeErrorListener {
        void onHardDecodeError(int errorType, String errorMsg);
    }
}
