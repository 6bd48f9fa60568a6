package com.vc.videosdk.bean

/**
 * 吹气
 * [value]：强度
 */
data class ReqSettingBlow(var value: Int)
