/*
 * Reads one int from slot 0 of a model table in a little-endian FlatBuffers buffer. id returns 0
 * when the slot is absent, and getState returns the same value.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ModelTable extends Table {
  public static ModelTable getRootAs(ByteBuffer _bb) { return getRootAs(_bb, new ModelTable()); }
  public static ModelTable getRootAs(ByteBuffer _bb, ModelTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.with(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public ModelTable with(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }
  public void init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }

  public int id() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  public int getState() { return id(); }
}
