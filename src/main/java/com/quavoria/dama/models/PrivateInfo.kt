/*
 * Groups three required strings: response format, user content and prompt.
 */
package com.quavoria.dama.models

data class PrivateInfo(
    val response_format: String,
    val user_content: String,
    val prompt: String
)
