/*
 * Declares a native method taking an IP, port and timeout, returning a string.
 */
package com.nortetec.base;

public class SWTcping {

    public static native String nativeTcping(String ip, int port, int timeout);
}
