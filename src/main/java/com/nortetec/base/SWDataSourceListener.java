package com.nortetec.base;

import android.util.Base64;

import com.nortetec.base.http.HttpUtils;
import com.nortetec.base.http.IHttp;
import com.nortetec.base.uplog.LogBean;
import com.nortetec.base.uplog.StatisticsHelper;

import java.util.List;

/**
 * Base listener whose callbacks all default to doing nothing, so subclasses override only what
 * they need. Several overloads forward to a shorter one. A subclass that overrides only the longer
 * overload stops that forwarding.
 */
public abstract class SWDataSourceListener implements SWPlayer.OnVideoSizeChangedListener, SWPlayer.OnPlayerErrorListener {

    private static final String TAG = "SWDataSourceListener";

    public void onVideoSizeChanged(int width, int height) {
    }

    /**
     * 动态分辨率视频size回调，第一帧之后，后续有变化通知
     *
     * @param width      变化的宽度
     * @param height     变化的高度
     */
    @Override
    public void onVideoSizeChanged(SWPlayer dataSource, int width, int height) {
        // Drops the dataSource, so overriding the two-argument version is enough to get every size
        // change.
        onVideoSizeChanged(width, height);
    }

    /**
     * App横竖屏变化检测回调
     *
     * @param rotateCode 画面端朝向
     */
    @Override
    public void onScreenRotation(SWPlayer dataSource, int rotateCode) {
    }

    /**
     * App横竖屏变化检测回调
     *
     * @param rotateCode 画面端朝向
     */
    public void onScreenRotation(int rotateCode) {

    }

    /**
     * 渲染首帧回调，首次画面渲染时回调
     */
    @Override
    public void onRenderedFirstFrame(SWPlayer dataSource, int width, int height) {
    }

    /**
     * 连接成功
     */
    public void onConnected() {
    }

    /**
     * 连接断开回调
     */
    public void onDisconnected(int code) {
    }

    /**
     * 连接断开回调
     *
     * @param isByUser 是否用户主动断开的socket
     */
    public void onDisconnected(boolean isByUser, int code) {
    }

    /**
     *
     * @param isByUser  是否用户手动操作断开
     * @param code 错误码
     * @param msg 错误信息
     */
    public void onDisconnected(boolean isByUser, int code, String msg) {

    }

    /**
     * 正在重连
     *
     * @param count 第几次重连
     */
    public void onReconnecting(int count) {

    }

    /**
     * 正在重连
     *
     * @param count 第几次重连
     * @param mode  重连类型
     */
    public void onReconnecting(int count, int mode) {
        // Drops mode, so overriding only the one-argument version still receives every reconnect.
        onReconnecting(count);
    }

    /**
     * Values passed to onStreamingProtocol.
     */
    public static final int STREAMING_PROTOCOL_TCP = 1;
    public static final int STREAMING_PROTOCOL_WEBRTC = 2;

    /**
     * 音视频流类型改变
     *
     * @param protocol 编码类型 {@link #STREAMING_PROTOCOL_TCP} 码流 {@link #STREAMING_PROTOCOL_WEBRTC}
     */
    public void onStreamingProtocol(int protocol) {
    }

    /**
     * 前置摄像头打开的回调
     *
     * @param openResult true 打开成功  false 打开失败
     */
    public void onCameraOpen(boolean openResult) {
    }

    /**
     * 播放信息通知
     *
     * @param info 播放信息
     */
    public void onPlayInfo(String info) {
    }

    /**
     * 包名变化回调
     *
     * @param packageName 变化的包名
     */
    public void onCloudAppNotification(String packageName) {
    }

    /**
     * 透传消息回调
     */
    @Deprecated
    public void onTransparentMsg(int msgID, int flag, int size, byte[] data, String extra) {
    }

    /**
     * 透传消息回调，数据为Base64编码，解码后转交字节数组版本
     *
     * @param extra 调用透传发送接口时携带的字段信息
     */
    @Deprecated
    public void onTransparentMsg(int msgID, int flag, int size, String data, String extra) {
        try {
            // Invalid Base64 throws IllegalArgumentException, and it is caught and ignored. The
            // byte-array version is then never called for that message. Any exception thrown by an
            // override of that version is swallowed the same way.
            byte[] decode = Base64.decode(data, Base64.DEFAULT);
            onTransparentMsg(msgID, flag, size, decode, extra);
        } catch (Exception e) {

        }
    }

    public void onTransparentMsgFail(int msgID, String data, String extra) {

    }

    /**
     * 屏幕共享状态回调
     */
    public void onScreenSharing(boolean encryption, boolean isLandscape) {
    }

    /**
     * 服务端提供的传感器控制权限变更的通知
     *
     * @param allowTypeFlag 传感器权限flag
     */
    public void onSensorControlPermissionChanged(int allowTypeFlag, boolean isAllowAction) {

    }

    /**
     * 服务器返回用户请求的传感器控制消息的处理结果
     *
     * @param typeFlag     传感器类型标识
     * @param controlValue 服务端处理的结果
     **/
    public void onSensorControlResult(int typeFlag, int controlValue) {
    }

    /**
     * 服务器返回用户请求的传感器控制消息的处理结果
     * 带用户名的版本见 {@link #onSensorInput(int, int, String)}
     *
     * @param typeFlag 传感器消息类型（传感器开启消息或传感器数据消息）
     * @param msgFlag  传感器类型标识
     */
    public void onSensorInput(int typeFlag, int msgFlag) {
    }

    /**
     * 服务器返回用户请求的传感器控制消息的处理结果
     *
     * @param typeFlag  传感器消息类型（传感器开启消息或传感器数据消息）
     * @param msgFlag   传感器类型标识
     * @param userName  用户名
     */
    public void onSensorInput(int typeFlag, int msgFlag, String userName) {
        // Drops userName, so overriding only the two-argument version still receives every input.
        onSensorInput(typeFlag, msgFlag);
    }

    /**
     * 云应用事件回调
     *
     * @param errCode  错误码
     * @param extraErr 附加错误码
     */
    public void onCloudAppEvent(int errCode, int extraErr) {

    }

    /**
     * 返回游戏截图数据
     *
     * @param url     游戏截图地址
     * @param imgData 游戏截图数据
     */
    public void onGameScreenshots(String url, byte[] imgData) {
    }

    /**
     * 返回游戏截图文件地址，在后台线程下载截图数据后回调 {@link #onGameScreenshots(String, byte[])}
     *
     * @param url        游戏截图地址
     * @param type       截图文件名
     * @param imgLen     截图文件大小
     * @param resultCode 下载失败时上报错误日志携带的类型
     */
    public void onGameScreenshots(String url, String type, int imgLen, int resultCode) {
        // Recorded before the download starts, so the URL is set even if the download fails.
        LogBean.setImgUrl(url);
        SWDataSourceListener listener = this;
        // Each call starts its own thread, which keeps the download off the calling thread. Calls
        // are not queued or limited.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtils.download(url, type, imgLen, new IHttp() {
                    @Override
                    public void onGameScreenshots(String url, byte[] data) {
                        try {
                            // Null or empty data is dropped silently, with no error log.
                            if (data != null && data.length > 0 && listener != null) {
                                listener.onGameScreenshots(url, data);
                            }
                        } catch (Exception e) {
                            // An exception from the byte-array override is logged under the same
                            // code 20011 as a failed download, carrying resultCode.
                            StatisticsHelper.upErrLog(20011, e.getMessage(), resultCode);
                        }
                    }

                    @Override
                    public void onGameScreenshotsFail(String msg) {
                        // Download failures report the message with the caller's resultCode.
                        StatisticsHelper.upErrLog(20011, msg, resultCode);
                    }
                });
            }
        }).start();

    }

    public void onGameVideo(String videoUrl, String videoType, int videoSize) {
    }

    /**
     * 服务器提示连接超时
     */
    public void onTimeOut(int connectQueueUID, long currentQueuePos) {
    }

    /**
     * @param type 控制权状态通知
     */
    public void onControlAuthChangeNotify(int type) {
    }

    /**
     * @param type 控制权操作请求
     */
    public void onControlQueryAuthReq(int type) {
    }

    /**
     * 云端信息通知
     *
     * @param infoType 通知类型
     * @param size     通知内容
     */
    public void onCloudNotify(int infoType, String size) {
    }

    /**
     * 视频控制结果通知
     */
    public void onControlVideo(int quality, int audio) {
    }

    /**
     * 操作时间通知
     */
    public void onControlTime(int quality) {
    }

    /**
     * 当前控制用户数量通知
     */
    public void onControlUserCount(int quality) {
    }

    /**
     * 返回粘贴消息的结果
     *
     * @param quality 结果
     */
    public void onCopyToRemoteRes(int quality) {
    }

    /**
     * 返回远端复制数据
     *
     * @param quality 返回信息
     */
    public void onCopyFromRemote(String quality) {
    }

    /**
     * 视频解码类型回调
     *
     * @param quality 解码类型
     */
    public void onDecodeVideoType(int quality) {
    }

    /**
     * 远端输入框弹出回调
     *
     * @param quality 输入类型
     */
    public void onKeyboardType(int quality) {
    }

    /**
     * 远端输入框激活后，此时手机软键盘是否显示
     */
    public void onRemoteKeyboardActive(int quality) {
    }

    /**
     * 远端编辑模式激活后，手机软键盘是否显示
     */
    public void onRemoteEditModeActive(int quality) {
    }

    /**
     * 获取屏幕曝光值
     *
     * @param quality 返回曝光值
     */
    public void onOutputBright(float quality) {
    }

    /**
     * 导航栏状态通知
     *
     * @param quality 通知导航栏显示或者隐藏
     */
    public void onNavBarState(int quality) {

    }

    /**
     * 重新开始请求权限申请
     *
     * @param quality 权限信息
     */
    public void onRequestPermission(String quality) {
    }

    /**
     * 透传消息回调
     */
    public void onTransparentMsg(int msgId, String msg, String extra) {
    }

    /**
     * 支持的消息加密类型列表
     */
    public void onSupportMsgEncryptTypes(List<Integer> recode) {

    }

    /**
     * 电话呼叫事件回调
     *
     * @param action 动作
     */
    public void onTelphoneCall(String action) {

    }

}
