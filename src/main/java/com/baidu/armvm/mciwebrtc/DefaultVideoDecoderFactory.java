package com.baidu.armvm.mciwebrtc;

import org.webrtc.EglBase;
import org.webrtc.VideoCodecInfo;

/**
 * org.webrtc.DefaultVideoDecoderFactory，创建的解码器经 VideoDecoderWrapper 统计并回调 ClientCallback
 */
public class DefaultVideoDecoderFactory extends org.webrtc.DefaultVideoDecoderFactory {
    private final VideoDecoder.ClientCallback clientCallback;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext, VideoDecoder.ClientCallback clientCallback) {
        super(eglContext);
        this.clientCallback = clientCallback;
    }

    @Override
    public org.webrtc.VideoDecoder createDecoder(VideoCodecInfo codecInfo) {
        org.webrtc.VideoDecoder decoder = super.createDecoder(codecInfo);
        return decoder == null ? null : new VideoDecoderWrapper(decoder, clientCallback);
    }
}
