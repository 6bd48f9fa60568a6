/*
 * Builds a four-slot table with plain ints in slots 0 to 2 and a reference in slot 3; all are 4
 * bytes wide, so create simply fills slots from 3 down to 0.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class QuadWriter extends Table {
    public static int create(FlatBufferBuilder builder, int a0, int a1, int a2, int a3) {
        builder.startTable(4);
        addIntSlot3(builder, a3);
        addIntSlot2(builder, a2);
        addIntSlot1(builder, a1);
        addIntSlot0(builder, a0);
        return end(builder);
    }

    public static void addIntSlot3(FlatBufferBuilder builder, int a3) {
        builder.addOffset(3, a3, 0);
    }

    public static void addIntSlot0(FlatBufferBuilder builder, int a0) {
        // An int equal to the default 0 is left out, so for example a0 = 0 and a1 = 5 give an
        // empty slot 0 and a stored slot 1.
        builder.addInt(0, a0, 0);
    }

    public static void addIntSlot1(FlatBufferBuilder builder, int a1) {
        builder.addInt(1, a1, 0);
    }

    public static void addIntSlot2(FlatBufferBuilder builder, int a2) {
        builder.addInt(2, a2, 0);
    }

    public static int end(FlatBufferBuilder builder) {
        return builder.endTable();
    }
}
