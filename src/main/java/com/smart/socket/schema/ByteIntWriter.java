package com.smart.socket.schema;

import a.a.a.a_2;

public final class ByteIntWriter extends a.a.a.c {
    public static int create(a_2 builder, byte a0, int id, int a2, long a3) {
        builder.g(4);
        addLongSlot3(builder, a3);
        addIntSlot2(builder, a2);
        addIntSlot1(builder, id);
        addByteSlot0(builder, a0);
        return end(builder);
    }

    public static void addIntSlot1(a_2 builder, int a1) {
        builder.b(1, a1, 0);
    }

    public static void addIntSlot2(a_2 builder, int a2) {
        builder.b(2, a2, 0);
    }

    public static void addForceIntSlot8(a_2 builder, int a8) {
        builder.c(8, a8, 4);
    }

    public static void addByteSlot0(a_2 builder, byte a0) {
        builder.a(0, a0, 0);
    }

    public static void addLongSlot3(a_2 builder, long a3) {
        builder.a(3, a3, 0L);
    }

    public static int end(a_2 builder) {
        return builder.a();
    }
}
