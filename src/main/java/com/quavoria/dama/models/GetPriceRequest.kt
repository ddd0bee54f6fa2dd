/*
 * Request holding video_duration and a list of style_ids, both required and non-null.
 */
package com.quavoria.dama.models

data class GetPriceRequest(
    val video_duration: Int,
    val style_ids: List<Int>
)
