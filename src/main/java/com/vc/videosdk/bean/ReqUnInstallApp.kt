package com.vc.videosdk.bean

/**
 * 卸载应用
 * [package_name]：应用ID/包名
 */
data class ReqUnInstallApp(var package_name: String)
