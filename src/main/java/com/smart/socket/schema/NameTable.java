/*
 * Reads one string from slot 0 of a name table. name follows the stored offset to the string and
 * decodes it as UTF-8, returning null if the vtable has no entry, and getContent returns the same
 * string.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class NameTable extends Table {
  public static NameTable getRootAs(ByteBuffer _bb) { return getRootAs(_bb, new NameTable()); }
  public static NameTable getRootAs(ByteBuffer _bb, NameTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.with(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public NameTable with(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }
  public void init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }

  public String name() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }

  public String getContent() { return name(); }
}
