package com.baidu.armvm.videodecoder;

import android.media.MediaFormat;

/**
 * onFirstFrame, collectDecodeTime, onFrameChanged and most onError calls arrive on the decoder's
 * output thread. Error codes are the AVideoDecoder constants.
 */
public interface IVideoDecoderCallBack {
    /**
     * 解码器名称
     * @param decodeCode
     */
    public void onDecodeName(String decodeCode);

    /**
     * 视频首帧用户成功的回调
     * @param width
     * @param height
     */
    public void onFirstFrame(int width, int height);

    public void onError(int errorCode, Exception e);

    /**
     * 解码耗时
     * @param use
     */
    public void collectDecodeTime(int use);

    /**
     * 输出格式变化
     * @param outputFormat
     */
    public void onFrameChanged(MediaFormat outputFormat);

    /**
     * 视频埋点信息
     * @param info
     */
    public void onVideoCaptureInfo(String info);
}
