package com.smart.videorender;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.view.Surface;

import org.webrtc.GlRectDrawer;
import org.webrtc.GlUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * TcpVideoRender的GL渲染：硬解时解码器输出到本渲染器的SurfaceTexture，每来一帧画到视图上；
 * 软解时把解码得到的Bitmap画到视图上。
 */
public class BaseRenderer extends VideoRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private final GLSurfaceView view;
    private final float[] texMatrix = new float[16];
    private VideoRenderer.Callback callback;
    private SurfaceTexture texture;
    private Surface surface;
    private GlRectDrawer drawer;
    private int oesTexture;
    private int rgbTexture;
    private boolean attached;
    private boolean softRender;
    private Bitmap bitmap;
    private int videoWidth = 720;
    private int videoHeight = 1280;
    private int viewWidth;
    private int viewHeight;

    public BaseRenderer(GLSurfaceView view) {
        this.view = view;
    }

    void setCallback(VideoRenderer.Callback callback) {
        this.callback = callback;
    }

    void setSoftRender(boolean softRender) {
        this.softRender = softRender;
    }

    /**
     * @return 解码器输出用的Surface
     */
    public synchronized Surface getSurface() {
        if (surface == null) {
            texture = new SurfaceTexture(false);
            texture.setDefaultBufferSize(videoWidth, videoHeight);
            texture.setOnFrameAvailableListener(this);
            surface = new Surface(texture);
            attached = false;
        }
        return surface;
    }

    synchronized Bitmap obtainBitmap(int width, int height) {
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            recycleBitmap(bitmap);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    synchronized void recycleBitmap(Bitmap old) {
        if (old != null && !old.isRecycled()) {
            old.recycle();
        }
        if (old == bitmap) {
            bitmap = null;
        }
    }

    @Override
    public void configure(MediaFormat format, String mime) {
        if (format != null && format.containsKey(MediaFormat.KEY_WIDTH) && format.containsKey(MediaFormat.KEY_HEIGHT)) {
            setSize(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT));
        }
    }

    @Override
    public synchronized void setSize(int width, int height) {
        if (width > 0 && height > 0) {
            videoWidth = width;
            videoHeight = height;
            if (texture != null) {
                texture.setDefaultBufferSize(width, height);
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        view.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        drawer = new GlRectDrawer();
        oesTexture = GlUtil.generateTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        rgbTexture = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
        synchronized (this) {
            attached = false;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        VideoRenderer.Callback cb = callback;
        if (softRender) {
            if (cb == null || cb.onLockRenderer() < 0) {
                return;
            }
            try {
                synchronized (this) {
                    if (bitmap == null) {
                        return;
                    }
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, rgbTexture);
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                    Matrix.setIdentityM(texMatrix, 0);
                    Matrix.translateM(texMatrix, 0, 0, 1, 0);
                    Matrix.scaleM(texMatrix, 0, 1, -1, 1);
                    drawer.drawRgb(rgbTexture, texMatrix, bitmap.getWidth(), bitmap.getHeight(), 0, 0, viewWidth, viewHeight);
                }
            } finally {
                cb.onUnlockRenderer();
            }
        } else {
            synchronized (this) {
                if (texture == null) {
                    return;
                }
                if (!attached) {
                    texture.attachToGLContext(oesTexture);
                    attached = true;
                }
                texture.updateTexImage();
                texture.getTransformMatrix(texMatrix);
                drawer.drawOes(oesTexture, texMatrix, videoWidth, videoHeight, 0, 0, viewWidth, viewHeight);
                texture.detachFromGLContext();
                attached = false;
            }
        }
        if (cb != null) {
            cb.onCollectRenderer();
        }
    }

    synchronized void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (texture != null) {
            texture.release();
            texture = null;
        }
        recycleBitmap(bitmap);
        callback = null;
    }
}
