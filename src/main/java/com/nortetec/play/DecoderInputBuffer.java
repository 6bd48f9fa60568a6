/*
 * Carries one frame's byte array together with its timing fields; copyFrom takes the other
 * buffer's array reference but none of its timestamps, and reset makes haveData return false.
 */
package com.nortetec.play;

public final class DecoderInputBuffer {

    protected byte[] data;
    public long pts = 0;
    public long dts = 0;
    public long discardPts = 0;
    public long discardDts = 0;

    public DecoderInputBuffer(byte[] data) {
        this.data = data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void copyFrom(DecoderInputBuffer dec) {
        this.data = dec.data;
    }

    public boolean haveData() {
        return data != null;
    }

    public void reset() {
        this.data = null;
    }

}
