/*
 * Holds both sides of an item table. createItem writes six fields into a FlatBufferBuilder, adding
 * the long timestamp first, while getRootAs and the accessors read a table from a little-endian
 * buffer. The accessors map vtable offsets 4, 6, 8 and 10 to slots 0 to 3, reading slots 0 and 1
 * as strings and slots 2 and 3 as ints. getMid, getMlineIndex and getCandidate return label, count
 * and tag.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ItemBuilder extends Table {
  public static int createItem(
      FlatBufferBuilder builder, 
      int weight,
      int rarity,
      int damage,
      int armor,
      int durability,
      long timestamp) {
    // Any object whose offset goes into this table must be built before startTable, because the
    // builder cannot start another object while a table is open.
    builder.startTable(6);
    addTimestamp(builder, timestamp);
    addDurability(builder, durability);
    addArmor(builder, armor);
    addDamage(builder, damage);
    addRarity(builder, rarity);
    addWeight(builder, weight);
    return endItem(builder);
  }

  /**
   * addOffset turns its argument into a reference relative to the write position. Durability,
   * rarity and weight are therefore taken as offsets of objects already in this builder, and an
   * argument of 0 leaves the slot out.
   */
  public static void addDurability(FlatBufferBuilder builder, int durability) { builder.addOffset(4, durability, 0); }

  public static void addArmor(FlatBufferBuilder builder, int armor) { builder.addInt(3, armor, 0); }

  public static void addDamage(FlatBufferBuilder builder, int damage) { builder.addInt(2, damage, 0); }

  public static void addRarity(FlatBufferBuilder builder, int rarity) { builder.addOffset(1, rarity, 0); }

  public static void addWeight(FlatBufferBuilder builder, int weight) { builder.addOffset(0, weight, 0); }

  public static void addTimestamp(FlatBufferBuilder builder, long timestamp) { builder.addLong(5, timestamp, 0L); }

  public static int endItem(FlatBufferBuilder builder) {
    return builder.endTable();
  }

  public ItemBuilder with(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }

  public static ItemBuilder getRootAs(ByteBuffer _bb) { return getRootAs(_bb, new ItemBuilder()); }
  public static ItemBuilder getRootAs(ByteBuffer _bb, ItemBuilder obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.with(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }

  public String tag() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public String label() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  /**
   * Vtable offset 10 is slot 3, since the offset is 4 + 2 × 3. A missing slot gives 0.
   */
  public int level() { int o = __offset(10); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public int count() { int o = __offset(8); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  public String getMid() { return label(); }
  public int getMlineIndex() { return count(); }
  public String getCandidate() { return tag(); }
}
