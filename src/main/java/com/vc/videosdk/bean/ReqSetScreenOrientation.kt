package com.vc.videosdk.bean

/**
 * 设置屏幕方向
 * [orientation]：屏幕方向
 */
data class ReqSetScreenOrientation(var orientation: Int)
