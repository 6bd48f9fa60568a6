package com.smart.videorender;

import android.media.MediaFormat;
import android.view.MotionEvent;

/**
 * 视频渲染：按解码输出格式和视频尺寸调整画面
 */
public abstract class VideoRenderer {

    public interface Callback {
        void onUnlockRenderer();

        int onLockRenderer();

        void onCollectRenderer();

        boolean onTouch(MotionEvent event, boolean hasVideo);
    }

    public abstract void configure(MediaFormat format, String mime);

    public abstract void setSize(int width, int height);
}
