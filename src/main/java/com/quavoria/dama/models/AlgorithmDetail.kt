/*
 * Pairs a style name and its numeric style_id with a category, dama_object and AlgorithmParams.
 */
package com.quavoria.dama.models

data class AlgorithmDetail(
    val category: String,
    val dama_object: String,
    val params: AlgorithmParams,
    val style: String,
    val style_id: Int
)
