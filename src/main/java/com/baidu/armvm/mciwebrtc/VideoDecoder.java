package com.baidu.armvm.mciwebrtc;

/**
 * org.webrtc.VideoDecoder 加上解码回调 ClientCallback
 */
public interface VideoDecoder extends org.webrtc.VideoDecoder {

    interface ClientCallback {
        /** 每解出一帧 */
        void onDecodedFrame();

        /** code为0时msg为解码器名称 */
        void onDecodedNotify(int code, String msg);
    }
}
