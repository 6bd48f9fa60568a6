package com.baidu.armvm.mciwebrtc;

/**
 * WebRTC回调中异常的统一出口，由播放层设置
 */
public class MciHandlerException {
    public static volatile WebrtcException sWebrtcException;

    public interface WebrtcException {
        void jniCallJavaException(Exception e, String msg);
    }
}
