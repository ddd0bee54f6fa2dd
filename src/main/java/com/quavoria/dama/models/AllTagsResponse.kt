/*
 * Response that wraps a list of TagBean under the field name tags.
 */
package com.quavoria.dama.models

data class AllTagsResponse(
    val tags: List<TagBean>
): BaseResponse()
