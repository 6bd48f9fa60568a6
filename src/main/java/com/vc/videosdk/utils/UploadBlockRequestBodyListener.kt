/*
 * Turns one block's upload percentage into an overall percentage across all blocks. It forwards
 * that value only when its whole-number part changes.
 */
package com.vc.videosdk.utils

import com.vc.videosdk.interfaces.FileOperatorListener
import com.vc.videosdk.net.interfaces.ProgressListener
import java.util.concurrent.atomic.AtomicReference

class UploadBlockRequestBodyListener internal constructor(
    private val index: Int,//当前需上传的小文件下标
    private val blockFileNum: Int,//需上传的小文件总量
    private val sumProgressTmp: AtomicReference<Int?>,//百分比
    private val listener: FileOperatorListener?//百分比通知接口
) : ProgressListener {

    /**
     * 进度监听
     * @param progressValue 百分比
     */
    override fun onProgress(progressValue: Int) {
        // Example: index 2 of 4 blocks at 50% gives (0.5 + 2) / 4 * 100 = 62.5, which is reported
        // as 62. The AtomicReference keeps the last reported value so that repeats are not
        // forwarded.
        val progress = (progressValue / 100f + index) / blockFileNum * 100
        if (progress.toInt() != sumProgressTmp.get()) {
            sumProgressTmp.set(progress.toInt())
            listener?.onProgress(progress.toInt())
        }
    }


}
