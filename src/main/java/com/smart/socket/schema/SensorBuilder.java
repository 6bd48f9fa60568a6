/*
 * Writes an eight-field sensor table. createSensor adds the long timestamp in slot 7 first, then
 * slots 6 down to 0, and endTable returns the table's offset. Parameters follow slot order, from
 * id in slot 0 to weight in slot 6.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class SensorBuilder extends Table {
  public static int createSensor(
      FlatBufferBuilder builder, 
      int id,
      int value,
      int unit,
      int priority,
      int pressure,
      int offset,
      int weight,
      long timestamp) {
    builder.startTable(8);
    addTimestamp(builder, timestamp);
    addWeight(builder, weight);
    addOffset(builder, offset);
    addPressure(builder, pressure);
    addPriority(builder, priority);
    addUnit(builder, unit);
    addValue(builder, value);
    addId(builder, id);
    return endSensor(builder);
  }

  public static void addValue(FlatBufferBuilder builder, int value) { builder.addOffset(1, value, 0); }

  public static void addPressure(FlatBufferBuilder builder, int pressure) { builder.addInt(4, pressure, 0); }

  /**
   * The default here is 1, so a priority of 1 is left out of the buffer while 0 is written. A
   * reader must supply 1 for a missing slot to get that value back.
   */
  public static void addPriority(FlatBufferBuilder builder, int priority) { builder.addInt(3, priority, 1); }

  public static void addUnit(FlatBufferBuilder builder, int unit) { builder.addOffset(2, unit, 0); }

  public static void addId(FlatBufferBuilder builder, int id) { builder.addOffset(0, id, 0); }

  public static void addWeight(FlatBufferBuilder builder, int weight) { builder.addInt(6, weight, 0); }

  public static void addOffset(FlatBufferBuilder builder, int offset) { builder.addOffset(5, offset, 0); }

  public static void addTimestamp(FlatBufferBuilder builder, long timestamp) { builder.addLong(7, timestamp, 0L); }

  public static int endSensor(FlatBufferBuilder builder) {
    return builder.endTable();
  }
}
