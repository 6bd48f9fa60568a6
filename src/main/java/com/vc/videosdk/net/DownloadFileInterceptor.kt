/*
 * Rebuilds each request with fixed Authorization, X-Request-ID and JSON Content-Type headers, plus
 * Range when non-empty, then passes it on.
 */
package com.vc.videosdk.net

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class DownloadFileInterceptor constructor(
    val authorization: String,
    val requestId: String,
    val range: String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request.Builder = chain.request().newBuilder()
        request.addHeader("Authorization", authorization)
        request.addHeader("X-Request-ID", requestId)
        request.addHeader("Content-Type", "application/json")
        // An empty range string means no Range header is sent, so the whole body is requested.
        if (range.isNotEmpty()) {
            request.addHeader("Range", range)
        }
        return chain.proceed(request.build())

    }
}
