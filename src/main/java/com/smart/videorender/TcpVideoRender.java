package com.smart.videorender;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;

/**
 * TCP流的显示视图（GL）：渲染交给BaseRenderer，触摸事件交给Callback
 */
public class TcpVideoRender extends GLSurfaceView {
    private final BaseRenderer renderer = new BaseRenderer(this);
    private VideoRenderer.Callback callback;

    public TcpVideoRender(Context context) {
        this(context, null);
    }

    public TcpVideoRender(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setSoftRender(boolean softRender) {
        renderer.setSoftRender(softRender);
    }

    public void setCallback(VideoRenderer.Callback callback) {
        this.callback = callback;
        renderer.setCallback(callback);
    }

    public Surface getSurface() {
        return renderer.getSurface();
    }

    public BaseRenderer getRenderer() {
        return renderer;
    }

    public Bitmap obtainBitmap(int width, int height) {
        return renderer.obtainBitmap(width, height);
    }

    public void recycleBitmap(Bitmap bitmap) {
        renderer.recycleBitmap(bitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        VideoRenderer.Callback cb = callback;
        if (cb != null && cb.onTouch(event, true)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void release() {
        callback = null;
        renderer.release();
    }
}
