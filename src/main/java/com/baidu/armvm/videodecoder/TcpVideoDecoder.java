/*
 * Wraps the MediaCodec-based base decoder for a stream whose format, including codec-specific
 * data, arrives as a VideoFormat instead of a MIME string plus dimensions. The format drives three
 * steps: createVideoFormat builds the MediaFormat, initDecode starts the codec only when the width
 * and height are positive, and feedVideoData forwards frames while the decoder runs. Failures go
 * to the callback as error codes 100041 (init) and 100042 (feed) instead of being thrown.
 */
package com.baidu.armvm.videodecoder;

import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public class TcpVideoDecoder extends AVideoDecoder {

    private VideoFormat videoFormat;

    public TcpVideoDecoder(VideoFormat videoFormat, IVideoDecoderCallBack videoDecoderCallBack) {
        // The superclass gets null and -1 for its first and third arguments, and the MIME type
        // comes from the format.
        super(null, videoFormat.sampleMimeType, -1, videoDecoderCallBack);
        this.videoFormat = videoFormat;
    }

    @Override
    public MediaFormat createVideoFormat(String mime, int width, int height) {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mime, width, height);

        // Each initialization buffer becomes "csd-" plus its list index; a null entry is skipped
        // without renumbering, so csd-1 can be set while csd-0 is absent.
        if (videoFormat != null && videoFormat.initializationData != null && videoFormat.initializationData.size() > 0) {
            List<byte[]> initializationData = videoFormat.initializationData;
            for (int i = 0; i < initializationData.size(); i++) {
                byte[] data = initializationData.get(i);
                if (data != null) {
                    mediaFormat.setByteBuffer("csd-" + i, ByteBuffer.wrap(data));
                }
            }
        }

        int i;
        // The key is set only for a positive estimate, so the NO_VALUE (-1) result leaves the
        // codec default.
        if ((i = getMaxInputSize(width, height)) > 0) {
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, i);
        }

        mediaFormat.setInteger(MediaFormat.KEY_PRIORITY, 0);

        return mediaFormat;
    }

    @Override
    public void initDecode(Surface surface) {
        // With a missing format or a non-positive size, no decoder is set up and no error is
        // reported.
        if (videoFormat != null && videoFormat.width > 0 && videoFormat.height > 0) {
            try {
                super.initDecode(surface, videoFormat.width, videoFormat.height);
            } catch (Exception e) {
                if (videoDecoderCallBack != null) {
                    videoDecoderCallBack.onError(100041, e);
                }
            }
        }
    }

    @Override
    public VideoDecodeStatus feedVideoData(byte[] data, long timestamp) {
        try {
            // When the decoder is not running, the frame is dropped and ERROR is returned.
            if (running) {
                return super.feedVideoData(data, timestamp);
            }
        } catch (Exception e) {
            // Clearing the running flag makes every later feed return ERROR without touching the
            // codec.
            running = false;
            if (videoDecoderCallBack != null) {
                videoDecoderCallBack.onError(100042, e);
            }
        }
        return VideoDecodeStatus.ERROR;
    }

    /**
     * Integer ceiling of num/den, e.g. ceilDivide(1080, 16) = 1095 / 16 = 68.
     */
    public int ceilDivide(int num, int den) {
        return (num + den - 1) / den;
    }

    /**
     * For 1920x1080: 120 * 68 = 8160 macroblocks, times 768 is 6266880, divided by 4 gives 1566720
     * bytes.
     */
    private int getMaxInputSize(int width, int height) {
        if ("BRAVIA 4K 2015".equals(Build.MODEL)) {
            // Leave the codec's default input size on this device.
            return VideoFormat.NO_VALUE;
        }
        // Size estimate based on the number of 16x16 macroblocks.
        return ceilDivide(width, 16) * ceilDivide(height, 16) * 768 / 4;
    }



    /**
     * Holds either video or audio parameters; the factories set the fields of the other kind to
     * NO_VALUE.
     */
    public static class VideoFormat {

        public static final int NO_VALUE = -1;

        public final String sampleMimeType;
        public final int width;
        public final int height;
        public final float frameRate;
        public final int channelCount;
        public final int sampleRate;
        public final int profile;
        public final List<byte[]> initializationData;

        public VideoFormat(
                String sampleMimeType,
                int width, int height,
                float frameRate,
                int channelCount,
                int sampleRate,
                int profile,
                List<byte[]> initializationData) {
            this.sampleMimeType = sampleMimeType;
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.profile = profile;
            // A null list becomes an empty list, so callers can read the size without a null
            // check.
            this.initializationData = initializationData == null ? Collections.<byte[]>emptyList() : initializationData;
        }

        public static VideoFormat createVideoSampleFormat(String sampleMimeType, int width, int height, float frameRate,
                                                          List<byte[]> initializationData) {
            return new VideoFormat(sampleMimeType, width, height, frameRate, NO_VALUE, NO_VALUE, NO_VALUE, initializationData);
        }

        public static VideoFormat createAudioSampleFormat(String sampleMimeType, int channelCount, int sampleRate,
                                                          int profile, List<byte[]> initializationData) {
            return new VideoFormat(sampleMimeType, NO_VALUE, NO_VALUE, NO_VALUE, channelCount, sampleRate, profile, initializationData);
        }

    }

}
