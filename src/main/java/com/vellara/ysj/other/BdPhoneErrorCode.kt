package com.vellara.ysj.other

/**
 * 百度云机 SDK 错误码的提示文字
 */
class BdPhoneErrorCode {
    companion object {
        fun getReadableMessage(code: Int): String = when (code) {
            -1 -> "已断开连接"
            20004, 20005 -> "长时间未操作设备"
            9 -> "连接超时"
            21, 352 -> "鉴权失败"
            404 -> "网络请求失败"
            902 -> "会话超时"
            10005 -> "云机组件加载失败"
            10006, 10012 -> "未收到云机画面"
            20003, 330206 -> "云机连接信息有误"
            65520 -> "不支持云机的视频格式"
            100001 -> "云机组件未初始化"
            196628 -> "网络连接已断开"
            330101 -> "连接令牌为空"
            330201 -> "网络异常"
            330204, 330205 -> "连接云机失败"
            else -> if (code.toString().startsWith("26")) "网络异常" else "未知错误"
        }
    }
}
