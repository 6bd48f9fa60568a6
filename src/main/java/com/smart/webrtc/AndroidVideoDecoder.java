package com.smart.webrtc;

/**
 * 解码评测日志开关
 */
public class AndroidVideoDecoder {
    public static boolean sAllowPrintEvaLog;
}
