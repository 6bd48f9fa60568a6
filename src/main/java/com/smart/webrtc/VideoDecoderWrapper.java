package com.smart.webrtc;

import org.webrtc.EncodedImage;
import org.webrtc.VideoCodecStatus;

/**
 * 包装org.webrtc的解码器：统计解码帧数和耗时，并把解码事件交给ClientCallback
 */
public class VideoDecoderWrapper implements org.webrtc.VideoDecoder {
    public static int sDecodeNum;
    public static long sDecodeTimeMs;

    private final org.webrtc.VideoDecoder decoder;
    private final VideoDecoder.ClientCallback clientCallback;

    public VideoDecoderWrapper(org.webrtc.VideoDecoder decoder, VideoDecoder.ClientCallback clientCallback) {
        this.decoder = decoder;
        this.clientCallback = clientCallback;
    }

    @Override
    public long createNative(long webrtcEnvRef) {
        return decoder.createNative(webrtcEnvRef);
    }

    @Override
    public VideoCodecStatus initDecode(Settings settings, Callback callback) {
        VideoCodecStatus status = decoder.initDecode(settings, (frame, decodeTimeMs, qp) -> {
            if (decodeTimeMs != null) {
                sDecodeNum++;
                sDecodeTimeMs += decodeTimeMs;
            }
            if (clientCallback != null) {
                clientCallback.onDecodedFrame();
            }
            callback.onDecodedFrame(frame, decodeTimeMs, qp);
        });
        if (clientCallback != null) {
            clientCallback.onDecodedNotify(status == VideoCodecStatus.OK ? 0 : -1, decoder.getImplementationName());
        }
        return status;
    }

    @Override
    public VideoCodecStatus release() {
        return decoder.release();
    }

    @Override
    public VideoCodecStatus decode(EncodedImage frame, DecodeInfo info) {
        return decoder.decode(frame, info);
    }

    @Override
    public String getImplementationName() {
        return decoder.getImplementationName();
    }
}
