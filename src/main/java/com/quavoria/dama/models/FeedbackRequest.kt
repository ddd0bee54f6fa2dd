/*
 * Feedback text, with oss_names and contact_way optional and null by default.
 */
package com.quavoria.dama.models

data class FeedbackRequest(
    val content: String,
    val oss_names: List<String>? = null,
    val contact_way: String? = null
)
