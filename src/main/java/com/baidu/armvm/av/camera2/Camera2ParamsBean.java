package com.baidu.armvm.av.camera2;

/**
 * 摄像头采集编码参数
 */
public class Camera2ParamsBean {
    public int width = 1280;
    public int height = 720;
    public int bitrate = 1250 * 1000;
    public int fps = 30;
    public int iFrameInterval = 30;
    public int repeatPreviousFrameAfter = 3333;
    public boolean isFacingFront = true;
    public boolean isSaveVideoData = false;
}
