package com.smart.socket.schema;

import a.a.a.a_2;

public final class TripleWriter extends a.a.a.c {
    public static int create(a_2 builder, int a0, int a1, int a2) {
        builder.g(3);
        addIntSlot2(builder, a2);
        addIntSlot1(builder, a1);
        addIntSlot0(builder, a0);
        return end(builder);
    }

    public static void addIntSlot1(a_2 builder, int a1) {
        builder.a(1, a1, 0);
    }

    public static void addIntSlot0(a_2 builder, int a0) {
        builder.a(0, a0, 0);
    }

    public static void addIntSlot2(a_2 builder, int a2) {
        builder.a(2, a2, 0);
    }

    public static int end(a_2 builder) {
        return builder.a();
    }
}
