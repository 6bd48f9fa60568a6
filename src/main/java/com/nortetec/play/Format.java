/*
 * Describes one audio or video stream in immutable fields. Each factory fills the fields of the
 * other media kind with NO_VALUE (-1).
 */
package com.nortetec.play;

import java.util.Collections;
import java.util.List;

/**
 * Audio and Video format.
 */
public class Format {

    public static final int NO_VALUE = -1;

    public final String sampleMimeType;
    public final int width;
    public final int height;
    public final float frameRate;
    public final int channelCount;
    public final int sampleRate;
    public final int profile;
    public final List<byte[]> initializationData;

    public Format(String sampleMimeType, int width, int height, float frameRate, int channelCount, int sampleRate, int profile, List<byte[]> initializationData) {
        this.sampleMimeType = sampleMimeType;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.profile = profile;
        // A null list becomes the empty list, so readers never see null; a non-null list is stored
        // as the same reference, so later changes to it by the caller show through here.
        this.initializationData = initializationData == null ? Collections.emptyList() : initializationData;
    }

    public static Format createVideoSampleFormat(String sampleMimeType,
                                                 int width, int height, float frameRate,
                                                 List<byte[]> initializationData) {
        // frameRate is a float, so NO_VALUE is stored as -1.0 there; for example, a 1280x720
        // stream at 30 fps gets channelCount, sampleRate and profile of -1.
        return new Format(sampleMimeType, width, height, frameRate, NO_VALUE, NO_VALUE, NO_VALUE,
                initializationData);
    }

    public static Format createAudioSampleFormat(String sampleMimeType,
                                                 int channelCount, int sampleRate,
                                                 int profile, List<byte[]> initializationData) {
        // Example: two channels at 48000 Hz with profile 2 gives width and height of -1, frameRate
        // of -1.0, and an empty initializationData when null is passed.
        return new Format(sampleMimeType, NO_VALUE, NO_VALUE, NO_VALUE, channelCount, sampleRate,
                profile, initializationData);
    }

}
