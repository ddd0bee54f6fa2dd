/*
 * Wraps a single list of ids, the same kind of id each AlgorithmDetail holds in style_id.
 */
package com.quavoria.dama.models

data class AlgorithmDetailRequest(
    val style_ids: List<Int>
)
