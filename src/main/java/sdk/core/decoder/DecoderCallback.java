package sdk.core.decoder;

import android.media.MediaFormat;

public interface DecoderCallback {
    void onDecodeTime(int decodeTimeMs);

    void onFormatChanged(MediaFormat format);

    void onVideoSize(int width, int height);

    void onError(int errCode, Exception exception);

    void onInfo(String info);
}
