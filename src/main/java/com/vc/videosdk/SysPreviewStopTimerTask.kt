/*
 * Timeout task for a pending sys_preview_stop operation. When the timer fires, it clears the
 * shared isSendResult flag, reports code -2 with callback_message_time_out and empty data to the
 * listener, then logs. With a null listener it does nothing and leaves the flag unchanged.
 */
package com.vc.videosdk

import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.xlog.XLogUtil

import java.util.TimerTask

import kotlin.jvm.internal.Ref

//超时回调信息
class SysPreviewStopTimerTask(
    private val listener: OperatorListener?,
    private var isSendResult: Ref.BooleanRef,
    private val requestId: String,
    private val instanceId: String,
    private val operateManager: VcOperateManager,
    private val ip: String
) : TimerTask() {
    override fun run() {
        if (listener != null) {
            isSendResult.element = false
            listener.operatorResult(
                requestId,
                instanceId,
                -2,
                "callback_message_time_out",
                ""
            )
            XLogUtil.d(
                operateManager.TAG + "sysPreviewStop " +
                        "callback_message_time_out" + ",,,requestId:" + requestId
                        + ",,,instanceId:" + instanceId + ",,,ip:" + ip
            )
        }

    }

}
