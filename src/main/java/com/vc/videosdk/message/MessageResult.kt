/*
 * Reply with request id, code, message and data; only type is read-only.
 */
package com.vc.videosdk.message

data class MessageResult(
    var request_id: String,
    var code: Int,
    val type: String,
    var message: String,
    var data: String
)
