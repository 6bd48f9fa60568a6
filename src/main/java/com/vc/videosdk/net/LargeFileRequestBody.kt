/*
 * Streams a file as an upload body in chunks of up to 4096 bytes and reports whole-percent
 * progress to the listener as bytes are written; no content type is declared and the length is the
 * file size.
 */
package com.vc.videosdk.net

import com.vc.videosdk.net.interfaces.ProgressListener
import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.source

/**
 * 大文件和进度监听的RequestBody
 */
class LargeFileRequestBody constructor(
    private val file: File,
    private val listener: ProgressListener
) : RequestBody() {

    private var mProgressValue: Int = 0

    override fun contentType(): MediaType? = null

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        file.source().use { source ->
            var total = 0L
            var read: Long
            val sinkBuffer = Buffer()
            while (source.read(sinkBuffer, DEFAULT_BUFFER_SIZE.toLong()).also { read = it } != -1L) {
                sink.write(sinkBuffer, read)
                total += read
                // Example: 4096 of 10000 bytes gives 40; the listener fires only when this is
                // above 0 and differs from the last reported value.
                val progress = (total * 100f / file.length()).toInt()
                if (progress > 0 && mProgressValue != progress) {
                    mProgressValue = progress
                    listener.onProgress(mProgressValue)
                }
            }
        }
    }

    companion object {
        private const val DEFAULT_BUFFER_SIZE = 4096
    }
}
