/*
 * Mutable data class of four strings, with generated equals, hashCode and copy.
 */
package com.vc.videosdk.keyboard

data class DeviceInfoBean(
    var type: String,
    var sdk_version: String,
    var user_identity: String,
    var user_ip: String
)
