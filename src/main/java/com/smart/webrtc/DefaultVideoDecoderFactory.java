package com.smart.webrtc;

import org.webrtc.EglBase;
import org.webrtc.VideoCodecInfo;

/**
 * org.webrtc的解码器工厂，创建的解码器经VideoDecoderWrapper统计并回调ClientCallback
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
        return decoder != null ? new VideoDecoderWrapper(decoder, clientCallback) : null;
    }
}
