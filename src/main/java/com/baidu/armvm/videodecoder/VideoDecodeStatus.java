package com.baidu.armvm.videodecoder;

/**
 * 解码结果
 */
public enum VideoDecodeStatus {
    OK,
    ERROR,
    TIMEOUT,
    PAUSE
}
