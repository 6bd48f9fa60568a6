/*
 * Single callback reporting an integer orientation with a message and request id.
 */
package com.vc.videosdk.interfaces

interface ScreenOrientationListener {
    /**
     * 返回结果
     * onResult
     *
     * @param orientation
     */
    fun onResult(orientation: Int, message: String, requestId: String)
}
