/*
 * Requests a cartoon task; only style id and face infos are required, the rest default to null.
 */
package com.quavoria.dama.models

data class CartoonTaskRequest(
    val style_id: Int,
    val origin_record_name: String? = null,
    val face_infos: List<CartoonFaceInfoBean>,
    val scan_id: Int? = null,
    val dis_box: List<Int>? = null
)
