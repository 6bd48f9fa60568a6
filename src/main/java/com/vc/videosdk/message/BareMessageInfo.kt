/*
 * Minimal message holding only a request id and type, with no content or timeout.
 */
package com.vc.videosdk.message

data class BareMessageInfo(
    var request_id: String,
    var type: String
)
