/*
 * Data class whose duration, resolution and frame_rate are all nullable, so any may be absent.
 */
package com.quavoria.dama.models

data class VideoInfo(
    val duration: Double?,
    val resolution: String?,
    val frame_rate:Double?
)
