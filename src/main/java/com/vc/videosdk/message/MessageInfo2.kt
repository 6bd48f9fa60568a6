package com.vc.videosdk.message

data class MessageInfo2(
    var request_id: String,
    var type: String
)
