/*
 * Plain holder returned by nativeGetVirDeviceInfo: three ints and a status byte.
 */
package com.ixrevo.proxysdk;

public class VirDeviceInfo {
    public int val1;
    public int val2;
    public int val3;
    public byte status;
}
