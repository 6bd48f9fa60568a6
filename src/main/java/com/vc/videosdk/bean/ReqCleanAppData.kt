package com.vc.videosdk.bean

/**
 * 清除应用数据
 * [package_name]：应用ID/包名
 */
data class ReqCleanAppData(var package_name: String)
