/*
 * Adds a result list of ConvertBean entries on top of BaseResponse.
 */
package com.quavoria.dama.models

data class ConvertResponse(
    val result: List<ConvertBean>
) : BaseResponse()
