/*
 * Builds request ids: both creatId overloads call generateUniqueRandom, so each call returns a
 * fresh random UUID string.
 */
package com.vc.videosdk.utils

import java.util.UUID

object RequestIdCreatUtil {

    fun creatId(type: String): String {
        return generateUniqueRandom().toString()
    }

    fun creatId(): String {
        return generateUniqueRandom().toString()
    }

    /**
     * 生成唯一的请求id
     */
    fun generateUniqueRandom(): String {
        val uuid = UUID.randomUUID()
        return uuid.toString()
    }

}
