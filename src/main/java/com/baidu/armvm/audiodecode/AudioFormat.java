/*
 * Holds the parameters that createMediaFormat turns into a MediaFormat: mime type, sample rate,
 * channel count, ADTS flag, AAC profile and codec-specific data.
 */
package com.baidu.armvm.audiodecode;

import android.media.MediaCodecInfo;

import java.util.List;

public class AudioFormat {
    /**
     * mime type
     */
    private String mimeType;
    /**
     * 声道数
     */
    private int channelCount;
    /**
     * 采样率
     */
    private int sampleRate;

    /**
     * 0 means the format is raw, 1 means ADTS
     */
    private int isAdts = 1;

    /**
     * aac profile
     */
    private int aacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;

    /**
     * Codec-specific data. Entry i is set as csd-i and null entries are skipped, and
     * createMediaFormat reads the list without a null check.
     */
    private List<byte[]> csds;

    /**
     * The ADTS flag stays 1 and the profile stays AAC LC unless they are changed through their
     * setters.
     */
    public AudioFormat(String mimeType, int channelCount, int sampleRate, List<byte[]> csds) {
        this.mimeType = mimeType;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.csds = csds;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getIsAdts() {
        return isAdts;
    }

    public void setIsAdts(int isAdts) {
        this.isAdts = isAdts;
    }

    public int getAacProfile() {
        return aacProfile;
    }

    public void setAacProfile(int aacProfile) {
        this.aacProfile = aacProfile;
    }

    public List<byte[]> getCsds() {
        return csds;
    }

    public void setCsds(List<byte[]> csds) {
        this.csds = csds;
    }
}
