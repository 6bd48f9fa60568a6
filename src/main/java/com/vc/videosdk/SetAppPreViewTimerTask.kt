package com.vc.videosdk

import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.xlog.XLogUtil
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicReference

// Reports a timeout when no reply has arrived in time.
class SetAppPreViewTimerTask internal constructor(
	private val listener: OperatorListener?,
	private val isSendResult: AtomicReference<Boolean?>,
	private val requestId: String,
	private val instanceId: String,
	private val manager: VcOperateManager,
	private val ip: String
) : TimerTask() {
	override fun run() {
		if (listener != null) {
			isSendResult.set(false)
			listener.operatorResult(
				requestId,
				instanceId,
				-2,
				"callback_message_time_out",
				""
			)
			XLogUtil.d(
				manager.TAG
					+ "setAppPreView callback_message_time_out,,,requestId:" + requestId + ",,,instanceId:" + instanceId + ",,,ip:" + ip
			)
		}
	}
}
