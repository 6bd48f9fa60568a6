package com.vc.videosdk.bean

/**
 * 设置剪贴板
 * [content]：剪贴板内容
 */
data class ReqClipboard(var content: String)
