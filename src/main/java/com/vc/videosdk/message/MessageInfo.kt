/*
 * Request id, type, nullable generic content and an integer timeout in one message.
 */
package com.vc.videosdk.message

data class MessageInfo<T>(
    var request_id: String,
    var type: String,
    var content: T?,
    var timeout: Int
)
