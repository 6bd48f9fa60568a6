/*
 * Forwards each upload percentage unchanged to the FileOperatorListener, and does nothing when
 * none was given.
 */
package com.vc.videosdk.utils

import com.vc.videosdk.interfaces.FileOperatorListener
import com.vc.videosdk.net.interfaces.ProgressListener

class UploadFileRequestBodyListener internal constructor(private val listener: FileOperatorListener?) : ProgressListener {
    override fun onProgress(progressValue: Int) {
            listener?.onProgress(progressValue)
    }
}
