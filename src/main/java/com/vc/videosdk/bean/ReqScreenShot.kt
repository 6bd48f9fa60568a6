package com.vc.videosdk.bean

/**
 * 截图
 * [quality]：图片质量
 * [disable]：是否不保存到云机相册
 */
data class ReqScreenShot(var quality: Int, var disable: Boolean)
