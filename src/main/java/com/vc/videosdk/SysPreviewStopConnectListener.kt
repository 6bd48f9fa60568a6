package com.vc.videosdk

import com.alibaba.fastjson.JSONObject
import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.interfaces.WebSocketConnectListener
import com.vc.videosdk.message.TimeoutMessageInfo
import com.vc.videosdk.utils.RequestIdCreatUtil
import com.vc.videosdk.xlog.XLogUtil
import java.util.Timer
import java.util.concurrent.atomic.AtomicReference
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

internal class SysPreviewStopConnectListener(
    val clientConnect: AtomicReference<ClientConnect?>,
    val webSocketClient: AtomicReference<WebSocketClient?>,
    val manager: VcOperateManager,
    val instanceId: String,
    val ip: String,
    val requestId: String,
    val timeout: Int,
    val timer: Timer,
    val isSendResult: AtomicReference<Boolean?>,
    val listener: OperatorListener
) : WebSocketConnectListener {
    override fun onOpen(handshakedata: ServerHandshake) {
        if (clientConnect.get() != null) {
            clientConnect.get()?.let {
                webSocketClient.set(it.client)
            }

            webSocketClient.get()?.let {
                val messageInfo = TimeoutMessageInfo(
                    RequestIdCreatUtil.creatId("sys_preview_stop"),
                    "sys_preview_stop", timeout
                )
                WebSocketManager.getInstance()
                    .sendMessage(
                        webSocketClient.get(),instanceId,ip,
                        JSONObject.toJSONString(messageInfo)
                    )
                clientConnect.get()?.run {
                    WebSocketManager.getInstance().closeConnect(this)
                }
            }
        } else {
            XLogUtil.e(manager.TAG_ERROR + "sysPreviewStop " + "sendMessage fail,clientConnect==null,,," + "instanceId=" + instanceId + ",,,ip=" + ip + ",,,requestId:" + requestId)
        }
    }

    override fun onRecMessage(message: String) {
        XLogUtil.d(manager.TAG + "sysPreviewStop 收到服务端返回 message:" + message)
        timer.cancel()

        val result = manager.parseMessage(instanceId, "sys_preview_stop", message)
        if (isSendResult.get() == true) {
            listener.operatorResult(
                requestId,
                instanceId, result.code, result.message, ""
            )
        }
        isSendResult.set(false)
        clientConnect.get()?.run {
            WebSocketManager.getInstance().closeConnect(this)
        }
    }

    override fun onClose(code: Int, reason: String, remote: Boolean) {
        XLogUtil.d(manager.TAG + "sysPreviewStop connect onClose code:" + code + ",,,,,reason:" + reason + ",,,remote:" + remote + ",,,instanceId:" + instanceId + ",,,ip:" + ip + ",,,requestId:" + requestId)
        timer.cancel()
        clientConnect.get()?.run {
            WebSocketManager.getInstance().closeConnect(this)
        }
        if (isSendResult.get() == true) {
            listener.operatorResult(
                requestId,
                instanceId, -1, " connect onClose:" + reason, ""
            )
        }
        isSendResult.set(false)
    }

    override fun onError(ex: Exception) {
        XLogUtil.e(manager.TAG_ERROR + "sysPreviewStop onError Exception:" + ex.message + ",,,,,,instanceId" + instanceId + ",,,,,,ip" + ip + ",,,requestId:" + requestId)
        timer.cancel()
        clientConnect.get()?.run {
            WebSocketManager.getInstance().closeConnect(this)
        }
        if(isSendResult.get() == true){
            listener.operatorResult(requestId, instanceId, -1,
                "connect onError:" + ex.message, "")
        }
        isSendResult.set(false)
    }

}
