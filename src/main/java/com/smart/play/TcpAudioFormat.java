package com.smart.play;

import java.util.List;

public class TcpAudioFormat {
    public static StreamFormat create(String mimeType, int channelCount, int sampleRate, int profile, List<byte[]> configData) {
        return new StreamFormat(mimeType, StreamFormat.NO_VALUE, StreamFormat.NO_VALUE, channelCount, sampleRate, profile, configData);
    }
}
