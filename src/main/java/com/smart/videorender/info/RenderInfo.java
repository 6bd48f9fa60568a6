package com.smart.videorender.info;

/**
 * 画面尺寸：screen为云机画面分辨率，render为显示视图大小
 */
public class RenderInfo {
    private static final RenderInfo instance = new RenderInfo();
    private volatile int screenWidth;
    private volatile int screenHeight;
    private volatile int renderWidth;
    private volatile int renderHeight;

    public static RenderInfo getInstance() {
        return instance;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void setRenderSize(int width, int height) {
        renderWidth = width;
        renderHeight = height;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getRenderWidth() {
        return renderWidth;
    }

    public int getRenderHeight() {
        return renderHeight;
    }
}
