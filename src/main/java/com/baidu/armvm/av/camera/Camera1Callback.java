package com.baidu.armvm.av.camera;

/**
 * Camera1 打开前的回调
 */
public interface Camera1Callback {
    void beforeCameraInit();
}
