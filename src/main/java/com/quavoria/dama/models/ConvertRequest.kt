/*
 * Request payload holding a single oss_id and no other fields.
 */
package com.quavoria.dama.models

data class ConvertRequest(
    val oss_id: Int,
)
