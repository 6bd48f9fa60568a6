package com.baidu.armvm.mciwebrtc;

import org.webrtc.EncodedImage;
import org.webrtc.VideoCodecStatus;

/**
 * 包装WebRTC解码器：累计解码帧数与耗时（由播放信息读取后清零），回调 ClientCallback 与全链路数据
 */
public class VideoDecoderWrapper implements org.webrtc.VideoDecoder {
    public static volatile int sDecodeNum = 0;
    public static volatile int sDecodeTimeMs = 0;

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
    public VideoCodecStatus initDecode(Settings settings, final Callback callback) {
        VideoCodecStatus status = decoder.initDecode(settings, (frame, decodeTimeMs, qp) -> {
            if (decodeTimeMs != null) {
                sDecodeNum++;
                sDecodeTimeMs += decodeTimeMs;
                WebrtcCoreCallback.OnVideoEvaDataCallback evaDataCallback = WebrtcCoreCallback.onVideoEvaDataCallback;
                if (AndroidVideoDecoder.sAllowPrintEvaLog && evaDataCallback != null) {
                    evaDataCallback.onVideoDecodeInfo("{video_dec_times:" + decodeTimeMs + "}");
                }
            }
            if (clientCallback != null) {
                clientCallback.onDecodedFrame();
            }
            callback.onDecodedFrame(frame, decodeTimeMs, qp);
        });
        if (status == VideoCodecStatus.OK && clientCallback != null) {
            clientCallback.onDecodedNotify(0, decoder.getImplementationName());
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
