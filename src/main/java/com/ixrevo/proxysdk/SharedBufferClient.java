package com.ixrevo.proxysdk;

import java.nio.ByteBuffer;

/**
 * <p> 共享内存通道通讯类 </p>
 */
public class SharedBufferClient {

    /**
     * 虚拟摄像头标识
     */
    public static final int kVirCamera = 1;
    /**
     * 虚拟麦克风标识
     */
    public static final int kVirMicrophone = 2;
    /**
     * 虚拟闪光灯标识
     */
    public static final int kVirFlashLight = 3;


    /**
     * Native code calls this interface. The camera and microphone wrappers in DeviceProxyContext
     * implement it and fan the five ints out to user callbacks.
     */
    public interface IxreVoCallback {
        /**
         * 回调事件通知
         *
         * @param index     回调索引，
         * @param type      回调类型
         * @param param1    参数1
         * @param param2    参数2
         * @param extparam1 扩展参数
         */
        public void onNotifyCallback(int index, int type, int param1, int param2, int extparam1);
    }

    /**
     * 创建一个共享内存通道
     *
     * @param videoDeviceType {@link #kVirCamera}-虚拟摄像头，{@link #kVirMicrophone}-虚拟麦克风，{@link #kVirFlashLight}-虚拟闪光灯
     * @return 共享内存句柄
     */
    public native long nativeCreateSharedBuffer(int videoDeviceType);


    /**
     * 释放共享会话
     *
     * @param handle 创建时返回的句柄指针
     */
    public native int nativeReleaseSharedBuffer(long handle);


    /**
     * 注册业务消息回调
     */
    public native int nativeRegisterCallback(long handle, IxreVoCallback callback);

    /**
     * 反注册函数回调
     */
    public native int nativeUnregisterCallback(long handle, IxreVoCallback callback);

    /**
     * 获取虚拟设备状态
     */
    public native byte nativeGetVirDeviceStatus(long handle);


    /**
     * 获取虚拟设备信息
     */
    public native VirDeviceInfo nativeGetVirDeviceInfo(long handle);

    /**
     * 向共享内容放数据
     */
    public native int nativePushVideoFrame(long handle, byte[] data, long size, VideoFrameConfig config);

    /**
     * size is the byte count starting at the buffer position. Callers pass limit minus position
     * after flipping.
     */
    public native int nativePushVideoFrameEx(long handle, ByteBuffer data, int size, VideoFrameConfig config);

    /**
     * 向共享内容放数据
     */
    public native int nativePushAudioFrame(long handle, byte[] data, long size, AudioFrameConfig config);

    /**
     * Same size rule as the video variant, counted from the buffer position after flip.
     */
    public native int nativePushAudioFrameEx(long handle, ByteBuffer data, int size, AudioFrameConfig config);


    static {
        // Runs on first use of this class, before any native method. If the library is missing,
        // class initialization fails.
        System.loadLibrary("sharedbufferclientjni");
    }
}
