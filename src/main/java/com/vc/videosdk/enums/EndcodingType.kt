package com.vc.videosdk.enums

/**
 * Chooses hardware or software decoding; it has no integer value, only name and ordinal.
 */
enum class EndcodingType {
    HARD, //硬件解码
    SOFTWARE, //软件解码
}
