package com.baidu.armvm.videorender.webrtc;

/**
 * WebRTC画面的视频分辨率与控件尺寸，供触控坐标换算
 */
public class PlayInfo {
    private static final PlayInfo INSTANCE = new PlayInfo();
    private volatile int videoW;
    private volatile int videoH;
    private volatile int viewW;
    private volatile int viewH;

    public static PlayInfo getInstance() {
        return INSTANCE;
    }

    public int getVideoW() {
        return videoW;
    }

    public int getVideoH() {
        return videoH;
    }

    public int getViewW() {
        return viewW;
    }

    public int getViewH() {
        return viewH;
    }

    public void setVideoSize(int width, int height) {
        videoW = width;
        videoH = height;
    }

    public void setViewSize(int width, int height) {
        viewW = width;
        viewH = height;
    }
}
