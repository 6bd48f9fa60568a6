package com.smart.socket.schema;

import a.a.a.a_2;

public final class FloatBlockWriter extends a.a.a.c {
    public static int create(a_2 builder, float a0, float a1, float a2, float a3, float a4, float a5, float a6, float a7, int id, long iconsAddr) {
        builder.g(10);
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

    public static void addFloatSlot7(a_2 builder, float a7) {
        builder.a(7, a7, 0.0d);
    }

    public static void addFloatSlot3(a_2 builder, float a3) {
        builder.a(3, a3, 0.0d);
    }

    public static void addFloatSlot4(a_2 builder, float a4) {
        builder.a(4, a4, 0.0d);
    }

    public static void addFloatSlot1(a_2 builder, float a1) {
        builder.a(1, a1, 0.0d);
    }

    public static void addFloatSlot0(a_2 builder, float a0) {
        builder.a(0, a0, 0.0d);
    }

    public static void addFloatSlot6(a_2 builder, float a6) {
        builder.a(6, a6, 0.0d);
    }

    public static void addFloatSlot5(a_2 builder, float a5) {
        builder.a(5, a5, 0.0d);
    }

    public static void addFloatSlot2(a_2 builder, float a2) {
        builder.a(2, a2, 0.0d);
    }

    public static void addIntSlot8(a_2 builder, int id) {
        builder.b(8, id, 0);
    }

    public static void addLongSlot9(a_2 builder, long iconsAddr) {
        builder.a(9, iconsAddr, 0L);
    }

    public static int end(a_2 builder) {
        return builder.a();
    }
}
