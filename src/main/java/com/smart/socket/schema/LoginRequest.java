/*
 * Reads a login-request table: an int in slot 0 and strings in slots 1 and 2, each giving 0 or
 * null when absent. getCode returns version, getData returns body from slot 1, and getMessage
 * returns title from slot 2.
 */
package com.smart.socket.schema;

import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class LoginRequest extends Table {
  public static LoginRequest getRootAs(ByteBuffer _bb) { return getRootAs(_bb, new LoginRequest()); }
  public static LoginRequest getRootAs(ByteBuffer _bb, LoginRequest obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.with(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public LoginRequest with(int _i, ByteBuffer _bb) { init(_i, _bb); return this; }
  public void init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }

  public int version() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }
  public String title() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public String body() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }

  public int getCode() { return version(); }
  public String getData() { return body(); }
  public String getMessage() { return title(); }
}
