/*
 * Reads one string from slot 0 of a sensor table. getRootAs finds the root from the offset at the
 * buffer position, name returns null when the slot is absent, and getSensorList returns that same
 * string.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class SensorTable extends Table {
  public static SensorTable getRootAs(ByteBuffer _bb) { return getRootAs(_bb, new SensorTable()); }
  public static SensorTable getRootAs(ByteBuffer _bb, SensorTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.with(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public SensorTable with(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }
  public void init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }

  public String name() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }

  public String getSensorList() { return name(); }
}
