/*
 * Pairs a category name with its background color, kept as a string.
 */
package com.quavoria.dama.models

data class CategoryBean(
    val name: String,
    val bg_color: String
) {
}
