package com.baidu.armvm.av.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;

import java.io.IOException;

/**
 * Camera1 预览，NV21帧经PreviewCallback交给录制
 */
@SuppressWarnings("deprecation")
public class MciCameraManager {
    private final TextureView textureView;
    private final Camera.PreviewCallback previewCallback;
    private final Camera1Callback cameraCallback;
    private final int width;
    private final int height;
    private final int facing;
    private Camera camera;

    public MciCameraManager(TextureView textureView, Camera.PreviewCallback previewCallback, Camera1Callback cameraCallback,
                            int width, int height, int facing) {
        this.textureView = textureView;
        this.previewCallback = previewCallback;
        this.cameraCallback = cameraCallback;
        this.width = width;
        this.height = height;
        this.facing = facing;
    }

    public void start() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        if (surfaceTexture != null) {
            camera.setPreviewTexture(surfaceTexture);
        }
        camera.setPreviewCallback(previewCallback);
        camera.startPreview();
    }

    public void setCameraAutoFocus() {
        if (camera != null) {
            camera.autoFocus(null);
        }
    }

    public void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
