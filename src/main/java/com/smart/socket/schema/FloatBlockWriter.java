/*
 * Writes a ten-slot table of eight floats in slots 0 to 7, an int in slot 8 and a long in slot 9.
 * create adds the long first and the floats last, then end closes the table and returns its
 * offset.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class FloatBlockWriter extends Table {
    public static int create(FlatBufferBuilder builder, float a0, float a1, float a2, float a3, float a4, float a5, float a6, float a7, int id, long iconsAddr) {
        // The count of 10 must cover the highest slot used, slot 9.
        builder.startTable(10);
        // Adding the 8-byte long before the 4-byte fields keeps alignment padding low; the vtable
        // records each slot wherever it lands, so add order does not change what is stored.
        addLongSlot9(builder, iconsAddr);
        addIntSlot8(builder, id);
        addFloatSlot7(builder, a7);
        addFloatSlot6(builder, a6);
        addFloatSlot5(builder, a5);
        addFloatSlot4(builder, a4);
        addFloatSlot3(builder, a3);
        addFloatSlot2(builder, a2);
        addFloatSlot1(builder, a1);
        addFloatSlot0(builder, a0);
        return end(builder);
    }

    public static void addFloatSlot7(FlatBufferBuilder builder, float a7) {
        // The float is compared with 0.0 as a double, so both 0.0f and -0.0f match the default and
        // the slot stays empty, while NaN never matches and is always written.
        builder.addFloat(7, a7, 0.0d);
    }

    public static void addFloatSlot3(FlatBufferBuilder builder, float a3) {
        builder.addFloat(3, a3, 0.0d);
    }

    public static void addFloatSlot4(FlatBufferBuilder builder, float a4) {
        builder.addFloat(4, a4, 0.0d);
    }

    public static void addFloatSlot1(FlatBufferBuilder builder, float a1) {
        builder.addFloat(1, a1, 0.0d);
    }

    public static void addFloatSlot0(FlatBufferBuilder builder, float a0) {
        builder.addFloat(0, a0, 0.0d);
    }

    public static void addFloatSlot6(FlatBufferBuilder builder, float a6) {
        builder.addFloat(6, a6, 0.0d);
    }

    public static void addFloatSlot5(FlatBufferBuilder builder, float a5) {
        builder.addFloat(5, a5, 0.0d);
    }

    public static void addFloatSlot2(FlatBufferBuilder builder, float a2) {
        builder.addFloat(2, a2, 0.0d);
    }

    public static void addIntSlot8(FlatBufferBuilder builder, int id) {
        builder.addOffset(8, id, 0);
    }

    public static void addLongSlot9(FlatBufferBuilder builder, long iconsAddr) {
        // A long of 0 matches the default and leaves slot 9 empty.
        builder.addLong(9, iconsAddr, 0L);
    }

    public static int end(FlatBufferBuilder builder) {
        return builder.endTable();
    }
}
