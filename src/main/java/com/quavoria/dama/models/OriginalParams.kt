/*
 * Groups file type, suffix, sign, content type and a VideoInfo into one value.
 */
package com.quavoria.dama.models

data class OriginalParams(val file_type: String, val suffix: String, val file_sign: String,
                          val video_info: VideoInfo, val content_type: String)
