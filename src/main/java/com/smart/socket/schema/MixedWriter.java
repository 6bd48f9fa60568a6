/*
 * Builds a four-slot table of a byte, a boolean, an int reference and a long in slots 0 to 3,
 * added from widest to narrowest before end closes it.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class MixedWriter extends Table {
    public static int create(FlatBufferBuilder builder, byte byteValue, boolean boolValue, int intValue, long longValue) {
        builder.startTable(4);
        addLongSlot3(builder, longValue);
        addIntSlot2(builder, intValue);
        addBoolSlot1(builder, boolValue);
        addByteSlot0(builder, byteValue);
        return end(builder);
    }

    public static void addByteSlot0(FlatBufferBuilder builder, byte byteValue) {
        // A byte of 0 matches its default and is left out.
        builder.addByte(0, byteValue, 0);
    }

    public static void addBoolSlot1(FlatBufferBuilder builder, boolean boolValue) {
        // The default here is true, so a true value is left out of the table and only false is
        // stored.
        builder.addBoolean(1, boolValue, true);
    }

    public static void addIntSlot2(FlatBufferBuilder builder, int intValue) {
        builder.addOffset(2, intValue, 0);
    }

    public static void addLongSlot3(FlatBufferBuilder builder, long pos) {
        builder.addLong(3, pos, 0L);
    }

    public static int end(FlatBufferBuilder builder) {
        return builder.endTable();
    }
}
