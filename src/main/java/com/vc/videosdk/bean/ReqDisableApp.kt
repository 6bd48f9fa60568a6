package com.vc.videosdk.bean

/**
 * 禁用应用
 * [package_name]：应用ID/包名
 */
data class ReqDisableApp(var package_name: String)
