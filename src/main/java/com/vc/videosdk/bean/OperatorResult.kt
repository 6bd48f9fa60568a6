package com.vc.videosdk.bean

import com.vc.videosdk.custom.OperatorListener
import java.util.Timer

/**
 * 经预览连接发出的操作，等待返回
 */
data class OperatorResult(var requestId: String, var listener: OperatorListener?, var timer: Timer?)
