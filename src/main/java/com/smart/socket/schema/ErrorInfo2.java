/*
 * Reads an error table from a FlatBuffers buffer: an int code in slot 0 and strings in slots 1 and
 * 2. Each field reads as 0 or null when the vtable has no entry for it.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ErrorInfo2 extends Table {
  public static ErrorInfo2 getRootAs(ByteBuffer _bb) { return getRootAs(_bb, new ErrorInfo2()); }
  public static ErrorInfo2 getRootAs(ByteBuffer _bb, ErrorInfo2 obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.with(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public ErrorInfo2 with(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }
  public void init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }

  /**
   * __offset returns 0 when the field is missing from this table's vtable, so a table written
   * without a code reads as 0.
   */
  public int code() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String message() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public String detail() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }

  public int getCode() { return code(); }
  public String getMessage() { return message(); }
  /**
   * Returns the slot-2 string, the same value as detail.
   */
  public String getSdp() { return detail(); }
}
