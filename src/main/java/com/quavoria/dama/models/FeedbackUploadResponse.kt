/*
 * Upload reply carrying put_url and image_code; extends BaseResponse.
 */
package com.quavoria.dama.models

data class FeedbackUploadResponse(
    val put_url: String,
    val image_code: String
) : BaseResponse()
