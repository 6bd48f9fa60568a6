package com.vc.videosdk.xlog

import android.util.Log

/**
 * SDK 日志工具，输出到 android.util.Log
 */
object XLogUtil {
    private const val TAG = "VcVideoSdk"

    fun init() {
        Log.i(TAG, "XLogUtil init")
    }

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
