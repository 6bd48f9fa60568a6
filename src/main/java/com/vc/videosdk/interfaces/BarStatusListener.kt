package com.vc.videosdk.interfaces

/**
 * Returns a numeric status and a message, together with the requestId they answer.
 */
interface BarStatusListener {
    /**
     * 返回结果
     * onResult
     *
     * @param status
     * @param message
     */
    fun onResult(status: Int, message: String, requestId: String)
}
