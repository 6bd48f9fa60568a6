/*
 * Tests whether the device's HEVC decoder really decodes, by feeding it clips bundled as assets,
 * and records the outcome. tryDecodeH265 first reads the maximum sizes of the default H.264 and
 * HEVC decoders into CommonUtils and a shared result bean. It then tries a 1080×1920 clip and, on
 * failure, a 720×1280 clip; handleResult stores 10 or 2 under "autoEncodeType" and uploads the
 * bean. Creating a DecodeH265 starts the work: the constructor configures and starts the codec,
 * and a thread splits the clip at 4-byte start codes and queues each frame. The callback fires
 * once, either from the constructor when setup fails or from the decode thread when decoding ends.
 */
package com.nortetec.base.check265;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.armvm.log.SWLog;
import com.nortetec.base.uplog.AesUtils;
import com.nortetec.base.uplog.CheckDecoderResultBean;
import com.nortetec.base.uplog.LogBean;
import com.nortetec.base.uplog.StatisticsHelper;
import com.nortetec.base.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * H265实际解码
 */

public class DecodeH265 {

    private static final String TAG = "DecodeH265";
    private String videoPath;
    private MediaCodec mediaCodec;
    private DecodeH265Callback decodeH265Callback;
    /**
     * Starts true and is cleared by any failure in configuring, starting or decoding; this is the
     * value handed to the callback.
     */
    private boolean supportH265 = true;
    /**
     * Shared by every instance and run; filled by the size probe and by handleResult, then
     * reported by the upload.
     */
    public static CheckDecoderResultBean checkDecoderResultBean = new CheckDecoderResultBean();

    DecodeH265(int width, int height, String filePath, DecodeH265Callback callback){
        videoPath = filePath;
        decodeH265Callback = callback;
        // Decoding begins inside the constructor, and on setup failure the callback runs before
        // the constructor returns.
        initMediaCodec(width, height);
    }

    /**
     * 尝试解码
     */
    public static void tryDecodeH265() {
        // A decoder counts only if its name lacks the filtered substring; otherwise only the H.264
        // sizes are probed and type 2 is recorded.
        if (CheckH265.isH265Support(true)) {
            getMediaCodecSupportMaxWidthHeight(true);
            decodeHEVC1080P();
        } else {
            getMediaCodecSupportMaxWidthHeight(false);
            handleResult(2, "没有H265解码器");
        }
    }

    /**
     * 解码720P HEVC视频
     */
    private static void decodeHEVC720P() {
        new DecodeH265(720, 1280, "test720P", new DecodeH265Callback() {
            @Override
            public void onDecode(boolean supportH265) {
                if (supportH265) {
                    Log.d(TAG, "decodeHEVC720P: success");
                    // A 720P success sets the limits exactly, replacing any larger values left by
                    // the size probe.
                    CommonUtils.h265MaxWidth = 720;
                    CommonUtils.h265MaxHeight = 1280;
                    handleResult(10, null);
                } else {
                    Log.d(TAG, "decodeHEVC720P: failed");
                    handleResult(2, "H265解码器解码720P视频失败");
                }
            }
        });
    }

    /**
     * 解码1080P HEVC视频
     */
    private static void decodeHEVC1080P() {
        new DecodeH265(1080, 1920, "test1080P", new DecodeH265Callback() {
            @Override
            public void onDecode(boolean supportH265) {
                if (supportH265) {
                    Log.d(TAG, "decodeHEVC1080P: success");
                    // Raises the limits to at least 1080×1920 but keeps any larger probed values.
                    if (CommonUtils.h265MaxWidth < 1080) {
                        CommonUtils.h265MaxWidth = 1080;
                    }
                    if (CommonUtils.h265MaxHeight < 1920) {
                        CommonUtils.h265MaxHeight = 1920;
                    }
                    handleResult(10, null);
                } else {
                    Log.d(TAG, "decodeHEVC1080P: failed");
                    // A 1080P failure falls back to the 720P clip; only that clip's callback
                    // reports the final result.
                    decodeHEVC720P();
                }
            }
        });
    }

    /**
     * 获取H264和H265硬解码器所支持的最大宽度和高度
     * @param h265Support
     *          h265Support true: 获取H264和H265硬解码器支持宽高
     *                     false: 只获取H264硬解码器支持宽高
     */
    private static void getMediaCodecSupportMaxWidthHeight(boolean h265Support) {
        try {
            int w, h;
            boolean maxLandscape; // True if the max resolution is landscape, where width > height

            //获取H264硬解码器支持宽高
            MediaCodec codec = MediaCodec.createDecoderByType("video/avc");
            MediaCodecInfo codecInfo = codec.getCodecInfo();
            SWLog.d(TAG,"getSupportH264module name: " + codecInfo.getName());
            if (!codecInfo.getName().contains("google")) { //排除google软解码器
                w = getMediaCodecSupportMaxWidth(codecInfo, "video/avc");
                h = getMediaCodecSupportMaxHeight(codecInfo, "video/avc", w);
                maxLandscape = w > h;
                // H.264 limits are raised to at least 1080×1920 in the matching orientation, then
                // stored with the smaller side as width. Example: w=4096, h=2176 → landscape, both
                // above the floor, stored width 2176 and height 4096. Example: w=720, h=1280 →
                // portrait, raised to 1080×1920.
                if (maxLandscape) {
                    if (h < 1080) {
                        h = 1080;
                    }
                    if (w < 1920) {
                        w = 1920;
                    }
                } else { //默认取竖屏
                    if (w < 1080) {
                        w = 1080;
                    }
                    if (h < 1920) {
                        h = 1920;
                    }
                }
                checkDecoderResultBean.setH264DecoderName(codecInfo.getName());
                checkDecoderResultBean.setH264MaxWidth(maxLandscape ? h : w);
                checkDecoderResultBean.setH264MaxHeight(maxLandscape ? w : h);
                CommonUtils.h264MaxWidth = maxLandscape ? h : w;
                CommonUtils.h264MaxHeight = maxLandscape ? w : h;
            }
            // When the default H.264 decoder is filtered out, the earlier CommonUtils values
            // remain, and only its name is logged.
            codec.release();
            SWLog.d(TAG, "MediaCodec config h264MaxWidth: " + CommonUtils.h264MaxWidth + ", h264MaxHeight: " + CommonUtils.h264MaxHeight);

            if (!h265Support) {
                return;
            }

            //获取H265硬解码器支持宽高
            MediaCodec h265Codec = MediaCodec.createDecoderByType("video/hevc");
            MediaCodecInfo h265CodecInfo = h265Codec.getCodecInfo();
            SWLog.d(TAG,"getSupportH265module name: " + h265CodecInfo.getName());
            if (!h265CodecInfo.getName().contains("google")) {
                w = getMediaCodecSupportMaxWidth(h265CodecInfo, "video/hevc");
                h = getMediaCodecSupportMaxHeight(h265CodecInfo, "video/hevc", w);
                // The HEVC limits get no floor here; the 1080P or 720P test result adjusts them
                // afterwards.
                maxLandscape = w > h;
                CommonUtils.h265MaxWidth = maxLandscape ? h : w;
                CommonUtils.h265MaxHeight = maxLandscape ? w : h;

                checkDecoderResultBean.setH265DecoderName(h265CodecInfo.getName());
                checkDecoderResultBean.setH265MaxWidth(maxLandscape ? h : w);
                checkDecoderResultBean.setH265MaxHeight(maxLandscape ? w : h);
            }
            h265Codec.release();
            SWLog.d(TAG, "MediaCodec config h265MaxWidth: " + CommonUtils.h265MaxWidth + ", h265MaxHeight: " + CommonUtils.h265MaxHeight);
        } catch (Exception e) {
            // A failure at any step, such as no decoder for the type or a capability query
            // throwing, ends the probe; values already stored stay.
            e.printStackTrace();
            SWLog.ex("获取解码器支持最大宽高异常", e);
        }
    }

    /**
     * 获取解码器最大宽度
     * @param codecInfo 解码器信息
     * @param mimeType 媒体类型：H264为：video/avc，H265为：video/hevc
     * @return 最大宽度
     */
    private static int getMediaCodecSupportMaxWidth(MediaCodecInfo codecInfo, String mimeType) {
        return codecInfo.getCapabilitiesForType(mimeType).getVideoCapabilities().getSupportedWidths().getUpper();
    }

    /**
     * 获取硬解码器最大高度
     * @param codecInfo 解码器信息
     * @param mimeType 媒体类型：H264为：video/avc，H265为：video/hevc
     * @param width 当前计算高度的宽度
     * @return 最大高度
     */
    private static int getMediaCodecSupportMaxHeight(MediaCodecInfo codecInfo, String mimeType, int width) {
        return codecInfo.getCapabilitiesForType(mimeType).getVideoCapabilities().getSupportedHeightsFor(width).getUpper();
    }

    private static void handleResult(int encodeType, String errorMsg){
        // This key is separate from the server's "keyEncodeType", so the local test and the server
        // lookup never overwrite each other.
        CommonUtils.saveEncodeType("autoEncodeType", encodeType);

        checkDecoderResultBean.setErrorMsg(errorMsg);

        if (TextUtils.isEmpty(errorMsg)) { //如果没有错误信息
            SWLog.d(TAG, "Check Result MediaCodec config h265MaxWidth: " + CommonUtils.h265MaxWidth + ", h265MaxHeight: " + CommonUtils.h265MaxHeight);
            checkDecoderResultBean.setSupportH265(true);
        } else {
            checkDecoderResultBean.setSupportH265(false);
            SWLog.d(TAG, "not support h265: " + errorMsg);
        }

        // A fresh token from AesUtils.getRandomPass(8) is set before the "checkDecoder" statistics
        // are uploaded.
        LogBean.setServerToken(AesUtils.getRandomPass(8));
        StatisticsHelper.upStatInfo("checkDecoder");
    }

    private class PlayRunnable implements Runnable {

        @Override
        public void run() {
            try {
                byte[] inputdata;
                int offset = 0;
                int frameIndex = 0;
                boolean end = false;
                inputdata = getBytes(videoPath);
                ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
                int totalSize = inputdata.length;
                MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

                // Loops until the output side reports end of stream. An empty asset skips the loop
                // entirely, and the callback then receives true.
                while (totalSize != 0 && offset < totalSize) {

                    if (!end) {
                        // The search starts one byte past the current frame's start code, so it
                        // finds the next one. Example: codes at 0 and 57 → first frame is bytes
                        // 0–56, length 57.
                        int start = offset + 1;
                        int end_i = findByFrame(inputdata, start, totalSize);

                        int length = 0;
                        // Waits up to 10,000 µs; when no input buffer is free, the same frame is
                        // tried again on the next pass while output keeps draining.
                        int inIndex = mediaCodec.dequeueInputBuffer(10000);
                        if (inIndex >= 0) {
                            // With no further start code, an empty buffer flagged as end of stream
                            // is queued, which later ends the loop through the output flags.
                            if (end_i == -1) {
                                end_i = 0;
                                length = 0;
                                end = true;
                            } else {
                                length = end_i - offset;
                            }
                            ByteBuffer byteBuffer = inputBuffers[inIndex];
                            byteBuffer.clear();
                            byteBuffer.put(inputdata, offset, length);
                            // Timestamps step at 20 frames per second: frame 3 → 3,000,000 / 20 =
                            // 150,000 µs.
                            long presentationTimeUs = (1000000 * frameIndex) / 20;
                            int flag = end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0;
                            mediaCodec.queueInputBuffer(inIndex, 0, length, presentationTimeUs, flag);
                            frameIndex++;
                            offset = end_i;
                        }
                    }
                    int outIndex = mediaCodec.dequeueOutputBuffer(mBufferInfo, 10000);
                    if (outIndex >= 0) {
                        Log.d(TAG, "outIndex " + outIndex);
                        Log.d(TAG, "FLAG " + mBufferInfo.flags);
                        // Output buffers are released at once; no frame content is checked, and
                        // reaching end of stream without an exception is what counts as success.
                        mediaCodec.releaseOutputBuffer(outIndex, true);
                    }
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            } catch (Exception e) {
                // Any exception while reading the asset or decoding marks HEVC as unsupported.
                e.printStackTrace();
                SWLog.e(TAG, "视频解码失败");
                supportH265 = false;
            } finally {
                try {
                    if (mediaCodec != null) {
                        mediaCodec.stop();
                        mediaCodec.release();
                        mediaCodec = null;
                    }
                } catch (Exception e) {
                    SWLog.e(TAG, "解码H265释放失败");
                }
                // The callback runs after the codec is released and is cleared so it cannot fire
                // twice.
                if (decodeH265Callback != null) {
                    decodeH265Callback.onDecode(supportH265);
                    decodeH265Callback = null;
                }
            }
        }
    }

    private int findByFrame(byte[] datas, int start, int totalSize) {
        // Matches only the 4-byte start code 00 00 00 01. The bound totalSize − 4 keeps i+3 inside
        // the array, and −1 means no further frame.
        for (int i = start; i < totalSize-4; i++) {
            if (datas[i]==0x00 && datas[i+1]==0x00 &&
                    datas[i+2]==0x00 && datas[i+3]==0x01) {
                return i;
            }
        }
        return  -1;
    }

    private byte[] getBytes(String path) throws IOException {
        // Reads the named asset fully into memory in 1024-byte chunks; CommonUtils.sApplication
        // must already be set, or the resulting exception counts as a decode failure.
        InputStream is = CommonUtils.sApplication.getAssets().open(path);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while (true) {
            length = is.read(buffer, 0, buffer.length);
            if (length==-1) {
                break;
            }
            outputStream.write(buffer, 0, length);
        }
        return outputStream.toByteArray();
    }

    private void initMediaCodec(int width, int height) {
        try {
            // The codec is configured without a surface, at the requested size and a frame rate of
            // 15; any failure clears the flag and releases a partly built codec.
            mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, width, height);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
            mediaCodec.configure(mediaFormat, null, null, 0);
        } catch (Exception e) {
            e.printStackTrace();
            SWLog.e(TAG, "创建解码失败");
            supportH265 = false;
            if (mediaCodec != null) {
                mediaCodec.release();
                mediaCodec = null;
            }
        } finally {
            // The finally block picks the next step: on success the decode starts, and on failure
            // the callback reports false at once.
            if (supportH265) {
                decodePlay();
            } else if (decodeH265Callback != null) {
                decodeH265Callback.onDecode(supportH265);
                decodeH265Callback = null;
            }
        }
    }

    void decodePlay() {
        try {
            // start() runs on the caller's thread and the feeding loop on a new one; an exception
            // from start() releases the codec and reports false.
            mediaCodec.start();
            new Thread(new PlayRunnable()).start();
        } catch (Exception e) {
            supportH265 = false;
            try {
                if (mediaCodec != null) {
                    mediaCodec.stop();
                    mediaCodec.release();
                    mediaCodec = null;
                }
            } catch (Exception ex) {
                SWLog.e(TAG, "解码H265释放失败");
            }
            if (decodeH265Callback != null) {
                decodeH265Callback.onDecode(supportH265);
                decodeH265Callback = null;
            }
        }
    }

    public interface DecodeH265Callback {
        void onDecode(boolean supportH265);
    }
}
