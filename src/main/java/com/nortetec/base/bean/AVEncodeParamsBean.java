/*
 * Serializable set of video and audio encode defaults, which HandlerAV copies into each capture
 * params bean when these params are set.
 */
package com.nortetec.base.bean;

import java.io.Serializable;

public class AVEncodeParamsBean implements Serializable {
    private static final long serialVersionUID = 1L;
    //video
    public int width = 1280;
    public int height = 720;
    public int videoBitrate = 1250 * 1000;// bps
    public int fps = 30;
    public int iFrameInterval = 30;
    public int repeatPreviousFrameAfter = 3333;
    public boolean isSaveVideoData = false;
    //audio
    public int audioBitrate = 96 * 1000;// 码率
    public int sampleRate = 8000;// 采样率
    public int channelCount = 2;
    public boolean isSaveAudioData = false;

}
