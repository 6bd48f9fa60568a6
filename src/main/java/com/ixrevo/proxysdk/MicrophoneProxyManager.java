/*
 * Contract for feeding audio frames to a virtual microphone and receiving its stream events
 * through a MicrophoneCallback, implemented by DeviceProxyContext.MicrophoneProxyManagerImpl over
 * one SharedBufferClient handle, with status and device-info queries.
 */
package com.ixrevo.proxysdk;

import java.nio.ByteBuffer;

public interface MicrophoneProxyManager extends ProxyInterface {
    /**
     * 注册回调
     */
    public boolean registerCallback(MicrophoneCallback callback);

    /**
     * 反注册回调
     */
    public boolean unregisterCallback(MicrophoneCallback callback);

    /**
     * 向共享内存中放音频帧
     */
    public boolean putAudioFrame(ByteBuffer data, AudioFrameConfig config);

    /**
     * Array form: size says how many leading bytes of data form the frame; the implementation
     * returns false without a live microphone handle.
     */
    public boolean putAudioFrame(byte[] data, int size, AudioFrameConfig config);

    /**
     * 获取虚拟麦克风状态
     */
    public byte getAudioStatus();

    /**
     * 获取虚拟麦克风详细信息
     */
    public VirDeviceInfo getVirDeviceInfo();


    /**
     * 注册回调函数接口
     */
    public interface MicrophoneCallback {

        /**
         * 回调开始
         */
        public void onStart(int streamId, int arg1, int arg2, int arg3);

        /**
         * 回调停止
         */
        public void onStop(int streamId);

        /**
         * 回调继续
         */
        public void onResume(int streamId);

        /**
         * 回调暂停
         */
        public void onPause(int streamId);

        /**
         * 回调请求，请求参数，或者请求关键帧等等
         */
        public void onRequest(int index);
    }
}
