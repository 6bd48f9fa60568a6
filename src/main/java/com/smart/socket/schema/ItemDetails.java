/*
 * Reads four int fields from an item-details table in a little-endian FlatBuffers buffer,
 * returning 0 for any field the vtable leaves out. A vtable offset maps to slot (offset − 4) / 2,
 * so count reads slot 0 and level, price and weight read slots 7, 8 and 9.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ItemDetails extends Table {
  public static ItemDetails getRootAs(ByteBuffer _bb) { return getRootAs(_bb, new ItemDetails()); }
  public static ItemDetails getRootAs(ByteBuffer _bb, ItemDetails obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.with(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public ItemDetails with(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }
  public void init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }

  public int level() { int o = __offset(18); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int weight() { int o = __offset(22); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int price() { int o = __offset(20); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int count() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  /**
   * getAudioCode, getSampleRate and getChannel return count, level and price unchanged.
   */
  public int getAudioCode() { return count(); }
  public int getSampleRate() { return level(); }
  public int getChannel() { return price(); }
}
