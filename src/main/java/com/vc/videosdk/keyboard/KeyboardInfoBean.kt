/*
 * Mutable type string plus a nested Data holding keyboard text and an integer position.
 */
package com.vc.videosdk.keyboard

data class KeyboardInfoBean(
    var type: String,
    var data: Data
) {
    data class Data(
        @JvmField var KeyBoardData: String,
        var position: Int
    )
}
