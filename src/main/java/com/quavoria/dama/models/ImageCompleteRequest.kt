package com.quavoria.dama.models

/**
 * size and box are plain integer lists, and their lengths are not checked.
 */
data class ImageCompleteRequest(
    val oss_name: String,
    val size: List<Int>,
    val box: List<Int>
)
