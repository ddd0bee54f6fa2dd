/*
 * Streams a file as an OkHttp request body in 2048-byte chunks and reports the running byte count
 * to a listener after each chunk.
 */
package com.quavoria.dama.network

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * Desc : 上传进度监听
 */
class ProgressRequestBody(
    private val file: File,
    private val contentType: String,
    private val listener: (uploaded: Long, total: Long) -> Unit
) : RequestBody() {

    /**
     * Read once at construction; if the file changes size before upload, the declared length no
     * longer matches what writeTo sends.
     */
    private val contentLength: Long = file.length()

    override fun contentType(): MediaType = contentType.toMediaType()

    override fun contentLength(): Long = contentLength

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        val fileLength = contentLength()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        FileInputStream(file).use { inputStream ->
            var uploaded = 0L
            var read: Int
            while ((inputStream.read(buffer).also { read = it }) != -1) {
                sink.write(buffer, 0, read)
                sink.flush()
                uploaded += read

                // The count is cumulative: a 5000-byte file reports 2048, 4096, then 5000. An
                // empty file never calls the listener, and a repeated writeTo restarts the count
                // from zero.
                listener.invoke(uploaded, fileLength)
            }
            sink.flush()
        }
    }

    companion object {
        private const val DEFAULT_BUFFER_SIZE = 2048
    }
}
