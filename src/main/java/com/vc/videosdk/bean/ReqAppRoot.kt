package com.vc.videosdk.bean

/**
 * 应用Root设置
 * [root]：0 关闭，1 开启
 * [package_list]：应用ID/包名列表
 */
data class ReqAppRoot(var root: Int, var package_list: List<String>)
