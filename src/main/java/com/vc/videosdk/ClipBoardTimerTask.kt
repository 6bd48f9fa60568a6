package com.vc.videosdk

import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.xlog.XLogUtil
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicReference

class ClipBoardTimerTask(
    private val listener: OperatorListener?,
    private val isSendResult: AtomicReference<Boolean?>,
    private val requestId: String,
    private val instanceId: String,
    private val manager: VcOperateManager, //messageCode -2 通讯超时
    private val ip: String
) : TimerTask() {
    override fun run() {
        listener?.let {
            isSendResult.set(false)
            it.operatorResult(
                requestId,
                instanceId,
                -2,
                "callback_message_time_out",
                ""
            )
            XLogUtil.d(manager.TAG + "clipBoard callback_message_time_out,,,requestId:" + requestId + ",,,instanceId:" + instanceId + ",,,ip:" + ip)
        }
    }
}
