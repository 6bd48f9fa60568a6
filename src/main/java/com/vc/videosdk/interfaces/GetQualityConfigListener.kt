/*
 * Single no-argument callback, onFinish, carrying no result or error data.
 */
package com.vc.videosdk.interfaces

interface GetQualityConfigListener {
    /**
     * 返回结果
     * onFinish
     *
     */
    fun onFinish()
}
