/*
 * Declares a single native method that maps a byte array to a string.
 */
package com.nortetec.base;

public class SWEncrypt {

    public static native String nativeStatisticsEncrypt(byte[] data);
}
