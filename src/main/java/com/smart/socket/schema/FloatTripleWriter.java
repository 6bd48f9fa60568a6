package com.smart.socket.schema;

import a.a.a.a_2;

public final class FloatTripleWriter extends a.a.a.c {
    public static int create(a_2 builder, int id, float a0, float a1, float a2) {
        builder.g(4);
        addFloatSlot3(builder, a2);
        addFloatSlot2(builder, a1);
        addFloatSlot1(builder, a0);
        addIntSlot0(builder, id);
        return end(builder);
    }

    public static void addFloatSlot2(a_2 builder, float a2) {
        builder.a(2, a2, 0.0d);
    }

    public static void addFloatSlot3(a_2 builder, float a3) {
        builder.a(3, a3, 0.0d);
    }

    public static void addIntSlot0(a_2 builder, int id) {
        builder.a(0, id, 0);
    }

    public static void addFloatSlot1(a_2 builder, float a1) {
        builder.a(1, a1, 0.0d);
    }

    public static int end(a_2 builder) {
        return builder.a();
    }
}
