/*
 * Builds a four-field flag table. createFlag adds the long timestamp first, then level and the two
 * booleans, and endTable returns the table's offset for finish or for use in another table.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class FlagBuilder extends Table {
  public static int createFlag(FlatBufferBuilder builder, boolean enabled, boolean visible, int level, long timestamp) {
    builder.startTable(4);
    addTimestamp(builder, timestamp);
    addLevel(builder, level);
    addVisible(builder, visible);
    addEnabled(builder, enabled);
    return endFlag(builder);
  }

  /**
   * The default here is true, so the builder writes visible only when it is false, unless defaults
   * are forced. An absent entry therefore stands for true.
   */
  public static void addVisible(FlatBufferBuilder builder, boolean visible) { builder.addBoolean(1, visible, true); }

  public static void addEnabled(FlatBufferBuilder builder, boolean enabled) { builder.addBoolean(0, enabled, true); }

  public static void addLevel(FlatBufferBuilder builder, int level) { builder.addOffset(2, level, 0); }

  public static void addTimestamp(FlatBufferBuilder builder, long timestamp) { builder.addLong(3, timestamp, 0L); }

  public static int endFlag(FlatBufferBuilder builder) {
    return builder.endTable();
  }
}
