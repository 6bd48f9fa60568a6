/*
 * Three scaling modes for a stream; entries carry no extra values.
 */
package com.vc.videosdk.enums

enum class StreamScaleType {
    SCALE_ASPECT_FIT,
    SCALE_ASPECT_FILL,
    SCALE_ASPECT_BALANCED
}
