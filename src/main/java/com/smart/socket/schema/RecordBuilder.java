/*
 * Writes a three-field record table. createRecord adds the long timestamp in slot 2 first, then
 * flags in slot 1 and id in slot 0, and endTable returns the table's offset for finish or for
 * another table.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class RecordBuilder extends Table {
  public static int createRecord(FlatBufferBuilder builder, int id, int flags, long timestamp) {
    // Must run while no other table or vector is open in this builder.
    builder.startTable(3);
    addTimestamp(builder, timestamp);
    addFlags(builder, flags);
    addId(builder, id);
    return endRecord(builder);
  }

  public static void addFlags(FlatBufferBuilder builder, int flags) { builder.addOffset(1, flags, 0); }

  public static void addId(FlatBufferBuilder builder, int id) { builder.addOffset(0, id, 0); }

  public static void addTimestamp(FlatBufferBuilder builder, long timestamp) { builder.addLong(2, timestamp, 0L); }

  public static int endRecord(FlatBufferBuilder builder) {
    return builder.endTable();
  }
}
