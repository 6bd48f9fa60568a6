package com.vc.videosdk

import com.alibaba.fastjson.JSONObject
import com.vc.videosdk.bean.ReqScreenShot
import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.interfaces.WebSocketConnectListener
import com.vc.videosdk.message.MessageInfo
import com.vc.videosdk.xlog.XLogUtil
import java.util.Timer
import java.util.concurrent.atomic.AtomicReference
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

internal class SysScreenshotConnectListener(val clientConnect: AtomicReference<ClientConnect?>, val webSocketClient: AtomicReference<WebSocketClient?>, val manager: VcOperateManager, val instanceId: String, val ip: String, val requestId: String, val quality: Int, val disable: Boolean, val timeout: Int, val timer: Timer, val isSendResult: AtomicReference<Boolean?>, val listener: OperatorListener
) : WebSocketConnectListener {
    override fun onOpen(handshakedata: ServerHandshake) {
        if (clientConnect.get() != null) {
            clientConnect.get()?.let {
                webSocketClient.set(it.client)
            }

            webSocketClient.get()?.let {
                val reqScreenShot =
                    ReqScreenShot(quality, disable)
                val messageInfo =
                    MessageInfo(
                        requestId, "sys_screenshot",
                        reqScreenShot, timeout
                    )
                WebSocketManager.getInstance()
                    .sendMessage(
                        webSocketClient.get(),instanceId,ip,
                        JSONObject.toJSONString(messageInfo)
                    )
            }
        } else {
            XLogUtil.e(manager.TAG_ERROR + "sysScreenshot" + " sendMessage fail,clientConnect==null,,,instanceId=" + instanceId + ",,,ip=" + ip + ",,,requestId:" + requestId)
        }
    }

    override fun onRecMessage(message: String) {
        XLogUtil.d(manager.TAG + "sysScreenshot 收到服务端返回 message:" + message)
        timer.cancel()

        var messageResult = manager.parseMessage(instanceId, "sys_screenshot", message)

        clientConnect.get()?.run {
            WebSocketManager.getInstance().closeConnect(this)
        }
        if (isSendResult.get() == true) {
            listener.operatorResult(
                requestId, instanceId,
                messageResult.code, messageResult.message, messageResult.data
            )
        }
        isSendResult.set(false)
    }


    override fun onClose(code: Int, reason: String, remote: Boolean) {
        XLogUtil.d(manager.TAG + "sysScreenshot connect onClose code:" + code + ",,,,,reason:" + reason + ",,,remote:" + remote + ",,,instanceId:" + instanceId + ",,,ip:" + ip + ",,,requestId:" + requestId)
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
        XLogUtil.e(manager.TAG_ERROR + "sysScreenshot onError Exception:" + ex.message + ",,,,,,instanceId" + instanceId + ",,,,,,ip" + ip + ",,,requestId:" + requestId)
        timer.cancel()
        clientConnect.get()?.run {
            WebSocketManager.getInstance().closeConnect(this)
        }
        if(isSendResult.get() == true){
            listener.operatorResult(requestId,instanceId,-1, "connect onError:" + ex.message, "")
        }
        isSendResult.set(false)
    }
}
