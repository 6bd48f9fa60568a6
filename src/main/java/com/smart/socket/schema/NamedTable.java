/*
 * Reads and writes one table type: create stores references in slots 0 to 2 and a long in slot 3,
 * and the getters follow the references in slots 0 and 1 as strings, with getData and getMessage
 * as aliases. The strings must be built in the same builder before create runs, because the
 * builder refuses to build a string while a table is open.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class NamedTable extends Table {
    public static NamedTable getRootAs(ByteBuffer byteBuffer) {
        return init(byteBuffer, new NamedTable());
    }

    public NamedTable initAt(int index, ByteBuffer byteBuffer) {
        initFrom(index, byteBuffer);
        return this;
    }

    public void initFrom(int index, ByteBuffer byteBuffer) {
        __reset(index, byteBuffer);
    }

    public static NamedTable init(ByteBuffer byteBuffer, NamedTable outputClass) {
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The root offset stored at the buffer's position, added to that position, gives the
        // table's start.
        return outputClass.initAt(byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position(), byteBuffer);
    }

    public static void addIntSlot2(FlatBufferBuilder builder, int id) {
        builder.addOffset(2, id, 0);
    }

    public String getSecondName() {
        int read = __offset(6);
        // Entry 6 is slot 1, written from secondNameOffset; an empty slot gives null.
        return read != 0 ? __string(read + bb_pos) : null;
    }

    public static void addIntSlot1(FlatBufferBuilder builder, int id) {
        builder.addOffset(1, id, 0);
    }

    public String getFirstName() {
        int read = __offset(4);
        // Entry 4 is slot 0, written from firstNameOffset.
        return read != 0 ? __string(read + bb_pos) : null;
    }

    public static int create(FlatBufferBuilder builder, int firstNameOffset, int secondNameOffset, int thirdValue, long a3) {
        builder.startTable(4);
        // The 8-byte long goes in before the 4-byte references to limit padding.
        addLongSlot3(builder, a3);
        addIntSlot2(builder, thirdValue);
        addIntSlot1(builder, secondNameOffset);
        addIntSlot0(builder, firstNameOffset);
        return end(builder);
    }

    public static void addIntSlot0(FlatBufferBuilder builder, int id) {
        // Each reference must be an offset this builder produced earlier, since addOffset stores a
        // backward distance.
        builder.addOffset(0, id, 0);
    }

    public static void addLongSlot3(FlatBufferBuilder builder, long a3) {
        builder.addLong(3, a3, 0L);
    }

    public static int end(FlatBufferBuilder builder) {
        return builder.endTable();
    }

    public String getData() { return getFirstName(); }
    public String getMessage() { return getSecondName(); }
}
