package com.vc.videosdk.bean

/**
 * 启动应用
 * [package_name]：应用ID/包名
 */
data class ReqStartApp(var package_name: String)
