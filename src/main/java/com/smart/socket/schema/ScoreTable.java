/*
 * Reads two ints from a score table in a little-endian FlatBuffers buffer: size from slot 0 and
 * count from slot 1, each 0 when absent. getType returns size and getState returns count.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ScoreTable extends Table {
  public static ScoreTable getRootAs(ByteBuffer _bb) { return getRootAs(_bb, new ScoreTable()); }
  public static ScoreTable getRootAs(ByteBuffer _bb, ScoreTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.with(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public ScoreTable with(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }
  public void init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }

  public int size() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int count() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  public int getType() { return size(); }
  public int getState() { return count(); }
}
