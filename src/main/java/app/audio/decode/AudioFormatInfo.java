/*
 * Carries the MIME type, channel count, sample rate and codec-specific data that
 * AudioDecoder.createFormat turns into a MediaFormat; it is set in the constructor and only read
 * afterwards.
 */
package app.audio.decode;

import java.util.List;

public class AudioFormatInfo {

    private String mimeType;
    private int channelCount;
    private int sampleRate;
    /**
     * Stored as given; createFormat treats null as no csd buffers.
     */
    private List<byte[]> csdBuffers;

    public AudioFormatInfo(String mimeType, int channelCount, int sampleRate, List<byte[]> csdBuffers){
        this.mimeType = mimeType;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.csdBuffers = csdBuffers;
    }

    public List<byte[]> getCsdBuffers() {
        return csdBuffers;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getSampleRate() {
        return sampleRate;
    }

}
