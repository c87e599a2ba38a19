/*
 * Wraps an OkHttp response body so reading it reports download progress. The wrapped body still
 * supplies the content type and length, while source() hands back a counting stream that calls the
 * listener after each read with the bytes read so far, the total length and an end flag.
 */
package com.iot.inspection.ext

import java.io.IOException
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio

class ProgressResponseBody(
    private val responseBody: ResponseBody,
    val progressListener: (Long, Long, Boolean) -> Unit
) : ResponseBody() {
    /**
     * Created on the first source() call and reused afterwards, so every read passes through the
     * same counter.
     */
    private var bufferedSource: BufferedSource? = null

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun source(): BufferedSource {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(countingSource(responseBody.source()))
        }
        return bufferedSource!!
    }

    // Wraps the source so every read reports the running byte count to the listener.
    private fun countingSource(source: BufferedSource) = object : ForwardingSource(source) {
        private var totalBytesRead: Long = 0

        @Throws(IOException::class)
        override fun read(sink: Buffer, byteCount: Long): Long {
            val bytesRead = super.read(sink, byteCount)
            // A read of -1 marks the end of the stream and adds nothing; for example, reads of
            // 8192, 4000 and then -1 report 8192, 12192 and 12192 with done set to true.
            totalBytesRead += if (bytesRead != -1L) bytesRead else 0
            // contentLength() can be -1 when the length is unknown, so listeners should not divide
            // by it without checking.
            progressListener(totalBytesRead, contentLength(), bytesRead == -1L)
            return bytesRead
        }
    }
}
