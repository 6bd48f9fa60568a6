/*
 * Gives a typed view onto the root table of a FlatBuffers buffer but reads no fields. getRootAs
 * sets little-endian order, adds the root offset found at the buffer position to that position,
 * and resets the inherited view there.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AckTable extends Table {
  public static AckTable getRootAs(ByteBuffer _bb) { return getRootAs(_bb, new AckTable()); }
  public static AckTable getRootAs(ByteBuffer _bb, AckTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.with(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public AckTable with(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }
  public void init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
}
