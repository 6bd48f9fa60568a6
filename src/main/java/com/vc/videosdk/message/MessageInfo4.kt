package com.vc.videosdk.message

data class MessageInfo4<T>(
    var request_id: String,
    var type: String,
    var content: T
)
