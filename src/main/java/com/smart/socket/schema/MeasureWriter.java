package com.smart.socket.schema;

import a.a.a.a_2;

public final class MeasureWriter extends a.a.a.c {
    public static int create(a_2 builder, int standardSize, int imageSize, long iconsAddr) {
        builder.g(3);
        addLongSlot2(builder, iconsAddr);
        addIntSlot1(builder, imageSize);
        addIntSlot0(builder, standardSize);
        return end(builder);
    }

    public static void addIntSlot1(a_2 builder, int imageSize) {
        builder.b(1, imageSize, 0);
    }

    public static void addIntSlot0(a_2 builder, int standardSize) {
        builder.b(0, standardSize, 0);
    }

    public static void addLongSlot2(a_2 builder, long pos) {
        builder.a(2, pos, 0L);
    }

    public static int end(a_2 builder) {
        return builder.a();
    }
}
