package com.vc.videosdk.bean

/**
 * 订阅主题
 * [topic]：主题
 */
data class ReqSubscribeTopic(var topic: String)
