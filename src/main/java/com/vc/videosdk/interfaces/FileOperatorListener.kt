package com.vc.videosdk.interfaces

/**
 * onProgress takes a bare Int. Only onSuccess carries a file path, while onFail passes just
 * message and requestId.
 */
interface FileOperatorListener {
    /**
     * 传输中
     * onProgress
     *
     * @param progressValue
     */
    fun onProgress(progressValue: Int)

    /**
     * onSuccess
     *
     * @param message
     * @param filePath 文件路径
     */
    fun onSuccess(message: String, requestId: String, filePath: String)

    /**
     * onFail
     *
     * @param message
     */
    fun onFail(message: String, requestId: String)
}
