/*
 * Contract for feeding video frames to a virtual camera and receiving its stream events through a
 * CameraCallback. DeviceProxyContext.CameraProxyManagerImpl implements it over one
 * SharedBufferClient handle, and exposes status and device-info queries alongside it.
 */
package com.ixrevo.proxysdk;

import java.nio.ByteBuffer;

public interface CameraProxyManager extends ProxyInterface {
    /**
     * 注册回调
     */
    public boolean registerCallback(CameraCallback callback);

    /**
     * 反注册回调
     */
    public boolean unregisterCallback(CameraCallback callback);

    /**
     * 向共享内存中放视频帧
     */
    public boolean putVideoFrame(ByteBuffer data, VideoFrameConfig config);

    /**
     * Array form: size says how many leading bytes of data form the frame. The shown
     * implementation passes size on unchecked and returns false when no live camera handle exists.
     */
    public boolean putVideoFrame(byte[] data, int size, VideoFrameConfig config);

    /**
     * 获取虚拟摄像头状态
     */
    public byte getCameraStatus();

    /**
     * 获取虚拟摄像头详细信息
     */
    public VirDeviceInfo getVirDeviceInfo();

    /**
     * 注册回调函数接口
     */
    public interface CameraCallback {

        /**
         * 回调开始
         */
        public void onStart(int streamId, int width, int height, int format);

        /**
         * 回调停止
         */
        public void onStop(int streamId);

        /**
         * 回调暂停
         */
        public void onPause(int streamId);

        /**
         * 回调继续
         */
        public void onResume(int streamId);

        /**
         * 回调请求，请求参数，或者请求关键帧等等
         */
        public void onRequest(int type, int param1, int param2, int param3, int param4);
    }
}
