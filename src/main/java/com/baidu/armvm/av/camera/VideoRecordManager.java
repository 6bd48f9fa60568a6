/*
 * Process-wide singleton that configures and drives camera recording. Setters chain and are
 * ignored while a recorder is started; startVideo starts the camera through MciCameraManager and
 * then builds and starts a VideoRecorder thread, and the preview callback hands each camera frame
 * to that recorder's queue. stopVideo stops the camera, releases the recorder and puts size and
 * frame rate back to 1280x720 at 20 fps, while camera facing and the AVCallback keep their values.
 */
package com.baidu.armvm.av.camera;

import android.hardware.Camera;
import android.view.TextureView;

import com.baidu.armvm.av.AVCallback;
import com.baidu.armvm.av.AVUtils;

/**
 * 视频录制管理
 */
public class VideoRecordManager {

    private static final String TAG = "VideoRecord";

    private VideoRecorder mRecorder = null;

    private MciCameraManager mMciCameraManager = null;

    private Camera1Callback mCameraCallback = null;

    private AVCallback avCallback;

    //camera前后摄像头
    private int mCameraFacing = 0;

    //宽高和帧率
    private int previewWidth = 1280;
    private int previewHeight = 720;
    private int frameRate = 20;

    /**
     * Holder class initialised on the first call to instance(), which the JVM does once under its
     * class-initialisation lock.
     */
    private static class SingletonHolder {
        private static VideoRecordManager instance = new VideoRecordManager();
    }

    private VideoRecordManager() {
    }

    public VideoRecordManager setAvCallback(AVCallback avCallback) {
        this.avCallback = avCallback;
        return this;
    }

    public VideoRecordManager setCameraFacing(int cameraFacing) {
        // Changes are refused while recording so running objects keep the values they were built
        // with.
        if (mRecorder != null && mRecorder.isStarted()) {
            return this;
        }
        mCameraFacing = cameraFacing;
        return this;
    }

    public static VideoRecordManager instance() {
        return SingletonHolder.instance;
    }

    public VideoRecordManager setPreviewSize(int width, int height) {
        if (mRecorder != null && mRecorder.isStarted()) {
            return this;
        }
        previewWidth = width;
        previewHeight = height;
        return this;
    }

    public VideoRecordManager setFrameRate(int frameRate) {
        if (mRecorder != null && mRecorder.isStarted()) {
            return this;
        }
        this.frameRate = frameRate;
        return this;
    }

    public VideoRecordManager setCameraCallback(Camera1Callback cameraCallback) {
        if (mRecorder != null && mRecorder.isStarted()) {
            return this;
        }
        mCameraCallback = cameraCallback;
        return this;
    }

    /**
     * 开始视频录制
     */
    public boolean startVideo(TextureView textureView) {
        if (mRecorder != null && mRecorder.isStarted()) {
            return false;
        }
        if (textureView == null) {
            return false;
        }
        if (!initCamera(textureView)) {
            return false;
        }
        return startRecorder();
    }


    private boolean initCamera(TextureView textureView) {
        // Runs before any camera work, even when an existing camera manager is reused.
        if (mCameraCallback != null) {
            mCameraCallback.beforeCameraInit();
        }
        try {
            // An existing manager is reused, so the size, facing and callbacks it was built with
            // stay in force until stopCamera nulls it.
            if (mMciCameraManager == null) {
                mMciCameraManager =
                        new MciCameraManager(textureView, mPreviewCallback, mCameraCallback, previewWidth, previewHeight, mCameraFacing);
            }

            mMciCameraManager.start();
            return true;
        } catch (Exception e) {
            AVUtils.handlerLog(e, "initCamera exception:");
        } catch (Error e) {
            AVUtils.handlerLog("initCamera error:" + e.getMessage());
        }
        return false;
    }

    /**
     * Frames arriving while mRecorder is null, for example between camera start and startRecorder,
     * are dropped.
     */
    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (data != null) {
                AVUtils.handlerDebugLog("onPreviewFrame data：" + data.length + ", thread:" + Thread.currentThread().getName());
            }
            if (mRecorder != null) {
                mRecorder.addFrame(data);
            }
        }
    };

    private boolean startRecorder() {
        try {
            // The constructor prepares the encoder before start() launches the thread, so on
            // success the codec is running and isStart is set when run first checks it.
            mRecorder = new VideoRecorder(previewWidth, previewHeight, frameRate, avCallback);
            mRecorder.start();
            return true;
        } catch (Exception e) {
            AVUtils.handlerLog(e, "startRecorder exception:");
        } catch (Error e) {
            AVUtils.handlerLog("initCamera error:" + e.getMessage());
        }
        return false;
    }

    /**
     * 设置相机自动对焦
     */
    public void setAutoFocus() {
        if (mMciCameraManager != null) {
            mMciCameraManager.setCameraAutoFocus();
        }
    }

    /**
     * 停止视频录制
     */
    public void stopVideo() {
        // The camera is stopped first so preview frames cease before the recorder is released.
        stopCamera();
        stopRecorder();

        //参数恢复为缺省值
        previewWidth = 1280;
        previewHeight = 720;
        frameRate = 20;
    }

    private void stopCamera() {
        if (mMciCameraManager != null) {
            try {
                mMciCameraManager.stopCamera();
            } catch (Exception e) {
                AVUtils.handlerLog(e, "stopCamera exception");
            }
        }
        mMciCameraManager = null;
    }

    private void stopRecorder() {
        // A recorder that never started is dropped without release; mCameraCallback is cleared
        // either way and is null on the next start unless set again.
        if (mRecorder != null && mRecorder.isStarted()) {
            try {
                mRecorder.release();
            } catch (Exception e) {
                AVUtils.handlerLog(e, "stopRecorder exception");
            }
        }
        mCameraCallback = null;
        mRecorder = null;
    }

}
