package com.vc.videosdk

object Constant {
    //预览帧类型：图片
    const val PICTURE_TYPE: Byte = 1

    //预览帧类型：控制数据
    const val CONTROL_TYPE: Byte = 2
}
