package com.smart.socket.schema;

import a.a.a.a_2;

public final class ProbeWriter extends a.a.a.c {
    public static int create(a_2 builder, int a0, int a1, long a2) {
        builder.g(3);
        addLongSlot2(builder, a2);
        addIntSlot1(builder, a1);
        addIntSlot0(builder, a0);
        return end(builder);
    }

    public static void addIntSlot1(a_2 builder, int a1) {
        builder.b(1, a1, 0);
    }

    public static void addIntSlot0(a_2 builder, int a0) {
        builder.b(0, a0, 0);
    }

    public static void addLongSlot2(a_2 builder, long a2) {
        builder.a(2, a2, 0L);
    }

    public static int end(a_2 builder) {
        return builder.a();
    }
}
