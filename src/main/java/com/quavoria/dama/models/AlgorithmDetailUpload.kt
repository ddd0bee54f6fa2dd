/*
 * Bundles an upload's category, object, style, style id, image id and AlgorithmParams.
 */
package com.quavoria.dama.models

data class AlgorithmDetailUpload(
    val category: String,
    val dama_object: String,
    val params: AlgorithmParams,
    val style: String,
    val style_id: Int,
    val imageId: Int
)
