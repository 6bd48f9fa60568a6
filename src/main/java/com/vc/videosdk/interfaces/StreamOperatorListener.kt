/*
 * Single callback reporting success or failure, a message and its request id.
 */
package com.vc.videosdk.interfaces

interface StreamOperatorListener {
    /**
     * 返回结果
     * onCallback
     *
     * @param isSuccess
     */
    fun onCallback(isSuccess: Boolean, message: String, requestId: String)
}
