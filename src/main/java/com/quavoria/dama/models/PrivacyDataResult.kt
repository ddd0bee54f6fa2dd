/*
 * Holds one result as plain data: mutable identity, bitmap and maskType, plus optional read-only
 * coordinate lists, extra bitmaps and nicknames, and a scale that defaults to 0f.
 */
package com.quavoria.dama.models

import android.graphics.Bitmap

data class PrivacyDataResult (
    var identity: Int,
    var bitmap:Bitmap? = null,
    var maskType:String,
    val expand_box: List<Float>? = null,
    val eyes_center: List<List<Int>>? = null,
    val mouth_corners_similarity: List<List<Int>>? = null,
    val profile_two_sides_similarity: List<List<Int>>? = null,
    val box_ori: List<Int>? = null,
    val box_fmt: List<Int>? = null,
    val scale: Float = 0f,
    val bitmaps:List<Bitmap>? = null,
    val nickname: List<String>? = null
)
