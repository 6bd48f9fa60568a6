/*
 * Holds one frame's bytes plus its timing values; data is null when the buffer is empty.
 */
package com.smart.play;

public final class DecoderInputBuffer {

    protected byte[] data;//已经获取但暂未消费的数据
    public long pts = 0L;
    public long dts = 0L;
    public long discardPts = 0L;
    public long discardDts = 0L;

    public DecoderInputBuffer(byte[] buffer) {
        this.data = buffer;
    }

    /**
     * Shares the source's array instead of copying it, and copies none of the timestamps.
     */
    public void copyFrom(DecoderInputBuffer srcBuffer) {
        this.data = srcBuffer.data;
    }

    public boolean haveData() {
        return this.data != null;
    }


    public void reset() {
        data = null;
    }

    public void setData(byte[] buffer) {
        this.data = buffer;
    }
}
