/*
 * Forwards video statistics from VideoInfoCalculateUtil to the surface view's stream listener,
 * switching onto the view's main handler before delivering them.
 */
package com.vc.videosdk

import com.vc.videosdk.utils.VideoInfoCalculateUtil

class StreamInfoForwarder(
    private val surfaceView: VcSurfaceView
) : VideoInfoCalculateUtil.VideoInfoListener {
    override fun callbackStatus(
        frameWidth: Int?,
        frameHeight: Int?,
        frameRate: String?,
        delay: Float,
        receivePerSecond: Int,
        packetLossRate: String,
        decodeTime: String
    ) {
        // The listener is read and called later, on the handler's thread, not on the thread that
        // reported the statistics.
        surfaceView.mMainHandler.post {
            val listener = surfaceView.mVcStreamListener
            if (listener != null) {
                // A null frame rate is passed on as an empty string, while width and height stay
                // nullable.
                listener.streamInfo(
                    frameWidth,
                    frameHeight,
                    frameRate ?: "",
                    delay,
                    receivePerSecond,
                    packetLossRate,
                    decodeTime
                )
            }
        }
    }
}
