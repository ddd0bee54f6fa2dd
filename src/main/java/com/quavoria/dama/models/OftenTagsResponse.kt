/*
 * Wraps one OftenTagsBean as result in a BaseResponse subtype.
 */
package com.quavoria.dama.models

data class OftenTagsResponse(
        val result: OftenTagsBean
) : BaseResponse()
