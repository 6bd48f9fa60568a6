package com.smart.socket.schema;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class CountTable extends a.a.a.c {
    public static CountTable getRootAs(ByteBuffer byteBuffer) {
        return init(byteBuffer, new CountTable());
    }

    public CountTable initAt(int index, ByteBuffer byteBuffer) {
        initFrom(index, byteBuffer);
        return this;
    }

    public void initFrom(int index, ByteBuffer byteBuffer) {
        a(index, byteBuffer);
    }

    public static CountTable init(ByteBuffer byteBuffer, CountTable outputClass) {
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return outputClass.initAt(byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position(), byteBuffer);
    }

    public int getCount() {
        int read = a(4);
        return read != 0 ? b.getInt(read + a_5) : 0;
    }
}
