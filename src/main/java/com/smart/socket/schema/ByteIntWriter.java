/*
 * Builds one four-slot table with a byte in slot 0, ints in slots 1 and 2 and a long in slot 3.
 * create opens it with startTable, adds each field, and end returns the finished table's offset in
 * the builder.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class ByteIntWriter extends Table {
    public static int create(FlatBufferBuilder builder, byte a0, int id, int a2, long a3) {
        builder.startTable(4);
        // The 8-byte long goes in before the narrower fields so it is aligned first, which keeps
        // padding low.
        addLongSlot3(builder, a3);
        addIntSlot2(builder, a2);
        addIntSlot1(builder, id);
        addByteSlot0(builder, a0);
        return end(builder);
    }

    public static void addIntSlot1(FlatBufferBuilder builder, int a1) {
        builder.addOffset(1, a1, 0);
    }

    public static void addIntSlot2(FlatBufferBuilder builder, int a2) {
        builder.addOffset(2, a2, 0);
    }

    public static void addForceIntSlot8(FlatBufferBuilder builder, int a8) {
        builder.startVector(8, a8, 4);
    }

    public static void addByteSlot0(FlatBufferBuilder builder, byte a0) {
        // A byte equal to the default 0 is left out unless the builder forces defaults.
        builder.addByte(0, a0, 0);
    }

    public static void addLongSlot3(FlatBufferBuilder builder, long a3) {
        builder.addLong(3, a3, 0L);
    }

    public static int end(FlatBufferBuilder builder) {
        return builder.endTable();
    }
}
