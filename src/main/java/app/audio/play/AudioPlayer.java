/*
 * Plays 16-bit PCM through an Android AudioTrack in streaming mode. createTrack builds the track,
 * using the builder with low-latency mode from API 26 and the legacy constructor before that. play
 * starts playback, write pushes buffers into the track, and release stops and frees it. write,
 * play and release do nothing while no track exists, and getState then reports STATE_INITIALIZED.
 */
package app.audio.play;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import java.nio.ByteBuffer;

public class AudioPlayer {

    private AudioTrack track;
    private byte[] pcmBuffer = new byte[8192 * 1];

    /**
     * Passes all remaining bytes with WRITE_BLOCKING, so the call waits until the track has queued
     * them; the written count is not used.
     */
    public void write(ByteBuffer buffer){
        if(track==null) return;
        if(buffer==null) return;
        int writeBytes = writeBuffer(track, buffer, buffer.remaining());
    }

    /**
     * A track in STATE_UNINITIALIZED is neither released nor cleared here; createTrack releases it
     * before building a new one.
     */
    public void release() {
        if(track==null) return;
        if (track.getState() != AudioTrack.STATE_UNINITIALIZED) {
            track.stop();
            track.release();
            track = null;
        }
    }

    public void play(){
        if(track!=null){
            track.play();
        }
    }

    public int getState(){
        int state = AudioTrack.STATE_INITIALIZED;
        if(track!=null){
            state = track.getState();
        }
        return state;
    }


    /**
     * Releases any previous track first, stopping it only if it was initialized.
     */
    public void createTrack(int sampleRate,int channelCount){
        if(track!=null){
            if (track.getState() != AudioTrack.STATE_UNINITIALIZED) {
                track.stop();
            }
            track.release();
            track = null;
        }
        // Exactly 2 channels selects stereo; any other count, for example 1 or 6, plays as mono.
        int channelConfig = channelCount == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        // The minimum size is also used as the track buffer. For unsupported parameters it is a
        // negative error code, construction then throws IllegalArgumentException, which is logged,
        // and track stays null.
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate,channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                track = new AudioTrack.Builder()
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                .build())
                        .setAudioFormat(new AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(sampleRate)
                                .setChannelMask(channelConfig)
                                .build())
                        .setTransferMode(AudioTrack.MODE_STREAM)
                        .setBufferSizeInBytes(bufferSize)
                        .setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY)
                        .build();
            }else{
                track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            }
        } catch (IllegalArgumentException e) {
            Log.e("AAudioPlay","createAudioTrack error:",e);
        }
    }



    private int writeBuffer(AudioTrack track,ByteBuffer buffer, int length) {
        return track.write(buffer, length, AudioTrack.WRITE_BLOCKING);
    }

    private int writeBytes(AudioTrack track,byte[] buffer, int length) {
        return track.write(buffer, 0, length);
    }


}
