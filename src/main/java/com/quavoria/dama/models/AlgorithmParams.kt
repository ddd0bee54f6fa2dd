/*
 * Holds optional algorithm inputs; every field defaults to null, so callers set only the ones they
 * have.
 */
package com.quavoria.dama.models

data class AlgorithmParams(
    val expand_box: List<Float>? = null ,
    val eyes_center: List<List<Int>>? = null,
    var image_url:String? = null,
    val mouth_corners_similarity: List<List<Int>>? = null,
    val profile_two_sides_similarity: List<List<Int>>? = null,
    val scale: Float? = null ,
    val nicknames:List<String>? = null,
    val sticker_oss_urls:List<String>? = null
)
