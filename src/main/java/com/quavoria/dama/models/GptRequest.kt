/*
 * Holds prompt and data strings; response_format is untyped and defaults to null.
 */
package com.quavoria.dama.models

class GptRequest(
    val prompt: String,
    val data: String,
    val response_format: Any? = null
)
