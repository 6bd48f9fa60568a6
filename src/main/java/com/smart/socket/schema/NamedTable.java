package com.smart.socket.schema;

import a.a.a.a_2;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class NamedTable extends a.a.a.c {
    public static NamedTable getRootAs(ByteBuffer byteBuffer) {
        return init(byteBuffer, new NamedTable());
    }

    public NamedTable initAt(int index, ByteBuffer byteBuffer) {
        initFrom(index, byteBuffer);
        return this;
    }

    public void initFrom(int index, ByteBuffer byteBuffer) {
        a(index, byteBuffer);
    }

    public static NamedTable init(ByteBuffer byteBuffer, NamedTable outputClass) {
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return outputClass.initAt(byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position(), byteBuffer);
    }

    public static void addIntSlot2(a_2 builder, int id) {
        builder.b(2, id, 0);
    }

    public String getSecondName() {
        int read = a(6);
        return read != 0 ? b(read + a_5) : null;
    }

    public static void addIntSlot1(a_2 builder, int id) {
        builder.b(1, id, 0);
    }

    public String getFirstName() {
        int read = a(4);
        return read != 0 ? b(read + a_5) : null;
    }

    public static int create(a_2 builder, int firstNameOffset, int secondNameOffset, int thirdValue, long a3) {
        builder.g(4);
        addLongSlot3(builder, a3);
        addIntSlot2(builder, thirdValue);
        addIntSlot1(builder, secondNameOffset);
        addIntSlot0(builder, firstNameOffset);
        return end(builder);
    }

    public static void addIntSlot0(a_2 builder, int id) {
        builder.b(0, id, 0);
    }

    public static void addLongSlot3(a_2 builder, long a3) {
        builder.a(3, a3, 0L);
    }

    public static int end(a_2 builder) {
        return builder.a();
    }

    public String getData() { return getFirstName(); }
    public String getMessage() { return getSecondName(); }
}
