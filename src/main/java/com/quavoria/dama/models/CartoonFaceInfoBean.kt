/*
 * Describes one face: identity, two stored object names, box and optional style id.
 */
package com.quavoria.dama.models

data class CartoonFaceInfoBean(
    val identity: Int,
    var result_face_oss_name: String,
    var result_face_oss_name_origin: String,
    var box: List<Int>,
    var style_id: Int? =null
)
