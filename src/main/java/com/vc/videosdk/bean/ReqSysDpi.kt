package com.vc.videosdk.bean

/**
 * 设置分辨率
 * [dpi]：分辨率
 */
data class ReqSysDpi(var dpi: Int)
