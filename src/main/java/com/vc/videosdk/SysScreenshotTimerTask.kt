package com.vc.videosdk

import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.xlog.XLogUtil
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicReference

// Reports a timeout when no reply arrived in time
internal class SysScreenshotTimerTask(
    val listener: OperatorListener?,
    val isSendResult: AtomicReference<Boolean?>,
    val requestId: String,
    val instanceId: String,
    val manager: VcOperateManager,
    val ip: String
) : TimerTask() {
    override fun run() {
        if (listener != null) {
            isSendResult.set(false)
            listener.operatorResult(
                requestId,
                instanceId,
                -2, "callback_message_time_out", ""
            )
            XLogUtil.d(manager.TAG + "sysScreenshot callback_message_time_out,,," + "requestId:" + requestId + ",,,instanceId:" + instanceId + ",,,ip:" + ip
            )
        }
    }

}
