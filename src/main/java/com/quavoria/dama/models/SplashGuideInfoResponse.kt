/*
 * Response model holding an image URL and a title, extending BaseResponse.
 */
package com.quavoria.dama.models

data class SplashGuideInfoResponse(
    val image_url: String,
    val title: String
) : BaseResponse(){}
