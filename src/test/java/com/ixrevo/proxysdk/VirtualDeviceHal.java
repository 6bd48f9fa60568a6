package com.ixrevo.proxysdk;

/**
 * The ROM's side of the virtual devices, as the libsharedbufferclientjni stand-in
 * (stubs/native) plays it: a device starts or stops, and the frames it took can be read back.
 */
public final class VirtualDeviceHal {
    static {
        new SharedBufferClient(); // loads the library
    }

    private VirtualDeviceHal() {
    }

    /** type: SharedBufferClient.kVirCamera or kVirMicrophone; status 0 stops the device. */
    public static native void report(int type, int status, int val1, int val2, int val3);

    public static native int frames(int type);

    public static native byte[] lastFrame(int type);
}
