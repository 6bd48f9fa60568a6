/*
 * Starts XLogUtil logging when the application is created, after the base Application setup runs.
 */
package com.vc.videosdk

import android.app.Application
import com.vc.videosdk.xlog.XLogUtil

class VideoSdkApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        XLogUtil.init()
    }
}
