/*
 * Extends BaseResponse with a list of StyleBean groups and three URL strings.
 */
package com.quavoria.dama.models

data class StyleResponse(val data: List<StyleBean>, val customer_url: String,
                         val none_image_url: String, val custom_style_add_image_url: String): BaseResponse()
