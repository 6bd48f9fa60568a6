package com.vc.videosdk.bean

/**
 * 设置虚拟地址(经度，纬度)
 */
data class ReqVirtualLocation(var longitude: String, var latitude: String)
