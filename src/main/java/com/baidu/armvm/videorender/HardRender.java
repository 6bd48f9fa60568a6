package com.baidu.armvm.videorender;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 硬解渲染：MediaCodec输出到SurfaceTexture，在GL线程以OES纹理绘制，按视频宽高比适配视图，
 * 对齐填充由SurfaceTexture的变换矩阵按crop区域裁掉。
 */
public class HardRender extends ARender {

    public interface Callback extends BaseCallback {
        int getVideoWidth();

        int getVideoHeight();

        boolean isVideoChanged();
    }

    static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";
    static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private Callback callback;
    private SurfaceTexture surfaceTexture;
    private final float[] texMatrix = new float[16];

    @Override
    public void setCallback(Object callback) {
        this.callback = (Callback) callback;
    }

    /**
     * @param isOutputSurface true：创建解码输出的Surface（可在GL就绪前）；false：在GL线程创建纹理并关联
     */
    @Override
    public synchronized void initTexture(boolean isOutputSurface) {
        if (isOutputSurface) {
            if (surface == null) {
                surfaceTexture = new SurfaceTexture(false);
                surfaceTexture.setOnFrameAvailableListener(st -> {
                    if (surfaceCallback != null) {
                        surfaceCallback.onFrameAvailable(st);
                    }
                });
                surface = new Surface(surfaceTexture);
            }
            return;
        }
        programHandle = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        textureId = createVideoTexture();
        needInit = false;
    }

    @Override
    protected int createVideoTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public synchronized void onDrawFrame() {
        if (needInit || surfaceTexture == null) {
            return;
        }
        long start = SystemClock.elapsedRealtime();
        surfaceTexture.attachToGLContext(textureId);
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        if (callback != null && callback.getVideoWidth() > 0 && callback.getVideoHeight() > 0) {
            setVideoSize(callback.getVideoWidth(), callback.getVideoHeight());
        }
        draw(programHandle, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId, texMatrix, TEX_COORDS,
                viewWidth, viewHeight, videoWidth, videoHeight);
        surfaceTexture.detachFromGLContext();
        if (callback != null) {
            callback.collectVideoRenderer("{video_render_times:" + (SystemClock.elapsedRealtime() - start) + "}");
        }
    }

    @Override
    public synchronized void release() {
        super.release();
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        callback = null;
    }

    static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * 以视频宽高比居中绘制整幅纹理
     */
    static void draw(int program, int target, int texture, float[] texMatrix, float[] texCoords,
                     int viewW, int viewH, int videoW, int videoH) {
        int x = 0, y = 0, w = viewW, h = viewH;
        if (videoW > 0 && videoH > 0 && viewW > 0 && viewH > 0) {
            if (viewW * videoH > viewH * videoW) {
                w = viewH * videoW / videoH;
                x = (viewW - w) / 2;
            } else {
                h = viewW * videoH / videoW;
                y = (viewH - h) / 2;
            }
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(x, y, w, h);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, floatBuffer(VERTICES));
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, floatBuffer(texCoords));
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
