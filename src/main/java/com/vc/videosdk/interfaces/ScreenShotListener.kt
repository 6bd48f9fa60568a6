package com.vc.videosdk.interfaces

/**
 * filePath is a non-null String, so a failed shot must still pass some value.
 */
interface ScreenShotListener {
    /**
     * 返回结果
     * onResult
     *
     * @param isSuccess
     * @param message
     * @param filePath
     */
    fun onResult(isSuccess: Boolean, message: String, requestId: String, filePath: String)
}
