/*
 * Holds one process-wide pair of native shared-buffer handles, one for the virtual camera and one
 * for the virtual microphone, and exposes each through a proxy manager. Manager methods call
 * SharedBufferClient with the handle read from the outer instance at call time. Native
 * notifications reach callers through CameraCallbackImpl and MicrophoneCallbackImpl, which turn
 * raw parameters into onStart, onStop or onRequest. destroy releases both handles and clears the
 * singleton; managers handed out earlier then report failure.
 */
package com.ixrevo.proxysdk;

import android.content.Context;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * <p> 虚拟设备SDK访问代理上下文 </p>
 */
public class DeviceProxyContext {

    private static final String TAG = "DeviceProxyContext";

    /**
     * Compared against the device_type of native notifications; the codes used to create the
     * buffers come from SharedBufferClient.
     */
    private static final int kVirCamera = 0;
    private static final int kVirAudioIn = 1;
    private static final int kVirAudioOut = 2;

    private CameraProxyManager mCameraProxyManager = null;
    private MicrophoneProxyManager mMicrophoneProxyManager = null;
    private SharedBufferClient mSharedBufferClient = null;

    /**
     * -1 means no handle; every check treats only values above 0 as live, so a 0 or negative
     * result from nativeCreateSharedBuffer makes that manager return false, -1 or null.
     */
    private long mCameraHandle = -1;
    private long mMicroPhoneHandle = -1;

    /**
     * Reachable only through getInstance. The managers keep no copy of the handles and read the
     * outer fields on each call.
     */
    private DeviceProxyContext() {
        mSharedBufferClient = new SharedBufferClient();
        //!< 初始化摄像头共享内存
        mCameraHandle = mSharedBufferClient.nativeCreateSharedBuffer(SharedBufferClient.kVirCamera);
        //!< 初始化麦克风客户端
        mMicroPhoneHandle = mSharedBufferClient.nativeCreateSharedBuffer(SharedBufferClient.kVirMicrophone);

        mCameraProxyManager = new CameraProxyManagerImpl();
        mMicrophoneProxyManager = new MicrophoneProxyManagerImpl();
    }

    /**
     * 资源回收函数
     *
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        // Frees any handle still held on collection; release resets handles to -1, so after
        // destroy these checks skip them and nothing is freed twice.
        super.finalize();
        Log.i(TAG, "finalize DeviceProxyContext, mCameraHandle=" + mCameraHandle + ", mMicroPhoneHandle=" + mMicroPhoneHandle);
        if (mCameraHandle > 0) {
            mSharedBufferClient.nativeReleaseSharedBuffer(mCameraHandle);
            mCameraHandle = -1;
        }
        if (mMicroPhoneHandle > 0) {
            mSharedBufferClient.nativeReleaseSharedBuffer(mMicroPhoneHandle);
            mMicroPhoneHandle = -1;
        }
    }


    private static volatile DeviceProxyContext mDeviceProxyContext = null;

    /**
     * 获取一个单例的虚拟设备上下文，可以保证进程内单例
     */
    public static DeviceProxyContext getInstance(Context context) {
        // Double-checked locking on a volatile field: the second check inside the lock stops two
        // racing threads from both creating native buffers. The context argument is not used.
        if (mDeviceProxyContext == null) {
            synchronized (DeviceProxyContext.class) {
                if (mDeviceProxyContext == null)
                    mDeviceProxyContext = new DeviceProxyContext();
            }
        }
        return mDeviceProxyContext;
    }

    /**
     * 私有释放接口
     */
    private void release() {
        if (mCameraHandle > 0) {
            mSharedBufferClient.nativeReleaseSharedBuffer(mCameraHandle);
            mCameraHandle = -1;
        }
        if (mMicroPhoneHandle > 0) {
            mSharedBufferClient.nativeReleaseSharedBuffer(mMicroPhoneHandle);
            mMicroPhoneHandle = -1;
        }
    }

    /**
     * Releases both handles under the class lock and clears the singleton, so the next getInstance
     * creates fresh buffers. Managers obtained earlier still refer to the old instance, whose
     * handles are now -1.
     */
    public static void destroy() {
        if (mDeviceProxyContext != null) {
            synchronized (DeviceProxyContext.class) {
                if (mDeviceProxyContext != null) {
                    mDeviceProxyContext.release();
                    mDeviceProxyContext = null;
                }
            }
        }
    }

    /**
     * 获取一个相机服务代理
     */
    public CameraProxyManager getCameraProxyManager() {
        return mCameraProxyManager;
    }

    /**
     * 获取一个麦克风服务代理
     */
    public MicrophoneProxyManager getMicrophoneProxyManager() {
        return mMicrophoneProxyManager;
    }

    public class CameraProxyManagerImpl implements CameraProxyManager {

        /**
         * Only the wrapper from the latest registerCallback is kept; registering again replaces
         * it.
         */
        private SharedBufferClient.IxreVoCallback mCamerCallback = null;

        @Override
        protected void finalize() {
            if (null != mCamerCallback && mCameraHandle > 0) {
                mSharedBufferClient.nativeUnregisterCallback(mCameraHandle, mCamerCallback);
            }
        }

        @Override
        public boolean registerCallback(CameraProxyManager.CameraCallback callback) {
            if (null == mSharedBufferClient) {
                Log.e(TAG, "error, mSharedBufferClient: " + mSharedBufferClient + ", mCameraHandle: " + mCameraHandle);
                return false;
            }
            mCamerCallback = new CameraCallbackImpl(callback);
            Log.d(TAG, "cam registerCallback: " + mCamerCallback.toString());
            // Success means the native call returned 0, the rule every int-returning native call
            // follows here.
            return mSharedBufferClient.nativeRegisterCallback(mCameraHandle, mCamerCallback) == 0;
        }

        @Override
        public boolean unregisterCallback(CameraProxyManager.CameraCallback callback) {
            if (null == mSharedBufferClient || mCameraHandle <= 0) {
                return false;
            }
            // Unregisters the stored wrapper, not the argument, and clears the field even if the
            // native call fails.
            boolean result = mSharedBufferClient.nativeUnregisterCallback(mCameraHandle, mCamerCallback) == 0;
            mCamerCallback = null;
            return result;
        }

        /**
         * data must be in write mode: flip makes the bytes written the readable range. Example:
         * 1024 bytes put into a 4096-byte buffer give position 1024; flip sets limit 1024 and
         * position 0, so size 1024. The buffer stays flipped afterwards.
         */
        @Override
        public boolean putVideoFrame(ByteBuffer data, VideoFrameConfig config) {
            if (null == mSharedBufferClient || mCameraHandle <= 0) {
                return false;
            }
            //!< lim = pos, pos = 0
            data.flip();
            //!< lim - pos
            return mSharedBufferClient.nativePushVideoFrameEx(mCameraHandle, data, data.limit() - data.position(), config) == 0;
        }

        @Override
        public boolean putVideoFrame(byte[] data, int size, VideoFrameConfig config) {
            if (null == mSharedBufferClient || mCameraHandle <= 0) {
                return false;
            }
            // size goes to native as the frame length with no check against data.length.
            return mSharedBufferClient.nativePushVideoFrame(mCameraHandle, data, size, config) == 0;
        }

        @Override
        public byte getCameraStatus() {
            if (null == mSharedBufferClient || mCameraHandle <= 0) {
                return -1;
            }
            return mSharedBufferClient.nativeGetVirDeviceStatus(mCameraHandle);
        }

        @Override
        public VirDeviceInfo getVirDeviceInfo() {
            if (null == mSharedBufferClient || mCameraHandle <= 0) {
                return null;
            }
            return mSharedBufferClient.nativeGetVirDeviceInfo(mCameraHandle);
        }
    }

    /**
     * Same pattern as the camera manager, using mMicroPhoneHandle and the audio push calls.
     */
    public class MicrophoneProxyManagerImpl implements MicrophoneProxyManager {

        private SharedBufferClient.IxreVoCallback mMicroPhoneCallback = null;

        @Override
        protected void finalize() {
            if (null != mMicroPhoneCallback && mMicroPhoneHandle > 0) {
                mSharedBufferClient.nativeUnregisterCallback(mMicroPhoneHandle, mMicroPhoneCallback);
            }
        }

        @Override
        public boolean registerCallback(MicrophoneProxyManager.MicrophoneCallback callback) {
            if (null == mSharedBufferClient) {
                Log.e(TAG, "error, mSharedBufferClient: " + mSharedBufferClient + ", mMicroPhoneHandle: " + mMicroPhoneHandle);
                return false;
            }
            mMicroPhoneCallback = new MicrophoneCallbackImpl(callback);
            Log.d(TAG, "mic registerCallback: " + mMicroPhoneCallback.toString());
            return mSharedBufferClient.nativeRegisterCallback(mMicroPhoneHandle, mMicroPhoneCallback) == 0;
        }

        @Override
        public boolean unregisterCallback(MicrophoneProxyManager.MicrophoneCallback callback) {
            if (null == mSharedBufferClient || mMicroPhoneHandle <= 0) {
                return false;
            }
            // Like the camera path, acts on the stored wrapper whatever callback is passed.
            boolean result = mSharedBufferClient.nativeUnregisterCallback(mMicroPhoneHandle, mMicroPhoneCallback) == 0;
            mMicroPhoneCallback = null;
            return result;
        }

        @Override
        public boolean putAudioFrame(ByteBuffer data, AudioFrameConfig config) {
            if (null == mSharedBufferClient || mMicroPhoneHandle <= 0) {
                return false;
            }
            // Same flip precondition and size calculation as putVideoFrame(ByteBuffer, ...).
            data.flip();
            return mSharedBufferClient.nativePushAudioFrameEx(mMicroPhoneHandle, data, data.limit() - data.position(), config) == 0;
        }

        @Override
        public boolean putAudioFrame(byte[] data, int size, AudioFrameConfig config) {
            if (null == mSharedBufferClient || mMicroPhoneHandle <= 0) {
                return false;
            }
            return mSharedBufferClient.nativePushAudioFrame(mMicroPhoneHandle, data, size, config) == 0;
        }

        @Override
        public byte getAudioStatus() {
            if (null == mSharedBufferClient || mMicroPhoneHandle <= 0) {
                return -1;
            }
            return mSharedBufferClient.nativeGetVirDeviceStatus(mMicroPhoneHandle);
        }

        @Override
        public VirDeviceInfo getVirDeviceInfo() {
            if (null == mSharedBufferClient || mMicroPhoneHandle <= 0) {
                return null;
            }
            return mSharedBufferClient.nativeGetVirDeviceInfo(mMicroPhoneHandle);
        }
    }

    public class CameraCallbackImpl implements SharedBufferClient.IxreVoCallback {

        private CameraProxyManager.CameraCallback mCallback;

        CameraCallbackImpl(CameraProxyManager.CameraCallback callback) {
            this.mCallback = callback;
        }

        @Override
        public void onNotifyCallback(int device_type, int streamid, int ext_param1, int ext_param2, int ext_param3) {
            if (mCallback == null) {
                return;
            }
            // Example: (0, 3, 1280, 720, 17) calls onStart(3, 1280, 720, 17); device_type 0 with
            // streamid 0 or below calls onStop; device_type 2 calls onRequest(2, streamid, p1, p2,
            // p3), shifting streamid into the first param.
            if (device_type == kVirCamera) {
                if (streamid > 0) {
                    mCallback.onStart(streamid, ext_param1, ext_param2, ext_param3);
                } else {
                    mCallback.onStop(streamid);
                }
            } else{
                mCallback.onRequest(device_type, streamid, ext_param1, ext_param2, ext_param3);
            }
        }
    }

    public class MicrophoneCallbackImpl implements SharedBufferClient.IxreVoCallback {

        private MicrophoneProxyManager.MicrophoneCallback mCallback;

        MicrophoneCallbackImpl(MicrophoneProxyManager.MicrophoneCallback callback) {
            this.mCallback = callback;
        }

        @Override
        public void onNotifyCallback(int device_type, int streamid, int ext_param1, int ext_param2, int ext_param3) {
            if (mCallback == null) {
                return;
            }
            // device_type is ignored: streamid above 0 gives onStart(streamid, p1, p2, p3),
            // otherwise onStop.
            if (streamid > 0) {
                mCallback.onStart(streamid, ext_param1, ext_param2, ext_param3);
            } else {
                mCallback.onStop(streamid);
            }
        }
    }
}
