package com.smart.webrtc;

/**
 * WebRTC回调中Java层异常的上报钩子
 */
public class SdkHandlerException {
    public static WebrtcException sWebrtcException;

    public interface WebrtcException {
        void jniCallJavaException(Exception e, String where);
    }
}
