package com.vc.videosdk.bean

/**
 * 关闭应用
 * [package_name]：应用ID/包名
 */
data class ReqStopApp(var package_name: String)
