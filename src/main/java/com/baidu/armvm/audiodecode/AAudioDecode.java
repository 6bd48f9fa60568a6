/*
 * Wraps an Android MediaCodec audio decoder. configure creates and configures the codec from an
 * AudioFormat, start launches the codec and a background thread, feedAudioData queues one encoded
 * frame per call, and release stops the thread before stopping the codec. The thread loops over
 * deliverDecodedFrame, which hands each decoded buffer to the IAudioDecodeCallBack, so the
 * callback runs on that thread while feeding happens on the caller's. The mediaCodec field is
 * shared by both threads and is null until configure creates it and after release.
 */
package com.baidu.armvm.audiodecode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class AAudioDecode {


    private static final String TAG = "AAudioDecode";
    /**
     * Waits are in microseconds: 0.5 s for a free input buffer and 0.1 s for output; the join
     * timeout is 2000 ms.
     */
    private static final int DEQUEUE_INPUT_TIMEOUT_US = 500000;
    private static final int DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US = 100000;
    private static final int THREAD_JOIN_TIMEOUT = 2000;
    protected MediaCodec mediaCodec;
    protected IAudioDecodeCallBack audioDecodeCallBack;
    private AudioPlayThread audioPlayThread;

    public void setAudioDecodeCallBack(IAudioDecodeCallBack audioDecodeCallBack) {
        this.audioDecodeCallBack = audioDecodeCallBack;
    }

    /**
     * A null or empty mime type, or a failed creation, leaves mediaCodec unchanged.
     */
    protected void createDecode(String mimeType) {
        if (!TextUtils.isEmpty(mimeType)) {
            try {
                mediaCodec = MediaCodec.createDecoderByType(mimeType);
            } catch (Exception e) {
                Log.e(TAG, "MediaCodec createDecode failed", e);
            }

        }
    }

    /**
     * Returns null for null input; if a later step throws, the format created up to that point is
     * still returned.
     */
    public MediaFormat createMediaFormat(AudioFormat audioFormat) {
        MediaFormat mediaFormat = null;
        if (audioFormat != null) {
            try {
                mediaFormat = MediaFormat.createAudioFormat(audioFormat.getMimeType(), audioFormat.getSampleRate(),
                        audioFormat.getChannelCount());
                mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, audioFormat.getIsAdts());
                mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, audioFormat.getAacProfile());
                setCsdBuffers(mediaFormat, audioFormat.getCsds());
            } catch (Exception e) {
                Log.e(TAG, "MediaCodec createMediaFormat failed", e);
            }
        }
        return mediaFormat;
    }

    /**
     * The codec is configured with no surface, no crypto and no flags, so decoded audio comes back
     * as buffers.
     */
    public void configure(AudioFormat audioFormat) {
        if (audioFormat != null) {
            createDecode(audioFormat.getMimeType());
            try {
                MediaFormat mediaFormat = createMediaFormat(audioFormat);
                if (mediaCodec != null && mediaFormat != null) {
                    mediaCodec.configure(mediaFormat, null, null, 0);
                }
            } catch (Exception e) {
                Log.e(TAG, "MediaCodec configure failed", e);
            }
        }
    }

    /**
     * The output thread starts only after the codec has started successfully.
     */
    public void start() {
        if (mediaCodec != null) {
            try {
                mediaCodec.start();
            } catch (Exception e) {
                Log.e(TAG, "MediaCodec start failed", e);
                return;
            }
            audioPlayThread = new AudioPlayThread("audioPlayThread");
            audioPlayThread.start();
        }
    }

    /**
     * Returns false without queuing when no input buffer frees up within 0.5 s, the buffer is
     * smaller than the frame, or the codec is in the wrong state; the caller decides whether to
     * retry.
     */
    public boolean feedAudioData(byte[] pcm, long presentationTimeUs) {
        ByteBuffer inputBuffer;
        int index;

        try {
            index = mediaCodec.dequeueInputBuffer(DEQUEUE_INPUT_TIMEOUT_US);
        } catch (IllegalStateException e) {
            Log.e(TAG, "dequeueInputBuffer failed", e);
            return false;
        }
        if (index < 0) {
            Log.e(TAG, "decode() - no HW buffers available; decoder falling behind");
            return false;
        }
        try {
            inputBuffer = mediaCodec.getInputBuffer(index);
        } catch (IllegalStateException e) {
            Log.e(TAG, "getInputBuffers failed", e);
            return false;
        }

        if (inputBuffer.capacity() < pcm.length) {
            Log.e(TAG, "decode() - HW buffer too small");
            return false;
        }
        ((Buffer) inputBuffer).clear();
        inputBuffer.put(pcm);
        ((Buffer) inputBuffer).flip();
        try {
            mediaCodec.queueInputBuffer(index, 0, pcm.length, presentationTimeUs, 0);
            return true;
        } catch (IllegalStateException e) {
            Log.e(TAG, "queueInputBuffer failed", e);
            return false;
        }
    }

    /**
     * The thread is stopped first so it is not dequeuing from a codec that is being stopped; stop
     * and release sit in separate try blocks so release runs even when stop fails.
     */
    public void release() {
        if (audioPlayThread != null) {
            audioPlayThread.joinThread();
            audioPlayThread = null;
        }
        if (mediaCodec != null) {
            try {
                mediaCodec.stop();
            } catch (Exception e) {
                Log.e(TAG, "Media decoder stop failed", e);
            }
            try {
                mediaCodec.release();
            } catch (Exception e) {
                Log.e(TAG, "Media decoder release failed", e);
            }
            mediaCodec = null;
        }
        audioDecodeCallBack = null;
    }


    /**
     * Each call waits up to 0.1 s for one output buffer, and a format change or other negative
     * code returns without releasing anything. Otherwise the buffer's position and limit are
     * narrowed to the decoded bytes, it goes to the callback and it is then returned to the codec.
     * The callback must consume it before returning, and with no callback the frame is discarded.
     */
    protected void deliverDecodedFrame() {
        try {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int result = mediaCodec.dequeueOutputBuffer(info, DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US);
            if (result == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                return;
            } else if (result < 0) {
                // TryAgainLater or INFO_OUTPUT_BUFFERS_CHANGED -- ignore
                Log.v(TAG, "dequeueOutputBuffer returned " + result);
                return;
            }
            if (audioDecodeCallBack != null) {
                ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(result);
                ((Buffer) outputBuffer).position(info.offset);
                ((Buffer) outputBuffer).limit(info.offset + info.size);
                audioDecodeCallBack.onOutBuffer(outputBuffer);
            }
            mediaCodec.releaseOutputBuffer(result, true);
        } catch (Exception e) {
            Log.e(TAG, "deliverDecodedFrame failed", e);
        }
    }

    /**
     * Entry i becomes key csd-i and null entries are skipped without renumbering, so [a, null, c]
     * yields csd-0 and csd-2.
     */
    private static void setCsdBuffers(MediaFormat tcpFormat, List<byte[]> csdBuffers) {
        for (int i = 0; i < csdBuffers.size(); i++) {
            if (csdBuffers.get(i) != null) {
                tcpFormat.setByteBuffer("csd-" + i, ByteBuffer.wrap(csdBuffers.get(i)));
            }
        }
    }

    private class AudioPlayThread extends Thread {
        /**
         * volatile so that a stop requested by joinThread from another thread is seen by the loop.
         */
        private volatile boolean isRunning = true;

        public AudioPlayThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            while (isRunning) {
                deliverDecodedFrame();
            }
        }

        /**
         * Waits at most 2 s; an interrupt ends the wait early and is not rethrown.
         */
        public void joinThread() {
            isRunning = false;
            try {
                this.join(THREAD_JOIN_TIMEOUT);
            } catch (InterruptedException e) {

            }
        }
    }
}
