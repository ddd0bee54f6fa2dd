/*
 * Request body naming scene, file suffix and content type, with an optional nullable extra string.
 */
package com.quavoria.dama.models

data class UploadInfoResultRequest(
    val scene:String,
    val suffix:String,
    val extra:String?,
    val content_type:String,
)
