/*
 * Request pairing an oss_id with points, a list of integer lists.
 */
package com.quavoria.dama.models

data class CorrectionRequest(
    val oss_id: Int,
    val points: List<List<Int>>
)
