package com.vc.videosdk.bean

/**
 * 应用预览设置
 * [package_name]：应用ID/包名
 * [opt]：操作
 */
data class ReqAppPreView(var package_name: String, var opt: Int)
