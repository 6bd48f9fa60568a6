/*
 * Writes a twelve-field profile table into a FlatBufferBuilder. createProfile opens twelve slots,
 * adds the long timestamp in slot 11 first, then adds the ints from slot 10 down to slot 0.
 * endTable returns the finished table's offset. Parameter order matches slot numbers, so hp is
 * slot 0 and exp is slot 10.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class ProfileBuilder extends Table {
  public static int createProfile(
      FlatBufferBuilder builder, 
      int hp,
      int rank,
      int credits,
      int atk,
      int gold,
      int def,
      int mana,
      int rankLevel,
      int score,
      int bonus,
      int exp,
      long timestamp) {
    // The count here must cover slot 11, the highest slot added below.
    builder.startTable(12);
    addTimestamp(builder, timestamp);
    addExp(builder, exp);
    addBonus(builder, bonus);
    addScore(builder, score);
    addRankLevel(builder, rankLevel);
    addMana(builder, mana);
    addDef(builder, def);
    addGold(builder, gold);
    addAtk(builder, atk);
    addCredits(builder, credits);
    addRank(builder, rank);
    addHp(builder, hp);
    return endProfile(builder);
  }

  /**
   * score, bonus and exp go through addOffset, so each is stored as a reference relative to its
   * write position. The other fields are plain ints, left out when 0 unless defaults are forced.
   */
  public static void addScore(FlatBufferBuilder builder, int score) { builder.addOffset(8, score, 0); }

  public static void addRank(FlatBufferBuilder builder, int rank) { builder.addInt(1, rank, 0); }

  public static void addRankLevel(FlatBufferBuilder builder, int rankLevel) { builder.addInt(7, rankLevel, 0); }

  public static void addBonus(FlatBufferBuilder builder, int bonus) { builder.addOffset(9, bonus, 0); }

  public static void addCredits(FlatBufferBuilder builder, int credits) { builder.addInt(2, credits, 0); }

  public static void addGold(FlatBufferBuilder builder, int gold) { builder.addInt(4, gold, 0); }

  public static void addMana(FlatBufferBuilder builder, int mana) { builder.addInt(6, mana, 0); }

  public static void addExp(FlatBufferBuilder builder, int exp) { builder.addOffset(10, exp, 0); }

  public static void addHp(FlatBufferBuilder builder, int hp) { builder.addInt(0, hp, 0); }

  public static void addAtk(FlatBufferBuilder builder, int atk) { builder.addInt(3, atk, 0); }

  public static void addDef(FlatBufferBuilder builder, int def) { builder.addInt(5, def, 0); }

  public static void addTimestamp(FlatBufferBuilder builder, long timestamp) { builder.addLong(11, timestamp, 0L); }

  public static int endProfile(FlatBufferBuilder builder) {
    return builder.endTable();
  }
}
