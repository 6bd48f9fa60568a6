package com.vc.videosdk.interfaces

/**
 * Each topic pairs a subscribe result with a change callback: screen brightness, clipboard, and
 * pushed app messages. The flags are Boolean, with true standing for the documented 1 (success).
 * connectResult reports the connection itself.
 */
interface SubscribeTopicListener {
    /**
     * connectResult
     *
     * @param isConnected 0：失败；1：成功
     */
    fun connectResult(isConnected: Boolean)

    /**
     * subScreenBrightResult
     *
     * @param isSubSuccess 0：失败；1：成功
     * @param message      消息
     * @param requestId    请求id
     */
    fun subScreenBrightResult(isSubSuccess: Boolean, message: String, requestId: String)

    /**
     * screenBrightChange
     *
     * @param value 亮度值
     */
    fun screenBrightChange(value: Int)

    /**
     * subClipboardTransmissResult
     *
     * @param isSubSuccess 0：失败；1：成功
     * @param message      消息
     * @param requestId    请求id
     */
    fun subClipboardTransmissResult(isSubSuccess: Boolean, message: String, requestId: String)

    /**
     * clipboardCallback
     *
     * @param content 内容
     */
    fun clipboardCallback(content: String)

    /**
     * subMessageTransmissResult
     *
     * @param isSubSuccess 0：失败；1：成功
     * @param message      消息
     * @param requestId    请求id
     */
    fun subMessageTransmissResult(isSubSuccess: Boolean, message: String, requestId: String)

    /**
     * messageCallback
     *
     * @param packageName 推来消息的APP包名
     * @param message     推来的消息内容
     */
    fun messageCallback(packageName: String, message: String)
}
