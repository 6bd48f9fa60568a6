/*
 * Receives each decoded buffer on the decoder's output thread, positioned to its valid bytes.
 */
package com.baidu.armvm.audiodecode;

import java.nio.ByteBuffer;

public interface IAudioDecodeCallBack {
    void onOutBuffer(ByteBuffer buffer);
}
