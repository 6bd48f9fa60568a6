package com.vc.videosdk.bean

/**
 * 摇一摇
 * [value]：强度
 */
data class ReqSettingShake(var value: Int)
