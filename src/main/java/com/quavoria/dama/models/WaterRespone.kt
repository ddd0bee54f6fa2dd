/*
 * Response extending BaseResponse that carries one URL field, watermark_url.
 */
package com.quavoria.dama.models

data class WaterRespone(
    val watermark_url: String
) : BaseResponse()
