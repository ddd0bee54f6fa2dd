/*
 * Describes a model download: url, filename and expected model_md5 string.
 */
package com.quavoria.dama.models

data class ModelsData(
    val url: String,
    val filename: String,
    val model_md5: String,
)
