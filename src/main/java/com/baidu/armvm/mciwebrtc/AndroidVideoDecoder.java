package com.baidu.armvm.mciwebrtc;

/**
 * WebRTC解码的全链路数据开关：打开时解码耗时经 WebrtcCoreCallback 上报
 */
public class AndroidVideoDecoder {
    public static volatile boolean sAllowPrintEvaLog;
}
