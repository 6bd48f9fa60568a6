/*
 * Base class for the video renderers, holding the shared GL texture and program handles, the video
 * and view sizes, and the output Surface. Subclasses supply texture creation and callback wiring,
 * and they override the empty draw and size hooks as needed.
 */
package com.baidu.armvm.videorender;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.view.MotionEvent;
import android.view.Surface;

/**
 * @Description: 渲染过程的基类。
 */
public abstract class ARender {
    protected int mId;
    protected int textureId;// 统一的参数，放入基类
    protected int programHandle = 0;// 统一的参数，放入基类

    protected boolean needInit = true;
    protected int videoWidth = 0, videoHeight = 0;
    protected int viewWidth = 0, viewHeight = 0;

    protected Surface surface = null;
    protected SurfaceCallback surfaceCallback = null;

    public void setVideoSize(int w, int h) {
        this.videoWidth = w;

        this.videoHeight = h;
    }

    public void setSurfaceCallback(SurfaceCallback callback) {
        this.surfaceCallback = callback;
    }

    public abstract void setCallback(Object callback);

    public void initTexture(boolean isOutputSurface) {
    }

    public void handlerFormat(MediaFormat outputFormat, String mime) {
    };

    public void onDrawFrame() {
    };

    public void onSurfaceChanged(int width, int height) {
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * The surface is nulled after release, so a second call does nothing and getSurface then
     * returns null.
     */
    public void release() {
        if (surface != null) {
            surface.release();

            surface = null;
        }
    }

    protected abstract int createVideoTexture();

    /**
     * The base class produces no bitmap; any bitmap must come from a subclass.
     */
    Bitmap prepareBitmap(int width, int height) {
        return null;
    }

    /**
     * With no surface callback set, portrait is assumed.
     */
    public boolean isPortrait() {
        return surfaceCallback != null ? surfaceCallback.isPortrait() : true;
    }

    /**
     * The renderer uses this to get display size and orientation, hear of new frames and queue
     * work to run on the callback's side.
     */
    public interface SurfaceCallback {
        void onFrameAvailable(SurfaceTexture surfaceTexture);

        int getDisplayWidth();

        int getDisplayHeight();

        boolean isPortrait();

        void queueEvent(Runnable runnable);
    }

    public interface BaseCallback {
        void collectVideoRenderer(String name);

        boolean onTouchEvent(MotionEvent event,boolean isInTouchMode);
    }

}
