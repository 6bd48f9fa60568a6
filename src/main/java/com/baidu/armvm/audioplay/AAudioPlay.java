/*
 * Plays 16-bit PCM audio through one Android AudioTrack held by each instance. Callers first call
 * createAudioTrack with the stream's sample rate and channel count, then start, then feed buffers
 * to writePcmData, and finally call release. While no track exists, writes and start do nothing.
 * Creating a track again tears down the previous one first. An exception during creation is
 * swallowed, so a failed build leaves no track.
 */
package com.baidu.armvm.audioplay;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import java.nio.ByteBuffer;

/**
 * 音频播放的基类
 */

public class AAudioPlay {

    private static final String TAG = AAudioPlay.class.getSimpleName();

    private byte[] preV21OutputBuffer = new byte[8 * 1024];

    private AudioTrack audioTrack;

    protected IAudioPlayCallBack audioPlayCallBack;

    public void setAudioPlayCallBack(IAudioPlayCallBack audioPlayCallBack) {
        this.audioPlayCallBack = audioPlayCallBack;
    }

    public void writePcmData(ByteBuffer byteBuffer) {
        if (audioTrack != null && byteBuffer != null) {
            // Passes the buffer's remaining byte count, so only the bytes between position and
            // limit are queued, and the write blocks until they are accepted.
            writeOnLollipop(audioTrack, byteBuffer, byteBuffer.remaining());
        }
    }

    public void start() {
        if (audioTrack != null) {
            audioTrack.play();
        }
    }

    /**
     * With no track this reports STATE_INITIALIZED, not STATE_UNINITIALIZED.
     */
    public int getState() {
        return audioTrack != null ? audioTrack.getState() : AudioTrack.STATE_INITIALIZED;
    }

    public void release() {
        if (audioTrack != null) {
            // On an uninitialized track both stop and release are skipped, but the reference is
            // cleared either way.
            if (getState() != AudioTrack.STATE_UNINITIALIZED) {
                audioTrack.stop();
                audioTrack.release();
            }
            audioTrack = null;
        }
    }

    public void createAudioTrack(int sampleRate, int channelCount) {
        try {

            if (audioTrack != null) {
                // Unlike release(), only stop is guarded here, so the old track is released even
                // when it is uninitialized.
                if (getState() != AudioTrack.STATE_UNINITIALIZED) {
                    audioTrack.stop();
                }
                audioTrack.release();
                audioTrack = null;
            }

            // Any count other than 2 maps to mono; for example, 1 and 6 both give
            // CHANNEL_OUT_MONO.
            int channelConfig = channelCount == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            // The track's buffer is sized to exactly this minimum for 16-bit samples at the given
            // rate and channel layout.
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);

            // API 26 and later use the builder, which also asks for the low-latency performance
            // mode, while older versions use the legacy constructor on the music stream. In both
            // cases the track stays silent until start() is called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioTrack = new AudioTrack.Builder()
                        .setAudioAttributes( new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                .build())
                        .setAudioFormat( new AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(sampleRate)
                                .setChannelMask(channelConfig)
                                .build())
                        .setTransferMode(AudioTrack.MODE_STREAM)
                        .setBufferSizeInBytes( minBufferSize )
                        .setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY)
                        .build();
            } else {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        sampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
                        AudioTrack.MODE_STREAM
                        );
            }
        } catch (Exception e) {

        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int writeOnLollipop(AudioTrack track, ByteBuffer byteBuffer, int size) {
        // Returns the number of bytes written or a negative AudioTrack error code; writePcmData
        // discards this value.
        return track.write( byteBuffer, size, AudioTrack.WRITE_BLOCKING  );
    }

    private int writePreLollipop(AudioTrack track, byte[] bytes, int size) {
        return track.write( bytes, 0, size );
    }

}
