/*
 * Reads one int, priority, from slot 0 of a little-endian FlatBuffers table. getRootAs locates the
 * root through the offset at the buffer position, and a missing slot reads as 0.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PriorityTable extends Table {
  public static PriorityTable getRootAs(ByteBuffer _bb) { return getRootAs(_bb, new PriorityTable()); }
  public static PriorityTable getRootAs(ByteBuffer _bb, PriorityTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.with(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public PriorityTable with(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }
  public void init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }

  public int priority() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
}
