package com.baidu.armvm.mciwebrtc;

/**
 * 全链路画质数据（采集、解码、渲染、播放信息）的回调，由 FullLinkVideoQualityUtil 设置
 */
public class WebrtcCoreCallback {
    public static volatile OnVideoEvaDataCallback onVideoEvaDataCallback;

    public interface OnVideoEvaDataCallback {
        void onVideoCaptureInfo(String res);

        void onVideoDecodeInfo(String res);

        void onVideoRenderInfo(String res);

        void onVideoPlayInfo(String res);
    }
}
