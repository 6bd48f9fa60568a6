/*
 * Encodes camera frames to H.264 (video/avc) through MediaCodec and hands each encoded buffer to
 * an AVCallback. The constructor derives a bitrate, prepare builds the format and starts the
 * codec, and encodeFrame converts each NV21 frame to the codec's color format, queues it and
 * drains ready output. The owning VideoRecorder shares a started flag: startMediaCodec sets it and
 * unlocks the recorder, and stopMediaCodec clears it. When rotation changes the frame size,
 * yuv420RotateDegrees makes encodeReset wait for any encodeFrame call in progress, then stop and
 * re-prepare at the new size.
 */
package com.baidu.armvm.av.camera;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.baidu.armvm.av.AVCallback;
import com.baidu.armvm.av.AVUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoEncoder {

    private VideoRecorder videoRecorder;

    private MediaCodecInfo mCodecInfo;

    private MediaFormat mediaFormat;

    /**
     * Wait limit in microseconds (10 ms) for each dequeue of an input or output buffer.
     */
    private static final int TIMEOUT_USEC = 10000;

    //当前操作系统支持的颜色格式
    private int mUseColorFormat;

    private MediaCodec mMediaCodec;

    private MediaCodec.BufferInfo mBufferInfo;

    private int mVideoRotateDegrees = 0;

    private int mWidth;
    private int mHeight;

    private int bitRate;

    /**
     * Converted frame handed to the codec, sized in prepare at width*height*3/2; for 640x480 that
     * is 460800 bytes.
     */
    private byte[] mFrameData;

    private AVCallback mAvCallback;

    /**
     * Set at the start of stopMediaCodec so encodeFrame returns early and stops delivering
     * callbacks.
     */
    private volatile boolean mIsStopped;

    /**
     * True while encodeFrame runs; encodeReset polls it before tearing the codec down.
     */
    private boolean mIsEncoding = false;

    VideoEncoder(VideoRecorder videoRecorder, int width, int height, int frameRate) {
        this.videoRecorder = videoRecorder;
        mWidth = width;
        mHeight = height;
        // For example, 1280x720 at 20 fps gives 1280*720*24*20/512 = 864000 bits per second.
        bitRate = width * height * 24 * frameRate / 512;
    }

    public void setAvCallback(AVCallback avCallback) {
        mAvCallback = avCallback;
    }

    /**
     * 创建缓存和变量
     */
    void prepare() {
        mFrameData = new byte[mWidth * mHeight * 3 / 2];
        mBufferInfo = new MediaCodec.BufferInfo();
        // Without an AVC encoder the method returns here, leaving the codec uncreated, so
        // encodeFrame converts frames but never reaches the codec.
        mCodecInfo = EncodeUtil.selectCodec("video/avc");
        if (mCodecInfo == null) {
            return;
        }
        // 优先使用SemiPlanar，其次Planar
        int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

        MediaCodecInfo.CodecCapabilities capabilities = mCodecInfo.getCapabilitiesForType("video/avc");
        if (capabilities != null && capabilities.colorFormats != null) {
            // A SemiPlanar entry breaks at once and wins; Planar is kept only when no SemiPlanar
            // entry follows, and SemiPlanar stays the default when neither is listed.
            for (int i = 0; i < capabilities.colorFormats.length; i++) {
                if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                    break;
                }
                if (capabilities.colorFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                    colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                }
            }
        }
        mUseColorFormat = colorFormat;

        mediaFormat = MediaFormat.createVideoFormat("video/avc", mWidth, mHeight);
        int interval = 120;
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        // The codec frame rate is fixed at 20 regardless of the constructor's frameRate, which
        // only feeds the bitrate.
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 20);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, interval);

        startMediaCodec();
    }

    private void startMediaCodec() {
        // Skips creation while the recorder is already marked started; after stopMediaCodec clears
        // that flag, a new prepare can start the codec again.
        if (videoRecorder == null || videoRecorder.isStarted()) {
            return;
        }
        try {
            mIsStopped = false;
            mMediaCodec = MediaCodec.createByCodecName(mCodecInfo.getName());
            mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mMediaCodec.start();
            videoRecorder.setStart(true);
            videoRecorder.unlock();
        } catch (Exception e) {
            // Any failure in create, configure or start leaves the recorder marked not started.
            videoRecorder.setStart(false);
            AVUtils.handlerLog(e, "VideoEncoder startMediaCodec exception");
        }
    }

    /**
     * 对视频进行编码
     *
     * @param rawFrameData 原始视频数据，长度是 width * height * 3/2
     */
    void encodeFrame(byte[] rawFrameData) {
        if (mIsStopped) {
            AVUtils.handlerLog("mIsStopped:" + mIsStopped);
            return;
        }
        mIsEncoding = true;
        switch (mUseColorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                EncodeUtil.nv21ToI420(rawFrameData, mFrameData, mWidth, mHeight);
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                EncodeUtil.nv21Toi420Semiplanar(rawFrameData, mFrameData, mWidth, mHeight);
                break;
            // For any other format the caller's array is used as is, replacing the preallocated
            // buffer.
            default:
                mFrameData = rawFrameData;
                break;
        }

        // stopMediaCodec sets the codec to null, so it is checked again before each codec call
        // below.
        if (mMediaCodec == null) {
            return;
        }

        ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
        if (mMediaCodec == null) {
            return;
        }
        ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
        //deque是指拿到，queue是指放回
        // 返回队列中下一个可用的输入缓冲区的索引。 仅当输入缓冲区可用时才返回缓冲区. timeoutUs = 0，立即返回无需等待，timeoutUs > 0 ,函数最多等待 TIMEOUT_USEC 后返回
        if (mMediaCodec == null) {
            return;
        }
        int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];

            // 清空缓存
            ((Buffer) inputBuffer).clear();

            // 将需要编码的原始数据拷贝到buffer
            inputBuffer.put(mFrameData);

            if (mMediaCodec == null) {
                return;
            }
            // Presentation time is System.nanoTime in microseconds.
            mMediaCodec.queueInputBuffer(inputBufferIndex, 0, mFrameData.length, System.nanoTime() / 1000, 0);
        }

        if (mMediaCodec == null) {
            return;
        }
        //返回已成功编码的输出缓冲区的索引
        int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
        int loopCount = 0;
        do {
            // INFO_TRY_AGAIN_LATER means nothing is ready; other negative codes besides
            // buffers-changed fall through untouched.
            if (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    if (mMediaCodec != null) {
                        outputBuffers = mMediaCodec.getOutputBuffers();
                    }
                } else if (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];

                    if (outputBuffer == null) {
                        throw new RuntimeException("encoderOutputBuffer " + outputBufferIndex + " was null");
                    }
                    // Position and limit frame only the valid bytes, offset to offset+size, for
                    // the callback.
                    if (mBufferInfo.size != 0) {
                        ((Buffer) outputBuffer).position(mBufferInfo.offset);
                        ((Buffer) outputBuffer).limit(mBufferInfo.offset + mBufferInfo.size);
                        if (mAvCallback != null && !mIsStopped) {
                            // Type 1 marks video; the timestamp is in whole seconds, so 2500000 us
                            // becomes 2.
                            mAvCallback.handleAVData(1, outputBuffer, mBufferInfo.size, (int) (mBufferInfo.presentationTimeUs / 1000000));
                        }
                    }

                    if (mMediaCodec != null) {
                        mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    }
                }
            }

            if (mMediaCodec != null) {
                outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            }
            loopCount++;
        } while ((outputBufferIndex >= 0 || loopCount < 3) && outputBufferIndex >= 0 && videoRecorder.isStarted());
        mIsEncoding = false;
    }

    /**
     * 停止MediaCodec
     * 销毁MediaCodec对象，释放内存
     */
    void stopMediaCodec() {
        // The stop flag is raised before anything is released so a later encodeFrame call sees it
        // first.
        mIsStopped = true;
        if (videoRecorder != null) {
            videoRecorder.setStart(false);
            videoRecorder.clearFrames();
        }
        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
        }
        mFrameData = null;
        mCodecInfo = null;
        mMediaCodec = null;
        mBufferInfo = null;
        mediaFormat = null;
        mUseColorFormat = 0;

        mAvCallback = null;
    }


    /**
     * Returns false with no change when there is no codec or the size is unchanged; otherwise
     * rebuilds the encoder for the new size and returns true.
     */
    private boolean encodeReset(int width, int height) {
        if (mMediaCodec == null || (mWidth == width && mHeight == height)) {
            return false;
        }
        // Polls every 30 ms until encodeFrame finishes so the codec is not released during a
        // frame.
        while (mIsEncoding) {
            try {
                Thread.sleep(30L);
            } catch (InterruptedException e) {
                AVUtils.handlerLog(e, "VideoEncoder encodeReset exception");
            }
        }
        mWidth = width;
        mHeight = height;
        // stopMediaCodec clears the callback, so it is saved here and restored before prepare.
        AVCallback avCallback = mAvCallback;
        stopMediaCodec();
        mAvCallback = avCallback;
        // prepare reallocates the frame buffer at the new width and height and starts a fresh
        // codec.
        prepare();
        return true;
    }

    /**
     * 更改角度,会在下一次调用yuv420RotateDegrees时生效
     *
     * @param angle 增加的角度
     */
    void videoRotate90(int angle) {
        mVideoRotateDegrees += angle;
        // Keeps the angle below 360; 270 plus 90 gives 0.
        mVideoRotateDegrees %= 360;
    }

    /**
     * 旋转
     *
     * @param data 原始数据
     * @param out  旋转后的数据
     */
    boolean yuv420RotateDegrees(byte[] data, byte[] out) {
        if (videoRecorder == null || data == null || data.length == 0 || out == null) {
            return false;
        }
        // whSize holds the rotated width then height; if 640x480 comes back as 480x640,
        // encodeReset rebuilds the encoder.
        int[] whSize = EncodeUtil.yuv420RotateDegrees(mWidth, mHeight, mVideoRotateDegrees, data, out);
        // 宽高没有变化不需要重置编码
        return !encodeReset(whSize[0], whSize[1]);
    }
}
