/*
 * Pairs a fixed identity and face URL with mutable selection and attach_url fields.
 */
package com.quavoria.dama.models

data class DamaTypeBean(
    val identity: Int,
    val result_face_url: String,
    var is_selected: Boolean,
    var attach_url:String
)
