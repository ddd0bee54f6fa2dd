/*
 * Request body with scene and suffix; params defaults to null when omitted.
 */
package com.quavoria.dama.models

data class UploadRequest(
    val scene: String,
    val suffix: String,
    val params: ParamsDataBean? = null,
)
