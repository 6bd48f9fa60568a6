package com.vc.videosdk.bean

/**
 * Root设置
 * [root]：开启或关闭，root 命令集和 su 命令集均关闭，0 关闭，1 开启
 */
data class ReqSysRoot(var root: Int)
