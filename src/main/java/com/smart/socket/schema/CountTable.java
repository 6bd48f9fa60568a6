/*
 * Reads the int in slot 0 of a root table: getRootAs hands a fresh reader to init, which finds the
 * table and binds it through initAt and __reset.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class CountTable extends Table {
    public static CountTable getRootAs(ByteBuffer byteBuffer) {
        return init(byteBuffer, new CountTable());
    }

    public CountTable initAt(int index, ByteBuffer byteBuffer) {
        initFrom(index, byteBuffer);
        return this;
    }

    public void initFrom(int index, ByteBuffer byteBuffer) {
        __reset(index, byteBuffer);
    }

    public static CountTable init(ByteBuffer byteBuffer, CountTable outputClass) {
        // Sets the caller's buffer to little-endian, the byte order of this format; the int at the
        // buffer's position is an offset from there, so position 0 holding 12 puts the table at
        // byte 12.
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return outputClass.initAt(byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position(), byteBuffer);
    }

    public int getCount() {
        int read = __offset(4);
        // __offset(4) gives 0 when slot 0 is absent, so a missing count reads as 0.
        return read != 0 ? bb.getInt(read + bb_pos) : 0;
    }
}
