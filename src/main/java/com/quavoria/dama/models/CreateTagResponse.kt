/*
 * Response data carrying a tag's integer id and its background color as a string.
 */
package com.quavoria.dama.models

data class CreateTagResponse(val tag_bg_color: String,
                             val tag_id: Int): BaseResponse()
