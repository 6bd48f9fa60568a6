package com.vc.videosdk.bean

/**
 * 传递应用信息
 * [package_name] : 应用ID/数据包ID
 * [message] : 传递的消息
 */
data class ReqTransmissAppMessage(var package_name: String, var message: String)
