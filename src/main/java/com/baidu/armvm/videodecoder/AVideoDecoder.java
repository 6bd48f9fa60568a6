/*
 * Hardware video decoding through MediaCodec onto a Surface. Callers call initDecode with a
 * surface and size, which configures and starts the codec and launches an output thread. They then
 * push encoded frames with feedVideoData from their own thread, while the output thread loops
 * dequeuing decoded buffers and rendering them to the surface. The two threads share the volatile
 * running and rendering flags: pause and resume toggle rendering, and release clears running.
 * Clearing running makes the output thread stop and release the codec before release joins it.
 * Errors and timing metrics go to the IVideoDecoderCallBack.
 */
package com.baidu.armvm.videodecoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.webrtc.ThreadUtils;

/**
 * 视频解码
 * */
@SuppressWarnings("deprecation")
public abstract class AVideoDecoder {
    private static final String TAG = "AVideoDecoder";

    /**
     * When set, feedVideoData decodes timing fields from each frame's trailing 32 bytes and
     * reports them through onVideoCaptureInfo.
     */
    public static boolean sAllowPrintEvaLog;

    public static int sTestErrorCode = -1;

    /**
     * Microseconds, as MediaCodec expects: feedVideoData waits up to half a second for a free
     * input buffer.
     */
    private static final int DEQUEUE_INPUT_TIMEOUT_US = 500000;
    private static final int DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US = 100000;

    /**
     * Milliseconds that releaseInternal waits for the output thread to finish before giving up
     * with TIMEOUT.
     */
    private static final int MEDIA_CODEC_RELEASE_TIMEOUT_MS = 5000;

    public static final int DECODER_INIT_ABNORMAL = 100041;
    public static final int DECODE_DECODING_ABNORMAL = 100042;
    public static final int DECODE_RENDER_ABNORMAL = 100043;
    public static final int DECODE_STOP_ABNORMAL = 100044;

    protected MediaCodec codec;
    private Thread outputThread;

    // 回调用到
    protected IVideoDecoderCallBack videoDecoderCallBack;

    private String codecName;
    private final String codecType;
    private int colorFormat = -1;

    /**
     * False while paused: feedVideoData discards frames and the output thread idles instead of
     * dequeuing.
     */
    private volatile boolean rendering = false;

    /**
     * True from a successful initDecode until release or a rendering failure. The output thread
     * loops only while it holds.
     */
    protected volatile boolean running;
    /**
     * Set by the output thread if stopping or releasing the codec throws, then read and cleared by
     * releaseInternal after the join.
     */
    private volatile Exception shutdownException;
    private ThreadUtils.ThreadChecker outputThreadChecker;
    private Surface surface;
    /**
     * elapsedRealtime of the last queued frame. It is zero before the first frame, which the gap
     * calculation treats as having no predecessor.
     */
    private long receiveTime = 0;

    // 是否第一帧解码完成
    private boolean isFirstFrame = false;

    public AVideoDecoder(String codecName, String codecType, int colorFormat, IVideoDecoderCallBack videoDecoderCallBack) {
        this.codecName = codecName;
        this.codecType = codecType;
        this.colorFormat = colorFormat;
        this.videoDecoderCallBack = videoDecoderCallBack;

        // With no explicit codec name, the first decoder that supports codecType and one of the
        // listed color formats is chosen. findCodecForType already ensures selectColorFormat finds
        // a match, so the Integer it returns is non-null when unboxed.
        if (TextUtils.isEmpty(codecName) && !TextUtils.isEmpty(codecType)) {
            MediaCodecInfo decoderInfo = MediaCodecUtils.findCodecForType(codecType);
            if (decoderInfo != null) {
                this.codecName = decoderInfo.getName();
                MediaCodecInfo.CodecCapabilities capabilities = decoderInfo.getCapabilitiesForType(codecType);
                capabilities.getVideoCapabilities().getSupportedHeights();
                this.colorFormat = MediaCodecUtils.selectColorFormat(MediaCodecUtils.DECODER_COLOR_FORMATS, capabilities);
            }
        }
        running = false;
        rendering = false;
    }

    /**
     * colorFormat stays -1 unless given or chosen in the constructor. In that case the key is
     * omitted and the codec picks its own format.
     */
    public MediaFormat createVideoFormat(String codecType, int width, int height) {
        MediaFormat format = MediaFormat.createVideoFormat(codecType, width, height);
        if (this.colorFormat >= 0) {
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        }
        return format;
    }

    /**
     * surface参数传递进来
     * @param surface
     * @throws IOException
     */
    public void initDecode(Surface surface, int videoWidth, int videoHeight) throws IOException{

        // A null surface returns quietly with no codec created. A later feedVideoData then returns
        // PAUSE, because rendering is still false.
        if (surface == null) {
            Log.e(TAG, "initDecode called while the surface is null");
            return;
        }

        this.surface = surface;

        if (outputThread != null) {
            Log.e(TAG, "initDecode called while the codec is already running");
            return;
        }

        // An explicit or constructor-chosen name takes precedence; the generic type lookup is the
        // fallback.
        if (!TextUtils.isEmpty(codecName)) {
            codec = MediaCodec.createByCodecName(codecName);
        } else if (!TextUtils.isEmpty(codecType)) {
            codec = MediaCodec.createDecoderByType(codecType);
        }

        if (videoDecoderCallBack != null) {
            videoDecoderCallBack.onDecodeName(codec.getName());
        }

        MediaFormat mediaFormat = createVideoFormat(codecType, videoWidth, videoHeight);
        codec.configure(mediaFormat, surface, null, 0);
        codec.start();

        // Both flags must be true before the thread starts; otherwise its loop would exit at once
        // and release the codec.
        running = true;
        rendering = true;

        outputThread = createOutputThread();
        outputThread.start();
        Log.d(TAG, "initDecodeInternal done");
    }

    public void pause() {
        rendering = false;
    }

    public void resume() {
        rendering = true;
    }

    public abstract void initDecode(Surface surface);

    /**
     * 获取rtc携带的视频埋点参数
     * @param buffer
     * @param length
     * @param offset
     * @param pos
     * @return
     */
    private long getExtraValue(byte[] buffer, int length, int size, int offset, int pos) {
        // Returns -1 when the buffer is missing or no longer than offset bytes.
        if (buffer == null || length <= 0 || offset >= length) {
            return -1;
        }
        byte[] temp = new byte[size];
        int v;
        for (int i = 0; i < size; i++) {
            // Fields are counted from offset bytes before the end: with length 1000, offset 32 and
            // size 8, pos 1 reads indexes 976 to 983. Bytes are stored least significant first, so
            // they are reversed into temp before the big-endian read.
            v = length - offset + pos * size + i;
            temp[size - i - 1] = buffer[v];
        }
        return bytesToLong(temp);
    }

    /**
     * Interprets the bytes as a big-endian long. flip sets the limit to the bytes written and the
     * position back to zero, so getLong reads them from the start.
     */
    public static long bytesToLong(byte[] bt) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        byteBuffer.put(bt, 0, bt.length);
        ((Buffer) byteBuffer).flip();//need flip
        return byteBuffer.getLong();
    }

    /**
     * 需要解析的rtc数据
     * @param buffer
     * @param presentationTimeUs
     * @return
     */
    public VideoDecodeStatus feedVideoData(byte[] buffer, long presentationTimeUs) {
        // The pause check comes first, so a paused decoder reports PAUSE even when it is not
        // running.
        if (!rendering) {
            // SDK执行pause操作后，流程中无需处理rcmc传入的数据
            return VideoDecodeStatus.PAUSE;
        }
        if (!running) {
            return VideoDecodeStatus.ERROR;
        }
        // Blocks the caller for up to DEQUEUE_INPUT_TIMEOUT_US. A negative index means no buffer
        // freed up in time, and the frame is dropped.
        int inputBufferIndex = codec.dequeueInputBuffer(DEQUEUE_INPUT_TIMEOUT_US);
        if (inputBufferIndex < 0) {
            Log.e(TAG, "decode() - no HW buffers available; decoder falling behind");
            return VideoDecodeStatus.ERROR;
        }

        // getInputBuffers is deprecated, which the class-level warning suppression covers.
        ByteBuffer inputBuffer = codec.getInputBuffers()[inputBufferIndex];

        if (inputBuffer.capacity() < buffer.length) {
            Log.e(TAG, "decode() - HW buffer too small");
            return VideoDecodeStatus.ERROR;
        }

        // 埋点数据部分
        int payloadLen = buffer.length;

        if (sAllowPrintEvaLog) {
            long pos0 = getExtraValue(buffer, payloadLen, 8, 32, 0);
            long pos1 = getExtraValue(buffer, payloadLen, 8, 32, 1);
            long pos2 = getExtraValue(buffer, payloadLen, 8, 32, 2);
            long pos3 = getExtraValue(buffer, payloadLen, 8, 32, 3);

            long nowTime = android.os.SystemClock.elapsedRealtime();
            long receiveTimeGap = nowTime - receiveTime;
            // The first frame has no predecessor, so its gap is reported as zero.
            if (receiveTime < 10) {
                receiveTimeGap = 0;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("{").append("video_cap_times:").append(pos0);
            sb.append(",").append("video_trs_times:").append(pos1);
            sb.append(",").append("video_enc_times:").append(pos2);
            sb.append(",").append("video_send_gap:").append(pos3);
            sb.append(",").append("video_rec_gap:").append(receiveTimeGap);
            sb.append(",").append("size:").append(payloadLen).append("}");
            if (videoDecoderCallBack != null) {
                videoDecoderCallBack.onVideoCaptureInfo(sb.toString());
            }
        }
        // The whole payload, including any trailing timing bytes, is handed to the codec.
        inputBuffer.put(buffer);

        codec.queueInputBuffer(inputBufferIndex, 0, buffer.length, presentationTimeUs,  0 /* flags */);
        // Stamped after queuing, so the next gap is measured from this frame's submission.
        receiveTime = android.os.SystemClock.elapsedRealtime();
        return VideoDecodeStatus.OK;
    }

    /**
     * The callback is cleared only after releaseInternal, so errors raised during shutdown still
     * reach it. A later initDecode runs without callbacks.
     */
    public VideoDecodeStatus release() {
        VideoDecodeStatus status = releaseInternal();
        if (this.surface != null) {
            this.surface = null;
        }
        videoDecoderCallBack = null;
        rendering = false;
        return status;
    }

    /**
     * 渲染
     * */
    protected void deliverDecodedFrame()  {
        // Throws if called off the output thread; the checker is created at the start of that
        // thread's run.
        outputThreadChecker.checkIsOnValidThread();
        try {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Waits up to 100 ms. A format change is reported to the callback; other negative
            // codes, such as a timeout, just end this pass.
            int outIndex = codec.dequeueOutputBuffer(info, DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US);
            if(outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
                if (videoDecoderCallBack != null) {
                    videoDecoderCallBack.onFrameChanged(codec.getOutputFormat());
                }
                return;
            } else if (outIndex < 0) {
                Log.v(TAG, "dequeueOutputBuffer returned " + outIndex);
                return;
            }

            // The first rendered frame triggers onFirstFrame once, with fixed width and height
            // values rather than ones read from the output format. With no callback set, the flag
            // stays false.
            if (!isFirstFrame) {
                if (videoDecoderCallBack != null) {
                    videoDecoderCallBack.onFirstFrame(720, 1280);
                    isFirstFrame = true;
                }
            }

            // Passing true renders the buffer to the configured surface and returns it to the
            // codec.
            codec.releaseOutputBuffer(outIndex, true);
            // 处理解码速率
            long nowTime = android.os.SystemClock.elapsedRealtime();
            // Difference between elapsedRealtime in milliseconds and the presentationTimeUs passed
            // to feedVideoData for this frame, truncated to int.
            int use = (int) (nowTime - info.presentationTimeUs);
            if (videoDecoderCallBack != null) {
                videoDecoderCallBack.collectDecodeTime(use);
            }
        } catch (Exception e) {
            // Clearing running ends the output loop, which then stops and releases the codec.
            running = false;
            if (videoDecoderCallBack != null) {
                videoDecoderCallBack.onError(DECODE_RENDER_ABNORMAL, e);
            }
        }
    }

    private VideoDecodeStatus releaseInternal() {
        // Calling release twice, or before initDecode, returns OK without touching the codec.
        if (!running) {
            Log.d(TAG, "release: Decoder is not running.");
            return VideoDecodeStatus.OK;
        }
        try {
            running = false;
            // Clearing running before the join lets the output thread leave its loop and run
            // releaseCodecOnOutputThread. joinUninterruptibly keeps waiting through interrupts
            // until the timeout.
            if (!ThreadUtils.joinUninterruptibly(outputThread,
                    MEDIA_CODEC_RELEASE_TIMEOUT_MS)) {
                Log.e(TAG, "Media decoder release timeout", new RuntimeException());
                return VideoDecodeStatus.TIMEOUT;
            }

            if (shutdownException != null) {
                // shutDown函数异常
                Log.e(TAG, "Media decoder release error", new RuntimeException(shutdownException));
                shutdownException = null;
                return VideoDecodeStatus.ERROR;
            }
        } finally {
            // References are dropped even after a timeout or error, so a new initDecode can create
            // a fresh codec and thread.
            codec = null;
            outputThread = null;
        }
        return VideoDecodeStatus.OK;
    }

    private Thread createOutputThread() {
        return new Thread("AndroidVideoDecoder.outputThread") {
            @Override
            public void run() {
                // Created on this thread, so checkIsOnValidThread in later calls binds to it.
                outputThreadChecker = new ThreadUtils.ThreadChecker();
                while (running) {

                    if (!rendering) {
                        try {
                            // While paused, the thread polls every 200 ms. Pause and resume take
                            // effect within that interval, and release may wait that long for the
                            // loop to notice.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        continue;
                    }
                    deliverDecodedFrame();
                }
                releaseCodecOnOutputThread();
            }
        };
    }

    /**
     * Runs last on the output thread, so the codec is stopped only after the loop has left
     * deliverDecodedFrame. A failure is kept in shutdownException for releaseInternal and reported
     * as DECODE_STOP_ABNORMAL.
     */
    private void releaseCodecOnOutputThread(){
        outputThreadChecker.checkIsOnValidThread();
        Log.d(TAG, "Releasing MediaCodec on output thread");
        try {
            codec.stop();
            codec.release();
        } catch (Exception e) {
            shutdownException = e;
            if (videoDecoderCallBack != null) {
                videoDecoderCallBack.onError(DECODE_STOP_ABNORMAL, e);
            }
        } finally {
            // Detaching and nulling the checker in finally lets a later initDecode create a new
            // one on its new thread.
            outputThreadChecker.detachThread();
            outputThreadChecker = null;
        }
        Log.d(TAG, "Release on output thread done");
    }

}
