package sdk.core.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * MediaCodec视频硬解：解码到Surface，输出线程渲染并回调格式、首帧尺寸和解码耗时
 */
public class HardDecoder {
    private static final String TAG = "HardDecoder";
    private static final long INPUT_TIMEOUT_US = 100000;
    private static final long OUTPUT_TIMEOUT_US = 100000;

    private final TcpVideoFormat format;
    private DecoderCallback callback;
    private MediaCodec codec;
    private Thread outputThread;
    private volatile boolean running;
    private volatile boolean rendering = true;
    private boolean firstFrame = true;

    public HardDecoder(TcpVideoFormat format, DecoderCallback callback) {
        this.format = format;
        this.callback = callback;
    }

    public void setSurface(Surface surface) {
        try {
            codec = MediaCodec.createDecoderByType(format.mimeType);
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(format.mimeType, format.width, format.height);
            for (int i = 0; i < format.initializationData.size(); i++) {
                mediaFormat.setByteBuffer("csd-" + i, ByteBuffer.wrap(format.initializationData.get(i)));
            }
            codec.configure(mediaFormat, surface, null, 0);
            codec.start();
            if (callback != null) {
                callback.onInfo(codec.getName());
            }
            running = true;
            outputThread = new Thread(this::drain, "HardDecoder.output");
            outputThread.start();
        } catch (Exception e) {
            codec = null;
            if (callback != null) {
                callback.onError(60520001, e);
            }
        }
    }

    public DecodeResult decode(byte[] data, long presentationTimeUs) {
        if (!rendering) {
            return DecodeResult.PAUSE;
        }
        if (!running || data == null) {
            return DecodeResult.ERROR;
        }
        try {
            int index = codec.dequeueInputBuffer(INPUT_TIMEOUT_US);
            if (index < 0) {
                return DecodeResult.ERROR;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            input.put(data);
            codec.queueInputBuffer(index, 0, data.length, presentationTimeUs, 0);
            return DecodeResult.OK;
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(60520002, e);
            }
            return DecodeResult.ERROR;
        }
    }

    private void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (running) {
            try {
                int index = codec.dequeueOutputBuffer(info, OUTPUT_TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (callback != null) {
                        callback.onFormatChanged(codec.getOutputFormat());
                    }
                } else if (index >= 0) {
                    codec.releaseOutputBuffer(index, rendering);
                    if (callback != null) {
                        if (firstFrame) {
                            firstFrame = false;
                            callback.onVideoSize(format.width, format.height);
                        }
                        callback.onDecodeTime((int) (System.nanoTime() / 1000 - info.presentationTimeUs) / 1000);
                    }
                }
            } catch (Exception e) {
                running = false;
                if (callback != null) {
                    callback.onError(60520003, e);
                }
            }
        }
        try {
            codec.stop();
            codec.release();
        } catch (Exception e) {
            Log.e(TAG, "release decoder", e);
        }
    }

    public void pause() {
        rendering = false;
    }

    public void resume() {
        rendering = true;
    }

    public void stop() {
        running = false;
        if (outputThread != null) {
            try {
                outputThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            outputThread = null;
        }
        callback = null;
    }

    /**
     * 视频流格式
     */
    public static class TcpVideoFormat {
        public final String mimeType;
        public final int width;
        public final int height;
        public final float frameRate;
        public final List<byte[]> initializationData;

        TcpVideoFormat(String mimeType, int width, int height, float frameRate, List<byte[]> initializationData) {
            this.mimeType = mimeType;
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
            this.initializationData = initializationData == null ? Collections.<byte[]>emptyList() : initializationData;
        }

        public static TcpVideoFormat create(String mimeType, int width, int height, float frameRate, List<byte[]> initializationData) {
            return new TcpVideoFormat(mimeType, width, height, frameRate, initializationData);
        }
    }
}
