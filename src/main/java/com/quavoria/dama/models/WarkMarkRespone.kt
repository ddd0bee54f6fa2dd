/*
 * Response extending BaseResponse that carries a single URL field, result_oss_url.
 */
package com.quavoria.dama.models

class WarkMarkRespone(
    val result_oss_url: String,
) : BaseResponse()
