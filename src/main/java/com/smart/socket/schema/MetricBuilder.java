/*
 * Writes a six-field metric table. createMetric adds the long timestamp first, then max, count,
 * step, min and base, and endTable returns the table's offset. Each int equal to its default of 0
 * is skipped unless the builder forces defaults, so readers see such slots as absent.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class MetricBuilder extends Table {
  public static int createMetric(
      FlatBufferBuilder builder, 
      int base,
      int min,
      int step,
      int count,
      int max,
      long timestamp) {
    builder.startTable(6);
    addTimestamp(builder, timestamp);
    addMax(builder, max);
    addCount(builder, count);
    addStep(builder, step);
    addMin(builder, min);
    addBase(builder, base);
    return endMetric(builder);
  }

  /**
   * Only max goes through addOffset, so it is stored as a reference relative to its write position
   * rather than as a plain int.
   */
  public static void addMax(FlatBufferBuilder builder, int max) { builder.addOffset(4, max, 0); }

  public static void addMin(FlatBufferBuilder builder, int min) { builder.addInt(1, min, 0); }

  public static void addBase(FlatBufferBuilder builder, int base) { builder.addInt(0, base, 0); }

  public static void addStep(FlatBufferBuilder builder, int step) { builder.addInt(2, step, 0); }

  public static void addCount(FlatBufferBuilder builder, int count) { builder.addInt(3, count, 0); }

  public static void addTimestamp(FlatBufferBuilder builder, long timestamp) { builder.addLong(5, timestamp, 0L); }

  public static int endMetric(FlatBufferBuilder builder) {
    return builder.endTable();
  }
}
