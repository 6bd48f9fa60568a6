package com.smart.webrtc;

public interface VideoDecoder {
    /**
     * 解码器事件：每解出一帧回调onDecodedFrame，初始化后以code 0回调解码器名称
     */
    interface ClientCallback {
        void onDecodedFrame();

        void onDecodedNotify(int code, String message);
    }
}
