/*
 * Reads five int fields from a status table, each 0 when its vtable entry is missing. The
 * accessors are declared out of slot order: state is slot 0, code slot 1, size slot 2, retries
 * slot 3 and latency slot 4, with vtable offset 4 + 2 × slot. getRotation, getFps, getBitrate,
 * getWidth and getHeight return state, code, size, retries and latency unchanged.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StatusTable extends Table {
  public static StatusTable getRootAs(ByteBuffer _bb) { return getRootAs(_bb, new StatusTable()); }
  public static StatusTable getRootAs(ByteBuffer _bb, StatusTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.with(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public StatusTable with(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }
  public void init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }

  public int code() { int o = __offset(6); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int size() { int o = __offset(8); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int state() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int latency() { int o = __offset(12); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int retries() { int o = __offset(10); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  public int getRotation() { return state(); }
  public int getFps() { return code(); }
  public int getBitrate() { return size(); }
  public int getWidth() { return retries(); }
  public int getHeight() { return latency(); }
}
