package com.vc.videosdk.message

data class MessageInfo3(
    var request_id: String,
    var type: String,
    var timeout: Int
)
