package com.smart.socket.schema;

import a.a.a.a_2;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class LongStringTable extends a.a.a.c {
    public static LongStringTable getRootAs(ByteBuffer byteBuffer) {
        return init(byteBuffer, new LongStringTable());
    }

    public LongStringTable initAt(int index, ByteBuffer byteBuffer) {
        initFrom(index, byteBuffer);
        return this;
    }

    public void initFrom(int index, ByteBuffer byteBuffer) {
        a(index, byteBuffer);
    }

    public static LongStringTable init(ByteBuffer byteBuffer, LongStringTable outputClass) {
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return outputClass.initAt(byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position(), byteBuffer);
    }

    public long getLongValue() {
        int read = a(4);
        return read != 0 ? b.getLong(read + a_5) : 0L;
    }

    public static void addLongSlot2(a_2 builder, long pos) {
        builder.a(2, pos, 0L);
    }

    public String getLabel() {
        int read = a(6);
        return read != 0 ? b(read + a_5) : null;
    }

    public static int create(a_2 builder, long standardSize, int imageSize, long iconsAddr) {
        builder.g(3);
        addLongSlot2(builder, iconsAddr);
        addLongSlot0(builder, standardSize);
        addIntSlot1(builder, imageSize);
        return end(builder);
    }

    public static void addLongSlot0(a_2 builder, long standardSize) {
        builder.a(0, standardSize, 0L);
    }

    public static void addIntSlot1(a_2 builder, int imageSize) {
        builder.b(1, imageSize, 0);
    }

    public static int end(a_2 builder) {
        return builder.a();
    }
}
