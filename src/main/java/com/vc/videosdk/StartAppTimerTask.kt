package com.vc.videosdk

import com.vc.videosdk.custom.OperatorListener
import com.vc.videosdk.xlog.XLogUtil
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicReference

/**
 * 启动应用 超时任务
 */
class StartAppTimerTask(
    private val listener: OperatorListener?,
    private val isSendResult: AtomicReference<Boolean?>,
    private val requestId: String,
    private val instanceId:String,
    private val manager: VcOperateManager,
    private val ip:String

) : TimerTask() {

    override fun run() {
        //发送的消息 规定时间内没有收到服务端返回，就回调超时
        if(listener!=null) {
            isSendResult.set(false)
            listener.operatorResult(
                requestId, instanceId, -2,
                "callback_message_time_out", ""
            )
            XLogUtil.d(manager.TAG+"startApp callback_message_time_out,,,requestId:"+requestId+",,,instanceId:"+
                    instanceId+",,,ip:"+ip)
        }
    }
}
