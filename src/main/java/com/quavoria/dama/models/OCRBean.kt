/*
 * Pairs a text label with its coordinates, stored as a list of integer lists.
 */
package com.quavoria.dama.models

data class OCRBean(
        val label: String,
        val coordinate: List<List<Int>>
)
