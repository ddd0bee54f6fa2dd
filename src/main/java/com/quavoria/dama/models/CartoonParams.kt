/*
 * Pairs an integer style id with a list of floats named expand_box.
 */
package com.quavoria.dama.models

data class CartoonParams(
    val style_id: Int,
    val expand_box: List<Float>
)
