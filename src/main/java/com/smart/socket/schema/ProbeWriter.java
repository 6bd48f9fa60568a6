/*
 * Builds a three-slot table with references in slots 0 and 1 and a long in slot 2; create adds the
 * long first for alignment.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class ProbeWriter extends Table {
    public static int create(FlatBufferBuilder builder, int a0, int a1, long a2) {
        builder.startTable(3);
        addLongSlot2(builder, a2);
        addIntSlot1(builder, a1);
        addIntSlot0(builder, a0);
        return end(builder);
    }

    public static void addIntSlot1(FlatBufferBuilder builder, int a1) {
        builder.addOffset(1, a1, 0);
    }

    public static void addIntSlot0(FlatBufferBuilder builder, int a0) {
        // The value must be an offset this builder already produced, since addOffset measures
        // backwards from the write position.
        builder.addOffset(0, a0, 0);
    }

    public static void addLongSlot2(FlatBufferBuilder builder, long a2) {
        builder.addLong(2, a2, 0L);
    }

    public static int end(FlatBufferBuilder builder) {
        return builder.endTable();
    }
}
