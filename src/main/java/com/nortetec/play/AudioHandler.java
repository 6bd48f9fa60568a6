/*
 * Plays a stream's audio. start builds a TcpAudioDecode and a TcpAudioPlay from the DataSource's
 * format, hooks the decoder's output callback to write PCM into the player, and launches a worker
 * thread. The worker pops encoded frames from the DataSource and feeds them to the decoder. The
 * volatile rendering flag is shared by the worker, the decoder callback and pause/resume; while it
 * is false, frames are consumed but nothing is played. release must run after start to stop the
 * worker, free the decoder and then free the player.
 */
package com.nortetec.play;

import com.baidu.armvm.audiodecode.AudioFormat;
import com.baidu.armvm.audiodecode.IAudioDecodeCallBack;
import com.baidu.armvm.audiodecode.TcpAudioDecode;
import com.baidu.armvm.audioplay.TcpAudioPlay;
import com.baidu.armvm.log.SWLog;

import java.nio.ByteBuffer;

public class AudioHandler {
    protected DataSource dataSource;
    private TcpAudioDecode audioDecode;
    private TcpAudioPlay audioPlay;
    private AudioDecodeDataThread audioDecodeDataThread;
    /**
     * The worker thread and the decoder output callback both read this field from threads other
     * than the caller's, which is why it is volatile.
     */
    public volatile boolean rendering = false;
    private int id;

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Holds at most one encoded frame in reserve. A frame the decoder refuses is kept and offered
     * again before any new frame is popped.
     */
    private class AudioDecodeDataThread extends Thread {
        private volatile boolean keepAlive = true;

        public AudioDecodeDataThread(String name) {
            super(name);
        }
        @Override
        public void run() {
            // A handler whose start never created both objects gets a thread that exits at once
            // without touching the player.
            if (audioDecode == null || audioPlay == null) {
                return;
            }

            if (audioPlay != null) {
                int state = audioPlay.getState();
                // Any player state other than 1 ends the thread before playback starts, so no
                // frames are consumed and the decoder is left running until release.
                if (1 != state) {
                    return; //表示被占用，退出
                }
                try {
                    audioPlay.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }

            // tmpData holds a frame the decoder refused; popData is the frame being fed on this
            // pass.
            DecoderInputBuffer tmpData = new DecoderInputBuffer(null);
            DecoderInputBuffer popData = new DecoderInputBuffer(null);

            while (keepAlive) {
                int res = 0;
                if (tmpData.haveData()) {
                    popData.copyFrom(tmpData);
                    tmpData.reset();
                    res = 1;
                } else if (dataSource != null){
                    // A result above 0 means popData now holds a frame; 0 or less leaves nothing
                    // to feed, and the loop falls through to the short sleep.
                    res = dataSource.popAudioFrame(popData, 0);
                }

                //解音频码
                if (audioDecode != null) {
                    // Once the shared state reports a hard decode error, frames are no longer fed,
                    // but the loop keeps running and sleeping until stopped.
                    if (res > 0 && dataSource != null && dataSource.commonStates != null && !dataSource.commonStates.isHardDecodeError()) {
                        byte[] audioData = popData.data;
                        // While paused, popped frames are discarded, and the continue skips the
                        // sleep, so queued audio drains at full speed instead of piling up.
                        if (audioData == null || audioData.length <= 1 || !rendering){
                            continue;
                        }

                        boolean isPlayed;
                        try {
                            isPlayed = audioDecode.feedAudioData(audioData, System.currentTimeMillis());
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        if (!isPlayed) {//等播放
                            // Saves the refused frame so the next pass retries it via the tmpData
                            // branch rather than popping a newer one.
                            tmpData.copyFrom(popData);
                        } else {
                            // An accepted frame loops straight back without sleeping, so a backlog
                            // is fed as fast as the decoder takes it.
                            continue;
                        }
                    }
                    try {
                        // A 5 ms back-off when nothing was fed or the decoder was full.
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // With no decoder present there is nothing to feed, so the loop waits the
                        // longer SLEEP_TIME of 30 ms between checks.
                        Thread.sleep(SLEEP_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Clears keepAlive so the loop ends after its current pass, then waits at most 2 s. The
         * decoder is released and nulled after the wait whether or not the thread has finished.
         * Exceptions from the join and from the release are swallowed.
         */
        public void joinThread() {
            keepAlive = false;
            try {
                join(2000);
            } catch (InterruptedException ie) {
            }

            if (audioDecode != null) {
                try {
                    audioDecode.release();
                    audioDecode = null;
                } catch(Exception e) {
                }
            }
        }
    }

    private static final long SLEEP_TIME = 30;

    /**
     * Returns -1 on every path. The decoder and player are created whenever source is non-null.
     * The format setup, the callback, rendering=true and the worker thread happen only if a format
     * exists and no hard decode error is flagged.
     */
    public int start(DataSource source) {
        if (source != null) {
            this.dataSource = source;
            this.audioDecode = new TcpAudioDecode();
            this.audioPlay = new TcpAudioPlay();

            Format format = source.getAudioFormat();
            if (format != null && (source == null || source.commonStates == null || !source.commonStates.isHardDecodeError())) {
                // Carries the mime type, channel count, sample rate and codec initialization data
                // from the stream's Format into the decoder's own format type.
                AudioFormat audioFormat = new AudioFormat(format.sampleMimeType, format.channelCount, format.sampleRate, format.initializationData);
                if (audioDecode != null) {
                    audioDecode.configure(audioFormat);
                }
                if (audioPlay != null) {
                    audioPlay.createAudioTrack(format.sampleRate, format.channelCount);
                }

                if (audioDecode != null) {
                    audioDecode.setAudioDecodeCallBack(new IAudioDecodeCallBack() {
                        @Override
                        public void onOutBuffer(ByteBuffer byteBuffer) {
                            // Decoded PCM is written only while rendering; while paused, the
                            // output is dropped rather than buffered.
                            if (audioPlay != null && byteBuffer != null && rendering) {
                                try {
                                    audioPlay.writePcmData(byteBuffer);
                                } catch (Exception e) {
                                    SWLog.ex("audioPlay.writePcmData",e);
                                }
                            }
                        }
                    });
                    // Set before the worker starts, so the first popped frames are not discarded
                    // as paused.
                    rendering = true;
                }
                if (audioDecode != null) {
                    audioDecode.start();
                    audioDecodeDataThread = new AudioDecodeDataThread("tcpAudioDecode");
                    audioDecodeDataThread.start();
                }
            }
        }
        return -1;
    }

    public void pause() {
        rendering = false;
    }

    public void resume() {
        rendering = true;
    }

    /**
     * Stops the worker first, which also frees the decoder, so that no decoded output reaches the
     * player after it is released. Clearing dataSource makes a thread still running after the 2 s
     * join stop popping frames.
     */
    public void release() {
        if (audioDecodeDataThread != null) {
            audioDecodeDataThread.joinThread();
            audioDecodeDataThread = null;
        }
        if (audioPlay != null) {
            audioPlay.release();
            audioPlay = null;
        }
        rendering = false;
        dataSource = null;
    }
}
