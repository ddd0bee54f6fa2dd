/*
 * Feedback reply carrying a message and a complimentary_membership flag; extends BaseResponse.
 */
package com.quavoria.dama.models

data class FeedbackResponse(
    val complimentary_membership: Boolean,
    val message: String
): BaseResponse()
