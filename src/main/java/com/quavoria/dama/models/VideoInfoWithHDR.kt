package com.quavoria.dama.models

/**
 * 合并的视频信息和HDR信息
 */
data class VideoInfoWithHDR(
    val videoInfo: VideoMediaInfo,
    val hdrInfo: HDRInfo?
)
