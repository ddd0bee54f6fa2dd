package com.quavoria.dama.models

import android.graphics.Bitmap

// 合并结果类
data class CombinedResult(
    val imageId: Int,  // 图片的唯一标识
    val bitmap: Bitmap? = null,
    val category: String,
    val dama_object: String,
    val style: String,
    val style_id: Int,
    val expand_box: List<Float>? = null,
    val eyes_center: List<List<Int>>? = null,
    val mouth_corners_similarity: List<List<Int>>? = null,
    val profile_two_sides_similarity: List<List<Int>>? = null,
    val box_ori: List<Int>? = null,
    val box_fmt: List<Int>? = null,
    val scale: Float? = null,
    val bitmaps: List<Bitmap>? = null,
    val nicknames: List<String>? = null
)
