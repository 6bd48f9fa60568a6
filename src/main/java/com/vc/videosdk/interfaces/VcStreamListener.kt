package com.vc.videosdk.interfaces

import com.vc.videosdk.enums.KeyboardType

/**
 * Only auth, ICE connect and system disconnect carry peerName; onAbnormalDisconnected and the
 * reconnect callbacks carry none. In streamInfo only frameWidth and frameHeight may be null, delay
 * is a Float, and frameRate, packetLossRate and decodeTime arrive as Strings.
 */
interface VcStreamListener {
    /**
     * 认证结果
     *
     * @param code
     * @param descriptions
     */
    fun onAuthResult(peerName: String, code: Int, descriptions: String)

    /**
     * 已连接
     *
     * @param peerName
     */
    fun onIceConnected(peerName: String)

    /**
     * 视频流信息
     *
     * @param frameWidth       视频流width
     * @param frameHeight      视频流height
     * @param frameRate        视频流帧率
     * @param delay            延迟
     * @param receivePerSecond 接收每秒帧数
     * @param packetLossRate   当前丢包率
     * @param decodeTime       解码时间
     */
    fun streamInfo(
        frameWidth: Int?,
        frameHeight: Int?,
        frameRate: String,
        delay: Float,
        receivePerSecond: Int,
        packetLossRate: String,
        decodeTime: String
    )

    /**
     * 键盘状态改变
     *
     * @param type
     */
    fun onKeyboardType(type: KeyboardType)

    /**
     * 视频流第一帧
     */
    fun onFirstFrameRendered()

    /**
     * 视频 width改变
     *
     * @param videoWidth  最新视频流width
     * @param videoHeight 最新视频流height
     * @param rotation    旋转角度
     */
    fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int)

    /**
     * 视频调整失败
     */
    fun videoSizeSettingFail(reason: String)

    /**
     * 系统断开连接
     */
    fun onDisConnected(peerName: String)

    /**
     * 断开连接
     */
    fun onAbnormalDisconnected()

    /**
     * 重连成功
     */
    fun reconnectSuccess()

    /**
     * 重连失败
     */
    fun reconnectFail()
}
