/*
 * Reads four fields from a stats table in a little-endian FlatBuffers buffer: ints in slots 0 and
 * 1 and 16-bit values in slots 2 and 3, each 0 when absent. getType, getState, getWidth and
 * getHeight return maximum, total, minimum and samples.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StatsTable extends Table {
  public static StatsTable getRootAs(ByteBuffer _bb) { return getRootAs(_bb, new StatsTable()); }
  public static StatsTable getRootAs(ByteBuffer _bb, StatsTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.with(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public StatsTable with(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }
  public void init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }

  public int maximum() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int total() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  // unsigned 16-bit fields
  public int minimum() { int o = __offset(8); return o != 0 ? (int)bb.getShort(o + bb_pos) & 0xFFFF : 0; }
  /**
   * Masking with 0xFFFF keeps the stored bits without sign extension, so a stored short of -1
   * reads as 65535.
   */
  public int samples() { int o = __offset(10); return o != 0 ? (int)bb.getShort(o + bb_pos) & 0xFFFF : 0; }

  public int getType() { return maximum(); }
  public int getState() { return total(); }
  public int getWidth() { return minimum(); }
  public int getHeight() { return samples(); }
}
