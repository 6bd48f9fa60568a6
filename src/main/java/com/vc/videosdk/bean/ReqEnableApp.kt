package com.vc.videosdk.bean

/**
 * 启用应用
 * [package_name]：应用ID/包名
 */
data class ReqEnableApp(var package_name: String)
