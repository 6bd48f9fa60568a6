/*
 * Parcelable value object describing one audio frame pushed through
 * MicrophoneProxyManager.putAudioFrame: sample rate, channel count and capture timestamp. The
 * Parcel constructor and writeToParcel carry the same three fields.
 */
package com.ixrevo.proxysdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p> 音频帧配置参数 </p>
 */
public class AudioFrameConfig implements Parcelable {
    public int sampleRate;
    public int channels;
    public long pts;  //!<采样时间

    public AudioFrameConfig(int sampleRate, int channels, long pts) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.pts = pts;
    }

    /**
     * Reads sampleRate, channels and then pts, the exact order writeToParcel writes them; changing
     * one order without the other misreads every field.
     */
    protected AudioFrameConfig(Parcel in) {
        sampleRate = in.readInt();
        channels = in.readInt();
        pts = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sampleRate);
        dest.writeInt(channels);
        dest.writeLong(pts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioFrameConfig> CREATOR = new Creator<AudioFrameConfig>() {
        @Override
        public AudioFrameConfig createFromParcel(Parcel in) {
            return new AudioFrameConfig(in);
        }

        @Override
        public AudioFrameConfig[] newArray(int size) {
            return new AudioFrameConfig[size];
        }
    };
}
