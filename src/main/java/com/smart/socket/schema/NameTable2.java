/*
 * Reads a string from slot 1 of a root table; getRootAs resolves the root offset at the buffer's
 * position and binds this reader there through initAt.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class NameTable2 extends Table {
    public static NameTable2 getRootAs(ByteBuffer byteBuffer) {
        return init(byteBuffer, new NameTable2());
    }

    public NameTable2 initAt(int index, ByteBuffer byteBuffer) {
        initFrom(index, byteBuffer);
        return this;
    }

    public void initFrom(int index, ByteBuffer byteBuffer) {
        __reset(index, byteBuffer);
    }

    public static NameTable2 init(ByteBuffer byteBuffer, NameTable2 outputClass) {
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return outputClass.initAt(byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position(), byteBuffer);
    }

    public String getName() {
        // Vtable entry 6 is slot 1; if that slot is empty the name is null.
        int read = __offset(6);
        return read != 0 ? __string(read + bb_pos) : null;
    }
}
