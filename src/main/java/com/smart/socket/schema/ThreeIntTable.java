package com.smart.socket.schema;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ThreeIntTable extends a.a.a.c {
    public static ThreeIntTable getRootAs(ByteBuffer byteBuffer) {
        return init(byteBuffer, new ThreeIntTable());
    }

    public ThreeIntTable initAt(int index, ByteBuffer byteBuffer) {
        initFrom(index, byteBuffer);
        return this;
    }

    public void initFrom(int index, ByteBuffer byteBuffer) {
        a(index, byteBuffer);
    }

    public static ThreeIntTable init(ByteBuffer byteBuffer, ThreeIntTable outputClass) {
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return outputClass.initAt(byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position(), byteBuffer);
    }

    public int getFirstInt() {
        int read = a(6);
        return read != 0 ? b.getInt(read + a_5) : 0;
    }

    public int getSecondInt() {
        int read = a(4);
        return read != 0 ? b.getInt(read + a_5) : 0;
    }

    public int getThirdInt() {
        int read = a(8);
        return read != 0 ? b.getInt(read + a_5) : 0;
    }

    public int getType() { return getSecondInt(); }
    public int getState() { return getFirstInt(); }
    public int getSampleRate() { return getThirdInt(); }
}
