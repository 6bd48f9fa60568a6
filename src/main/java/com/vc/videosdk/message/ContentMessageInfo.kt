/*
 * Request id and type plus a non-null generic content payload, with no timeout.
 */
package com.vc.videosdk.message

data class ContentMessageInfo<T>(
    var request_id: String,
    var type: String,
    var content: T
)
