package com.smart.socket.schema;

import a.a.a.a_2;

public final class MixedWriter extends a.a.a.c {
    public static int create(a_2 builder, byte byteValue, boolean boolValue, int intValue, long longValue) {
        builder.g(4);
        addLongSlot3(builder, longValue);
        addIntSlot2(builder, intValue);
        addBoolSlot1(builder, boolValue);
        addByteSlot0(builder, byteValue);
        return end(builder);
    }

    public static void addByteSlot0(a_2 builder, byte byteValue) {
        builder.a(0, byteValue, 0);
    }

    public static void addBoolSlot1(a_2 builder, boolean boolValue) {
        builder.a(1, boolValue, true);
    }

    public static void addIntSlot2(a_2 builder, int intValue) {
        builder.b(2, intValue, 0);
    }

    public static void addLongSlot3(a_2 builder, long pos) {
        builder.a(3, pos, 0L);
    }

    public static int end(a_2 builder) {
        return builder.a();
    }
}
