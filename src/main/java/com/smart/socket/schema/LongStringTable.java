/*
 * Reads and writes one table type: the reader side gives a long from slot 0 and a string from slot
 * 1, and create writes longs into slots 0 and 2 and a reference into slot 1, the same reference
 * getLabel follows.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class LongStringTable extends Table {
    public static LongStringTable getRootAs(ByteBuffer byteBuffer) {
        return init(byteBuffer, new LongStringTable());
    }

    public LongStringTable initAt(int index, ByteBuffer byteBuffer) {
        initFrom(index, byteBuffer);
        return this;
    }

    public void initFrom(int index, ByteBuffer byteBuffer) {
        __reset(index, byteBuffer);
    }

    public static LongStringTable init(ByteBuffer byteBuffer, LongStringTable outputClass) {
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The root offset is read at the buffer's position and added to that position to find the
        // table.
        return outputClass.initAt(byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position(), byteBuffer);
    }

    public long getLongValue() {
        int read = __offset(4);
        // Vtable entry 4 is slot 0; when absent the value reads as 0.
        return read != 0 ? bb.getLong(read + bb_pos) : 0L;
    }

    public static void addLongSlot2(FlatBufferBuilder builder, long pos) {
        builder.addLong(2, pos, 0L);
    }

    public String getLabel() {
        int read = __offset(6);
        // Entry 6 is slot 1; an absent string yields null.
        return read != 0 ? __string(read + bb_pos) : null;
    }

    public static int create(FlatBufferBuilder builder, long standardSize, int imageSize, long iconsAddr) {
        builder.startTable(3);
        // Both 8-byte longs are added before the 4-byte reference to limit padding.
        addLongSlot2(builder, iconsAddr);
        addLongSlot0(builder, standardSize);
        addIntSlot1(builder, imageSize);
        return end(builder);
    }

    public static void addLongSlot0(FlatBufferBuilder builder, long standardSize) {
        builder.addLong(0, standardSize, 0L);
    }

    public static void addIntSlot1(FlatBufferBuilder builder, int imageSize) {
        // addOffset stores a backward distance to an object already in this builder, so the value
        // must be an offset returned earlier by the same builder, such as that of a built string.
        builder.addOffset(1, imageSize, 0);
    }

    public static int end(FlatBufferBuilder builder) {
        return builder.endTable();
    }
}
