package com.smart.socket.schema;

import a.a.a.a_2;

public final class StructWriter extends a.a.a.b_2 {
    // Writes the two ints in reverse order
    public static int create(a_2 builder, int first, int second) {
        builder.a(4, 8);
        builder.e(second);
        builder.e(first);
        return builder.e();
    }
}
