/*
 * Response that wraps a list of TagBean under the field name result.
 */
package com.quavoria.dama.models

data class AllTagResponse(
    val result: List<TagBean>
): BaseResponse()
