/*
 * Holds video track properties with every field defaulted, so callers fill only known values;
 * mimeType defaults to H.264 (AVC).
 */
package com.quavoria.dama.models

import android.media.MediaFormat

data class VideoMediaInfo(
    val codec: String = "",
    val mimeType: String = MediaFormat.MIMETYPE_VIDEO_AVC,
    val width: Int = 0,
    val height: Int = 0,
    val bitrate: Long = 0,
    val duration: Double = 0.0,
    val fps: Double = 0.0,
    val pixelFormat: String = "",
    val rotate: Int = 0,
    val frameCount: Int = 0
)
