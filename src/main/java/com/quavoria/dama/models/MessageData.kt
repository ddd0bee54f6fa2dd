/*
 * One message entry with a read flag and button title/action text.
 */
package com.quavoria.dama.models

data class MessageData(
    val message_key: String,
    val title: String,
    val is_read: Boolean,
    val content: String,
    val button_title: String,
    val button_action: String,
)
