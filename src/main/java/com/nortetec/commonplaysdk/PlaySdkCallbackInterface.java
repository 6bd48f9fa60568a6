package com.nortetec.commonplaysdk;

/**
 * Every method must be implemented, since an interface method has no default body here. Adding a
 * method breaks every existing implementer. onConnected is documented as firing before the
 * connection is written to the cloud computer. onTransparentMsg has two overloads: the
 * five-argument form is deprecated, and the three-argument form matches onTransparentMsgFail. The
 * documented range for type is 1 to 100 for developers, with 100 to 200 reserved. onControlVideo
 * takes a command (2 camera, 3 microphone, 4 GPS, 5 gravity) and a state (0 close, 1 open, 2
 * pause, 3 continue).
 */
public interface PlaySdkCallbackInterface {
    /**
     * 连接成功, 但还未写入到云电脑
     * The connection is successful, but has not been written to the cloud computer yet
     */
    void onConnected();

    /**
     * 中断连接
     * Disconnected
     *
     * @param errorCode
     *
     * -1: 成功断开连接
     *   (Successfully disconnected)
     * 9: 连接超时
     *   (Connection timed out)
     * 13：playsdk异常
     *   (playsdk exception)
     * 21：鉴权异常
     *   (Authentication exception)
     * 352：不合法的access_token
     *   (Invalid access Token)
     * 353：调用停止播放
     *   (Call to stop playing)
     * 701:秒杀次数已用完
     *   (Seckill has been used up)
     * 702: 当aaS重定向时返回code将为''，说明是单租户,不需要处理；多租户场景时,为了兼容单租户产品，需要处理。
     *   (When the aaS is redirected, the code will be returned as'', indicating that it is a single tenant. If it does not need to be processed, it is compatible with a single tenant product in a multi tenant scenario.)
     * 902：会话超时
     *   (Session Timeout)
     * 5002：并发用户方面，用户信息鉴权的时候并发用户可能超过阈值，然后服务方会灌一些图片信息（服务方的处理），等待用户重连
     *   (In terms of concurrent users, concurrent users may exceed the threshold during user information verification,
     *   and then the server will inject some picture information (server processing) and wait for users to reconnect.)
     */
    void onDisconnected(int errorCode);

    /**
     * 视频横竖屏旋转了90 num>0 , 180 num<0, 返回固定值代表 正 num=0
     * The video screen was rotated 90 num>0, 180 num<0 and returned a fixed value of positive num=0
     */
    void onScreenRotation(int num);

    /**
     * 重连标识 超时又重连成功只会返回连接成功后续没标识区分
     */
    void onReconnecting(int value);

    /**
     * 渲染第一帧数据
     * Rendering first frame data
     */
    void onRenderedFirstFrame(int width, int height);

    /**
     * 解码分辨率变化
     * Decoding resolution changes
     */
    void onVideoSizeChanged(int width, int height);

    /**
     * 客户端收到发送文件消息传输回调
     * The client receives a callback for sending file message transmission
     * @param code
     * 服务错误码
     * Service Error Code
     * @param type
     * 目前可取值[1~100], 开放给开发者; 100~200为系统保留
     * Currently, a value of [1~100] can be obtained and opened to developers; 100~ 200 is reserved for the system
     * @param content
     * 消息体
     * Message body
     */
    @Deprecated
    void onTransparentMsg(int code, int type, int subcode, String key, String content);

    /**
     * 客户端收到发送文件消息传输回调
     * The client receives a callback for sending file message transmission
     * @param type
     * 目前可取值[1~100], 开放给开发者; 100~200为系统保留
     * Currently, a value of [1~100] can be obtained and opened to developers; 100~ 200 is reserved for the system
     * @param key
     * 文件传输消息码，常量属性参考FILE_MSG_KEY
     * File transfer message code, constant attribute reference FILE_MSG_KEY
     * @param content
     * 消息体
     * Message body
     */
    void onTransparentMsg(int type, String key, String content);

    /**
     * 客户端收到发送文件消息传输回调
     * The client receives a callback for sending file message transmission
     * @param type
     * 目前可取值[1~100], 开放给开发者; 100~200为系统保留
     * Currently, a value of [1~100] can be obtained and opened to developers; 100~ 200 is reserved for the system
     * @param key
     * 文件传输消息码，常量属性参考FILE_MSG_KEY
     * File transfer message code, constant attribute reference FILE_MSG_KEY
     * @param content
     * 消息体
     * Message body
     */
    void onTransparentMsgFail(int type, String key, String content);

    /**
     * 客户端停止播放返回一个pbdata大小数据，视为一张截图，可以根据内容判断有无损坏
     * The client stops playing and returns a pbdata size data, which is regarded as a screenshot,
     * and can judge whether it is damaged according to the content.
     * @param taskId 目前返回停止播放会话id
     * @param content pbdata大小数据
     */
    void onGameScreenshots(String taskId, byte[] content);

    /**
     * 控制视频命令
     * Control Video Commands
     * @param cmd
     * 2:摄像头,3:麦克风,4:GPS,5:重力感应
     * 2: Camera, 3: Microphone, 4: GPS, 5: Gravity Sensing
     * @param state
     * 0:关闭,1:打开,2:暂停, 3:继续
     * 0: Close, 1: Open, 2: Pause, 3: Continue
     */
    void onControlVideo(int cmd, int state);

    /**
     * 传感器输入
     * Sensor input
     * 加速度传感器回调 cmd=7 3-竖屏方向，4-横屏方向；
     */
    void onSensorInput(int cmd, int opt);

    /**
     * 播放信息包
     * Broadcast information package
     */
    void onPlayInfo(String content);
}
