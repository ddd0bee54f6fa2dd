/*
 * Plain class, not a data class, so instances compare by identity rather than by their three URL
 * fields.
 */
package com.quavoria.dama.models

class UploadResponse(
    val oss_name: String,
    val put_url: String,
    val download_url: String
)
