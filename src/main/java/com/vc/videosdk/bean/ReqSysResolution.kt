package com.vc.videosdk.bean

/**
 * 设置分辨率
 * [width]：宽 [height]：高
 */
data class ReqSysResolution(var width: Int, var height: Int)
