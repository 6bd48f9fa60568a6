package com.baidu.armvm.videorender;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.SystemClock;

/**
 * 软解渲染：解码库把画面写入 prepareBitmap 给出的Bitmap，加锁后在GL线程上传为纹理绘制。
 */
public class SoftRender extends ARender {

    public interface Callback extends BaseCallback {
        int lockRenderer();

        void unlockRenderer();
    }

    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private volatile Callback callback;
    private volatile Bitmap bitmap;
    private final float[] texMatrix = new float[16];

    public SoftRender() {
        Matrix.setIdentityM(texMatrix, 0);
    }

    @Override
    public void setCallback(Object callback) {
        this.callback = (Callback) callback;
    }

    @Override
    public void initTexture(boolean isOutputSurface) {
        if (isOutputSurface) {
            return;
        }
        programHandle = HardRender.createProgram(HardRender.VERTEX_SHADER, FRAGMENT_SHADER);
        textureId = createVideoTexture();
        needInit = false;
    }

    @Override
    protected int createVideoTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    @Override
    Bitmap prepareBitmap(int width, int height) {
        Bitmap current = bitmap;
        if (current == null || current.getWidth() != width || current.getHeight() != height) {
            current = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap = current;
            setVideoSize(width, height);
        }
        return current;
    }

    void releaseBitmap(Bitmap released) {
        if (released != null && released == bitmap) {
            bitmap = null;
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame() {
        Bitmap current = bitmap;
        Callback cb = callback;
        if (needInit || current == null || cb == null) {
            return;
        }
        long start = SystemClock.elapsedRealtime();
        if (cb.lockRenderer() != 0) {
            return;
        }
        try {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, current, 0);
        } finally {
            cb.unlockRenderer();
        }
        HardRender.draw(programHandle, GLES20.GL_TEXTURE_2D, textureId, texMatrix, TEX_COORDS,
                viewWidth, viewHeight, videoWidth, videoHeight);
        cb.collectVideoRenderer("{video_render_times:" + (SystemClock.elapsedRealtime() - start) + "}");
    }

    @Override
    public void release() {
        super.release();
        bitmap = null;
        callback = null;
    }
}
