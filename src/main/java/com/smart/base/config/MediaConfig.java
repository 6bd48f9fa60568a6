/*
 * Default encoding parameters that CaptureManager copies into a new VideoConfig or AudioConfig on
 * each open request. The public fields can be changed freely, and a request's own positive width,
 * height or sample rate overrides them.
 */
package com.smart.base.config;

import java.io.Serializable;

/**
 * 音视频编码配置
 */

public class MediaConfig implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * 宽
     */
    public int width = 1280;
    /**
     * 高
     */
    public int height = 720;

    /**
     * 视频码率
     */
    public int videoBitrate = 1250000;

    /**
     * 视频帧率
     */
    public int fps = 30;

    /**
     * I帧间隔
     */
    public int iFrameInterval = 30;

    /**
     * 重复上一帧时间
     */
    public int repeatPreviousFrameAfter = 3333;


    /**
     * 是否保存视频数据
     */
    public boolean isSaveVideoData = false;

    /**
     * 音频码率
     */
    public int  audioBitrate = 96000;

    /**
     * 采样率
     */
    public int sampleRate = 8000;

    /**
     * 通道数
     */
    public int channelCount = 2;

    /**
     * 是否保存音频数据
     */
    public boolean isSaveAudioData = false;
}
