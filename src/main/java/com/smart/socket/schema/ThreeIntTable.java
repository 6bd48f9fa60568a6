/*
 * Reads three ints from a root table; getRootAs binds the reader, and each getter looks its slot
 * up through the vtable, returning 0 when the slot is absent. getType, getState and getSampleRate
 * are aliases for slots 0, 1 and 2.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ThreeIntTable extends Table {
    public static ThreeIntTable getRootAs(ByteBuffer byteBuffer) {
        return init(byteBuffer, new ThreeIntTable());
    }

    public ThreeIntTable initAt(int index, ByteBuffer byteBuffer) {
        initFrom(index, byteBuffer);
        return this;
    }

    public void initFrom(int index, ByteBuffer byteBuffer) {
        __reset(index, byteBuffer);
    }

    public static ThreeIntTable init(ByteBuffer byteBuffer, ThreeIntTable outputClass) {
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        return outputClass.initAt(byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position(), byteBuffer);
    }

    public int getFirstInt() {
        // Entry 6 is slot 1, so the first int comes from the second slot, and getState returns it.
        int read = __offset(6);
        return read != 0 ? bb.getInt(read + bb_pos) : 0;
    }

    public int getSecondInt() {
        // Entry 4 is slot 0, the one getType returns.
        int read = __offset(4);
        return read != 0 ? bb.getInt(read + bb_pos) : 0;
    }

    public int getThirdInt() {
        int read = __offset(8);
        return read != 0 ? bb.getInt(read + bb_pos) : 0;
    }

    public int getType() { return getSecondInt(); }
    public int getState() { return getFirstInt(); }
    public int getSampleRate() { return getThirdInt(); }
}
