/*
 * Reads an ack message from a FlatBuffers buffer: an int in vtable slot 0 and a string in slot 1.
 * getType and getContent return the same values as seq and status.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AckInfo extends Table {
  public static AckInfo getRootAs(ByteBuffer _bb) { return getRootAs(_bb, new AckInfo()); }
  /**
   * Switches the caller's buffer to little-endian order. It then reads the root offset stored at
   * the current position and adds that position to reach the table.
   */
  public static AckInfo getRootAs(ByteBuffer _bb, AckInfo obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.with(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public AckInfo with(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }
  public void init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }

  public int seq() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String status() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }

  public int getType() { return seq(); }
  public String getContent() { return status(); }
}
