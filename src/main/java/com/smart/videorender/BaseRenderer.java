package com.smart.videorender;

import android.media.MediaFormat;
import android.view.SurfaceView;

/**
 * 硬解渲染：解码器直接输出到SurfaceView，Surface缓冲区按视频尺寸设置，由视图缩放显示
 */
public class BaseRenderer extends VideoRenderer {
    private final SurfaceView view;
    private int width;
    private int height;

    public BaseRenderer(SurfaceView view) {
        this.view = view;
    }

    @Override
    public void configure(MediaFormat format, String mime) {
        if (format != null && format.containsKey(MediaFormat.KEY_WIDTH) && format.containsKey(MediaFormat.KEY_HEIGHT)) {
            setSize(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT));
        }
    }

    @Override
    public void setSize(int width, int height) {
        if (width <= 0 || height <= 0 || (width == this.width && height == this.height)) {
            return;
        }
        this.width = width;
        this.height = height;
        view.post(() -> view.getHolder().setFixedSize(width, height));
    }
}
