package com.baidu.armvm.videorender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.Surface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * tcp流的画面：GLSurfaceView，按解码方式使用 HardRender（MediaCodec输出Surface）或
 * SoftRender（软解Bitmap），并把触控交给播放层。
 */
public class TcpVideoRender extends GLSurfaceView implements GLSurfaceView.Renderer, ARender.SurfaceCallback {
    private volatile ARender mRender;
    private volatile ARender.BaseCallback mCallback;
    private volatile boolean mGlReady = false;
    private volatile int mOrientation = 0;

    public TcpVideoRender(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setSoftRender(boolean isSoft) {
        ARender old = mRender;
        ARender render = isSoft ? new SoftRender() : new HardRender();
        render.setSurfaceCallback(this);
        mRender = render;
        if (old != null) {
            old.release();
        }
        if (mGlReady) {
            queueEvent(() -> {
                render.initTexture(false);
                render.onSurfaceChanged(getWidth(), getHeight());
            });
        }
    }

    public void setCallback(ARender.BaseCallback callback) {
        mCallback = callback;
        ARender render = mRender;
        if (render != null) {
            render.setCallback(callback);
        }
    }

    /**
     * 硬解播放器绑定：记录播放器id并创建解码输出的Surface
     */
    public void setHardRender(int id) {
        ARender render = mRender;
        if (render instanceof HardRender) {
            render.mId = id;
            render.initTexture(true);
        }
    }

    public Surface getSurface() {
        ARender render = mRender;
        return render != null ? render.getSurface() : null;
    }

    public ARender getRenderer() {
        return mRender;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
        requestRender();
    }

    public Bitmap prepareBitmap(int width, int height) {
        ARender render = mRender;
        return render != null ? render.prepareBitmap(width, height) : null;
    }

    public void releaseBitmap(Bitmap bitmap) {
        ARender render = mRender;
        if (render instanceof SoftRender) {
            ((SoftRender) render).releaseBitmap(bitmap);
        }
    }

    public void release() {
        ARender render = mRender;
        mRender = null;
        mCallback = null;
        if (render != null) {
            render.release();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ARender.BaseCallback callback = mCallback;
        if (callback != null) {
            return callback.onTouchEvent(event, isPortrait());
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mGlReady = true;
        ARender render = mRender;
        if (render != null) {
            render.initTexture(false);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        ARender render = mRender;
        if (render != null) {
            render.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        ARender render = mRender;
        if (render != null) {
            render.onDrawFrame();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    @Override
    public int getDisplayWidth() {
        return getWidth();
    }

    @Override
    public int getDisplayHeight() {
        return getHeight();
    }

    @Override
    public boolean isPortrait() {
        return mOrientation != 1;
    }
}
