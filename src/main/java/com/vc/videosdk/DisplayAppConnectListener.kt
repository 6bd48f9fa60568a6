package com.vc.videosdk

import com.alibaba.fastjson.JSONObject
import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.interfaces.WebSocketConnectListener
import com.vc.videosdk.message.MessageResult
import com.vc.videosdk.message.TimeoutMessageInfo
import com.vc.videosdk.xlog.XLogUtil
import java.util.Timer
import java.util.concurrent.atomic.AtomicReference
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

class DisplayAppConnectListener internal constructor(
    private val clientConnect: AtomicReference<ClientConnect?>,
    private val webSocketClient: AtomicReference<WebSocketClient?>,
    private val manager: VcOperateManager,
    private val instanceId: String,
    private val ip: String,
    private val requestId: String,
    private val timeout: Int,
    private val timer: Timer,
    private val isSendResult: AtomicReference<Boolean?>,
    private val listener: OperatorListener
) : WebSocketConnectListener {
    override fun onOpen(handshakedata: ServerHandshake) {
        if (clientConnect.get() != null) {
            webSocketClient.set(clientConnect.get()!!.client)
            if (webSocketClient.get() != null) {
                val messageInfo = TimeoutMessageInfo(
                    requestId,
                    "app_display",
                    timeout
                )
                val jsonString: String = JSONObject.toJSONString(messageInfo)
                WebSocketManager.getInstance().sendMessage(webSocketClient.get(), instanceId, ip, jsonString)
            }
        } else {
            XLogUtil.e(
                manager.TAG_ERROR
                        + "displayApp sendMessage fail,clientConnect==null,,,instanceId="
                        + instanceId + ",,,ip=" + ip + ",,,requestId:" + requestId
            )
        }
    }

    /**
     * 接收到消息
     * @param message
     */
    override fun onRecMessage(message: String) {
        XLogUtil.d(
            (manager.TAG + "displayApp 收到服务端返回" + " message:" + message
                    + ",,,ip:" + ip)
        )
        timer.cancel()
        val messageResult: MessageResult = manager.parseMessage(instanceId, "app_display", message)
        clientConnect.get()?.let { WebSocketManager.getInstance().closeConnect(it) }
        if (isSendResult.get() == true) {
            listener.operatorResult(
                requestId,
                instanceId,
                messageResult.code,
                messageResult.message,
                ""
            )
        }
        isSendResult.set(false)
    }

    /**
     * 连接断开 远程主动关闭或出现网络问题
     * @param code
     * @param reason
     * @param remote
     */
    override fun onClose(code: Int, reason: String, remote: Boolean) {
        XLogUtil.d(
            manager.TAG + "displayApp connect onClose code:" + code + ",,,,,reason:" + reason
                    + ",,,remote:" + remote + ",,,instanceId:" + instanceId + ",,,ip:" + ip + ",,,requestId:" + requestId
        )
        timer.cancel()
        clientConnect.get()?.let { WebSocketManager.getInstance().closeConnect(it) }
        if (isSendResult.get() == true) {
            listener.operatorResult(requestId, instanceId, -1, " connect onClose:$reason", "")
        }
        isSendResult.set(false)
    }

    /**
     * 连接错误
     * @param ex
     */
    override fun onError(ex: Exception) {
        XLogUtil.e(
            manager.TAG_ERROR
                    + "displayApp onError Exception:" + ex.message + ",,,,,,instanceId" + instanceId + ",,,,,,ip" + ip + ",,,requestId:" + requestId
        )
        timer.cancel()
        clientConnect.get()?.let { WebSocketManager.getInstance().closeConnect(it) }
        if (isSendResult.get() == true) {
            listener.operatorResult(requestId, instanceId, -1, "connect onError:" + ex.message, "")
        }
        isSendResult.set(false)
    }

}
