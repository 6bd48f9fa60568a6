/*
 * Adds Authorization and X-Request-ID to every request, and Upload-Offset and Upload-Type only
 * when their strings are non-empty, so one instance fixes these values for all calls of its
 * client.
 */
package com.vc.videosdk.net

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class RequestInterceptor constructor(
    val authorization: String,
    val requestId: String,
    val offset: String,
    val uploadType: String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request.Builder = chain.request().newBuilder()
        request.addHeader("Authorization", authorization)
        request.addHeader("X-Request-ID", requestId)
        if (offset.isNotEmpty()) {
            request.addHeader("Upload-Offset", offset)
        }
        if (uploadType.isNotEmpty()) {
            request.addHeader("Upload-Type", uploadType)
        }
        return chain.proceed(request.build())

    }
}
