package app.camera.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import app.camera.EncodeListener;

import java.nio.ByteBuffer;

/**
 * 麦克风采集并编码为AAC：编码数据以codecType 2交给EncodeListener
 */
public class AudioEncoder extends Thread {
    private static final long TIMEOUT_US = 10000;
    private final AudioConfig config;
    private EncodeListener listener;
    private AudioRecord record;
    private MediaCodec codec;
    private volatile boolean encoding;
    private volatile boolean stopRequested;
    private volatile boolean paused;

    public AudioEncoder(AudioConfig config) {
        super("AudioEncoder");
        this.config = config;
    }

    public void setEncodeListener(EncodeListener listener) {
        this.listener = listener;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void startEncoding() {
        encoding = true;
    }

    public void requestStop() {
        stopRequested = true;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void run() {
        int channelMask = config.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minSize = AudioRecord.getMinBufferSize(config.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        byte[] pcm = new byte[Math.max(minSize, 2048)];
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, config.sampleRate, config.channelCount);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, channelMask,
                    AudioFormat.ENCODING_PCM_16BIT, pcm.length);
            record.startRecording();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!stopRequested) {
                int read = record.read(pcm, 0, pcm.length);
                if (!encoding || paused || read <= 0) {
                    continue;
                }
                int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer in = codec.getInputBuffer(inIndex);
                    in.clear();
                    in.put(pcm, 0, Math.min(read, in.remaining()));
                    codec.queueInputBuffer(inIndex, 0, in.position(), System.nanoTime() / 1000, 0);
                }
                int outIndex;
                while ((outIndex = codec.dequeueOutputBuffer(info, 0)) >= 0) {
                    ByteBuffer out = codec.getOutputBuffer(outIndex);
                    if (listener != null && info.size > 0) {
                        out.position(info.offset);
                        out.limit(info.offset + info.size);
                        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            byte[] csd = new byte[info.size];
                            out.get(csd);
                            listener.onCodecSpecific(csd);
                        } else {
                            listener.onEncodedData(2, out, 0, info.size);
                        }
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release();
        }
    }

    public synchronized void release() {
        if (record != null) {
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
            }
            record.release();
            record = null;
        }
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
            codec = null;
        }
    }
}
