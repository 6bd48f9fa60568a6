/*
 * Sink for encoder output: encoded bytes tagged by codec type, plus codec-specific data.
 */
package app.camera;

import java.nio.ByteBuffer;

public interface EncodeListener {
    void onEncodedData(int codecType, ByteBuffer byteBuffer, int offset, int length);
    void onCodecSpecific(byte[] csd);
}
