/*
 * Gson maps JSON keys straight onto these snake_case field names, including each piece's num,
 * begin, end and md5.
 */
package com.vc.videosdk.net.bean

import java.util.ArrayList

data class FileMessageBean(
    var file_md5: String,
    var piece_count: Int,
    var pieces: ArrayList<FilePieceBean>
) {
    data class FilePieceBean(
        var num: Int,
        var begin: Long,
        var end: Long,
        var md5: String
    )
}
