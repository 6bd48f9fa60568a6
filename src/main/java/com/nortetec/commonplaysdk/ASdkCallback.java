package com.nortetec.commonplaysdk;

/**
 * Android端回调接口
 * Android platform callback interface
 */
public abstract class ASdkCallback {

    /**
     * 传输模式
     * transfer mode
     */
    public void onStreamingProtocol(int protocol) {}

    /**
     * @param inputType
     *          <p>
     *          inputType:键盘输入法类型|bit
     *          <p>
     *          -1: 关闭输出处理
     *          <p>
     *          0: 无输入法
     *          <p>
     *          1：手机输入法
     *          <p>
     *          8：离屏渲染-手机输入法
     *          <p>
     *          11：极速-手机键盘
     */
    public void onKeyboardType(int inputType) {}

    /**
     * 当前video类型
     *
     * @param videoType videoType:
     *                  1 视频及无，音频开有
     *                  2 播放视频开
     *                  4 视频最大化
     *                  8 录频开
     *                  16 录屏高清录屏开
     *                  注意，端侧需要按位处理相应设置，比如必须是选择按位 & 2对应的位有值才是打开播放视频模式
     */
    public void onDecodeVideoType(int videoType) {}

    /**
     * 亮度 {0-1}
     * brightness
     */
    public void onOutputBright(float brightness) {}

    /**
     * 游戏视频输出 录屏视频校验
     * Game video recording video verification
     */
    public void onGameVideo(String gameServerIP, String path, int md5) {}

    /**
     * 内容输出剪贴板
     * Content output clipboard
     */
    public void onOutputClipper(String str) {}

    /**
     * 拨打电话
     * Make a phone call
     */
    public void onTelphoneCall(String number) {}

    /**
     * 打开相应权限
     * Open the corresponding permission
     */
    public void onRequestPermission(String permission) {}

    /**
     * 传感器输入
     * Sensor input
     * @param sensorType
     *          x轴匹配服务端: 1:VK_BUTTON_ACCEL_WEST, 2:VK_BUTTON_ACCEL_EAST
     *          y轴匹配服务端: 3:VK_BUTTON_ACCEL_NORTH, 4:VK_BUTTON_ACCEL_SOUTH
     *          z轴匹配服务端: 5:VK_BUTTON_ACCEL_AWAY, 6:VK_BUTTON_ACCEL_TOWARD
     *          7:纯色
     */
    public void onSensorInput(int sensorType, int mode, String color) {}

    /**
     * type=1, 通过互动推送轻应用事件
     * 1: onCloudAppEvent(1, int 返回码)
     *
     * type=2, 游戏横竖屏切换
     */
    public void onCloudAppEvent(int type, int param) {}

    /**
     * 异步通知
     * Asynchronous notification
     */
    public void onCloudNotify(int code, String param) {}
}
