/*
 * Builds a four-slot table with an int in slot 0 and three floats in slots 1 to 3, the first float
 * argument going to slot 1.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class FloatTripleWriter extends Table {
    public static int create(FlatBufferBuilder builder, int id, float a0, float a1, float a2) {
        builder.startTable(4);
        // Slots are filled from 3 down to 0; all four values are 4 bytes wide, so no alignment
        // padding depends on this order.
        addFloatSlot3(builder, a2);
        addFloatSlot2(builder, a1);
        addFloatSlot1(builder, a0);
        addIntSlot0(builder, id);
        return end(builder);
    }

    public static void addFloatSlot2(FlatBufferBuilder builder, float a2) {
        builder.addFloat(2, a2, 0.0d);
    }

    public static void addFloatSlot3(FlatBufferBuilder builder, float a3) {
        builder.addFloat(3, a3, 0.0d);
    }

    public static void addIntSlot0(FlatBufferBuilder builder, int id) {
        // An id of 0 matches the default and leaves slot 0 empty.
        builder.addInt(0, id, 0);
    }

    public static void addFloatSlot1(FlatBufferBuilder builder, float a1) {
        builder.addFloat(1, a1, 0.0d);
    }

    public static int end(FlatBufferBuilder builder) {
        return builder.endTable();
    }
}
