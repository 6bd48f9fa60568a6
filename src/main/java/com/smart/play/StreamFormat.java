package com.smart.play;

import java.util.Collections;
import java.util.List;

/**
 * 音视频流格式
 */
public class StreamFormat {
    public static final int NO_VALUE = -1;

    public final String mimeType;
    public final int width;
    public final int height;
    public final int channelCount;
    public final int sampleRate;
    public final int profile;
    public final List<byte[]> configData;

    public StreamFormat(String mimeType, int width, int height, int channelCount, int sampleRate, int profile, List<byte[]> configData) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.profile = profile;
        this.configData = configData == null ? Collections.<byte[]>emptyList() : configData;
    }
}
