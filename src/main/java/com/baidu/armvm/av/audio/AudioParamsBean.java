package com.baidu.armvm.av.audio;

/**
 * 麦克风采集编码参数
 */
public class AudioParamsBean {
    public int bitRate = 96 * 1000;
    public int sampleRate = 8000;
    public int channelCount = 2;
    public boolean isSaveAudioData = false;
}
