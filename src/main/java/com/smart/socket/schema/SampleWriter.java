/*
 * Builds a three-slot table of two plain ints in slots 0 and 1 and a long in slot 2, adding the
 * long first so it is aligned before the ints.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class SampleWriter extends Table {
    public static int create(FlatBufferBuilder builder, int standardSize, int imageSize, long iconsAddr) {
        builder.startTable(3);
        addLongSlot2(builder, iconsAddr);
        addIntSlot1(builder, imageSize);
        addIntSlot0(builder, standardSize);
        return end(builder);
    }

    public static void addIntSlot1(FlatBufferBuilder builder, int imageSize) {
        // Zero matches the default and leaves the slot out, so a value of 0 takes no space in the
        // table.
        builder.addInt(1, imageSize, 0);
    }

    public static void addIntSlot0(FlatBufferBuilder builder, int standardSize) {
        builder.addInt(0, standardSize, 0);
    }

    public static void addLongSlot2(FlatBufferBuilder builder, long pos) {
        builder.addLong(2, pos, 0L);
    }

    public static int end(FlatBufferBuilder builder) {
        return builder.endTable();
    }
}
