package com.vc.videosdk.net.interfaces

/**
 * Reports progress as an integer percentage value.
 */
interface ProgressListener {
    /**
     * 进度监听
     * @param progressValue 百分比
     */
    fun onProgress(progressValue: Int)
}
