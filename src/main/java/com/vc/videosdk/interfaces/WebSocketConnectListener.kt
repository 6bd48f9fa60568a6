/*
 * Callback contract for a java_websocket connection with text messages only, plus open, close and
 * error; it has no ByteBuffer callback.
 */
package com.vc.videosdk.interfaces

import org.java_websocket.handshake.ServerHandshake

interface WebSocketConnectListener {
    /**
     * 收到服务器消息
     */
    fun onRecMessage(message: String)

    /**
     * 创建连接
     */
    fun onOpen(handshakedata: ServerHandshake)

    /**
     * 连接关闭
     */
    fun onClose(code: Int, reason: String, remote: Boolean)

    /**
     * 错误信息
     */
    fun onError(ex: Exception)
}
