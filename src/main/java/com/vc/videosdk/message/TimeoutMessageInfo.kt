/*
 * Request id and type plus an integer timeout, with no content field.
 */
package com.vc.videosdk.message

data class TimeoutMessageInfo(
    var request_id: String,
    var type: String,
    var timeout: Int
)
