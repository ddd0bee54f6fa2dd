/*
 * Describes one item by identity, style_id, image_url, algo_url and face_box, given as nested
 * integer lists.
 */
package com.quavoria.dama.models

data class CartoonBean(
        val identity: Int,
        val image_url: String,
        val style_id: Int,
        val face_box: List<List<Int>>,
        val algo_url: String
)
