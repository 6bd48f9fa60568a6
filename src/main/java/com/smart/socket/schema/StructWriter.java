/*
 * Writes two ints as one inline 8-byte struct and returns its offset in the builder.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

public final class StructWriter extends Struct {
    // Writes the two ints in reverse order
    public static int create(FlatBufferBuilder builder, int first, int second) {
        // prep aligns to 4 and reserves all 8 bytes, so no padding lands between the ints.
        builder.prep(4, 8);
        builder.putInt(second);
        builder.putInt(first);
        return builder.offset();
    }
}
