package com.vc.videosdk.bean

/**
 * 开启实时预览
 * [interval] ; 间隔刷新时间 */
/** [width] : 图片_宽  */
/** [height] : 图片_高  */
/** [quality] : 质量  */
data class ReqSysPreviewStart(
    var interval: String,
    var width: String,
    var height: String,
    var quality: String
)
