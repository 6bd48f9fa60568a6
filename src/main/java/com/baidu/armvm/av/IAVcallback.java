package com.baidu.armvm.av;

/**
 * 摄像头、麦克风采集编码后的回调
 */
public interface IAVcallback {

    void log(String str);

    void log(Exception e, String str);

    /**
     * @param type 199/212:摄像头视频，211:麦克风音频
     * @param flag 帧类型
     * @param data 编码后的数据
     */
    void sendAVData(int type, int flag, byte[] data);

    void onErr(String str);

    void onRequestPermission(String permission);
}
