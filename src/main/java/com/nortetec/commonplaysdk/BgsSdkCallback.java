package com.nortetec.commonplaysdk;

import java.util.List;

public abstract class BgsSdkCallback {
    /**
     * 初始化成功
     * Initialization successful
     */
    public abstract void onInitSuccess();

    /**
     * 初始化失败
     * Initialization failed
     */
    public abstract void onInitFail(int code, String msg);

    /**
     * 连接成功, 且已经写入到云电脑
     * The connection is successful and has been written to the cloud computer
     */
    public abstract void onConnectSuccess();

    /**
     * 连接成功失败
     * Connection failed
     */
    public abstract void onConnectFail(int code, String msg);

    /**
     * 中断连接
     * Disconnected
     *
     * @param errorCode
     * 错误码:
     *
     * -1: 成功断开连接
     *   (Successfully disconnected)
     * 9: 连接超时
     *   (Connection timed out)
     * 13：playsdk异常
     *   (playsdk Exception)
     * 21：鉴权异常
     *   (Authentication exception)
     * 352：不合法的access_token
     *   (Invalid access Token)
     * 353：调用停止播放
     *   (Call to stop playing)
     * 701:秒杀次数已用完
     *   (Seckill has been used up)
     * 702: code值为“”, 说明是单租户，不需要处理，多租户情况兼容单租户产品，需要处理
     *   (When the aas is redirected, the code will be returned as'', indicating that it is a single tenant. If it does not need to be processed, it is compatible with a single tenant product in a multi tenant scenario)
     * 902：会话超时
     *   (Session Timeout)
     * 5002：并发用户方面，用户信息鉴权的时候并发用户可能超过阈值，然后服务方会灌一些图片信息（服务方的处理），等待用户重连
     *   (In terms of concurrent users, concurrent users may exceed the threshold during user information verification,
     *   and then the server will inject some picture information (server processing) and wait for users to reconnect.)
     */
    public void onDisconnected(int errorCode) {}

    /**
     * 视频横竖屏旋转了90 num>0 , 180 num<0, 返回固定值代表 正 num=0
     * The video screen is horizontal or rotated by 90 num>0, 180 num<0, and returns a fixed value of number 0
     */
    public void onScreenRotation(int direction) {}

    /**
     * 重连标识 超时又重连成功只会返回连接成功后续没标识区分
     */
    public void onReconnecting(int errCode) {
    }

    /**
     * 渲染首帧数据
     * Rendering first frame data
     */
    public void onRenderedFirstFrame(int width, int height) {
    }

    /**
     * 解码分辨率变化
     * Decoding resolution changes
     */
    public void onVideoSizeChanged(int width, int height) {
    }

    /**
     * 停止播放, 清除了会话信息
     * Stopped playback, clearing session information
     */
    public abstract void onStopped();

    /**
     * 传输模式
     * Transfer mode
     * @param streamingProtocol
     *          MODE_STREAMING_PROTOCOL_WEBRTC_VALUE = 0;
     *          MODE_STREAMING_PROTOCOL_TCP_VALUE = 1;
     *          MODE_STREAMING_PROTOCOL_UDP_VALUE = 2;
     *          MODE_STREAMING_PROTOCOL_WATT_VALUE = 3;
     *          MODE_STREAMING_PROTOCOL_HLS_VALUE = 4;
     */
    public void onStreamingProtocol(int streamingProtocol) {
    }

    /**
     * 支持的文件消息加密类型列表
     * List of supported file message encryption types
     * @param list
     * 加密的类型ID, 枚举值在定义常量属性MSG上
     * Encrypted type ID, enumeration value in definition constant attribute MSG
     */
    public void onSupportMsgEncryptTypes(List<Integer> list) {
    }

    /**
     * 文件消息传输的成功回调
     * Successful callback for file message transfer
     * @param code
     * 服务错误码
     * Service Error Code
     * @param key
     * 文件传输消息码，常量属性参考FILE_MSG_KEY
     * File transfer message code, constant attribute reference FILE_MSG_KEY
     * @param content
     * 消息体
     * Message body
     */
    public void onTransparentMsg(int code, String key, String content) {
    }

    /**
     * 文件消息传输的失败回调
     * Failed callback for file message transfer
     * @param errorCode
     * 服务错误码
     * Service Error Code
     * @param key
     * 文件传输消息码，常量属性参考FILE_MSG_KEY
     * File transfer message code, constant attribute reference FILE_MSG_KEY
     * @param content
     * 消息体
     * Message body
     */
    public void onTransparentMsgFail(int errorCode, String key, String content) {
    }

    /**
     * 客户端停止播放返回一个pbdata大小数据，视为一张截图，可以根据内容判断有无损坏
     * The client stops playing and returns a pbdata size data, which is regarded as a screenshot,
     * and can judge whether it is damaged according to the content.
     * @param taskID 目前返回停止播放会话id
     * @param pbData pbdata大小数据
     */
    public void onGameScreenshots(String taskID, byte[] pbData){}

    /**
     * 游戏视频输出
     * Game video output
     */
    public void onGameVideo(String gameServerIP, String path, int md5) {}

    /**
     * 内容输出剪贴板
     * Content output clipboard
     */
    public void onOutputClipper(String data) {
    }

    /**
     * 拨打电话
     * Dial a phone call
     */
    public void onTelphoneCall(String data) {
    }

    /**
     * 主备切换
     * Primary and backup switch
     *
     */
    public void onBackupServer(String backupServerIp) {

    }
    /**
     * 亮度 {0-1}
     * brightness
     */
    public void onOutputBright(float brightness) {
    }

    /**
     * 返回相机是否可以正常打开
     * Returns whether the camera can be opened normally
     */
    public void onCameraOpen(boolean isSuccess) {
    }

    /**
     * 主控权限丢失或者恢复时触发
     * This is triggered when the control permission is lost or restored
     * @param control
     * 1:表示恢复主控权限，0:表示丢失主控权限
     * 1: Indicates the recovery of control authority, 0: Indicates the loss of control authority
     */
    public void onControlVideo(int control, int num) {
    }

    /**
     * @param uploadType
     *          <p>
     *          upload type
     *          <p>
     *          -1: 关闭输出处理 //Close output processing
     *          <p>
     *          0: 上传地址多账户 // Multi account uploaded address
     *          <p>
     *          1：上传分析请求数据JSON // Upload and analyze request data JSON
     *          <p>
     *          8：上传case分析数据 // Upload case analysis data
     */
    public void onDecodeVideoType(int uploadType) {
    }

    /**
     * 用户变更信息
     * User change information
     */
    public void onPlayInfo(String varData) {
    }

    /**
     * 收到系统传感器控制权限
     * Received system sensor control authority
     * @param sensorType
     *          0-摄像头，1-方向传感器，2-压力传感器，3-陀螺仪，4-麦克风
     *          0-camera , 1-direction sensor, 2-pressure sensor, 3-gyroscope, 4-microphone
     * @param state
     *          false-关闭，true-开启
     *          false close true open
     */
    public void onSensorControlPermissionChanged(int sensorType, boolean state) {
    }

    /**
     * 收到某种传感器控制权限处理结果（客户端可忽略
     * @param result
     *      0-处理成功，1-处理失败
     * @param type
     *      0-客户端没有摄像头权限，1-客户端没有录音权限，2-客户端摄像头被占用，3-时间过短，4-设备不支持，5-移动权限库异常，6-编解码器开辟异常，7-相机设备异常
     * Received certain sensor control authority processing result (client can ignore)
     * @param result
     *      Processing succeeded, Processing failed
     * @param type
     *   The client does not have camera permission, the client does not have recording permission, the client's camera is occupied, the time is too short,
     *   the device is not supported, the mobile permission library is abnormal, the codec start is abnormal, and the camera device is abnormal
     *
     */
    public void onSensorControlResult(int result, int type) {
    }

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
     * 当前导航栏显示状态 (仅在多窗口Android 11以上服务生效)
     * @param state 导航栏显示状态：key-0|导航栏隐藏 key-1|导航栏显示
     */
    public void onNavBarState(int state){}

    /**
     * type=1, 通过互动推送轻应用事件
     * 1: onCloudAppEvent(1, int 返回码)
     *
     * type=2, 游戏横竖屏切换
     */
    public void onCloudAppEvent(int type, int param) {}

    /**
     * 远端键盘焦点状态
     * Remote keyboard focus status
     */
    public void onRemoteKeyboardActive(boolean state){}

    /**
     * 异步通知
     * Asynchronous notification
     */
    public void onCloudNotify(int code, String param) {}

    /**
     * 云端键盘类型
     * Cloud keyboard type
     */
    public void onKeyboardType(int inputType) {}

    /**
     * 打开相应权限
     * Open the corresponding permission
     */
    public void onRequestPermission(String permission) {}
}
