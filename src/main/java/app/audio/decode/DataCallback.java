/*
 * Receives each buffer that AudioDecoder.decode copies from its input.
 */
package app.audio.decode;

import java.nio.ByteBuffer;

public interface DataCallback {
    void onData(ByteBuffer buffer);
}
