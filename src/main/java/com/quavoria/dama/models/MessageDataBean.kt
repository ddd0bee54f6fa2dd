/*
 * Message entry with key, button text and allow-to-close and default-expand flags.
 */
package com.quavoria.dama.models

data class MessageDataBean(
    val key: String,
    val content: String,
    val button_title: String,
    val button_action: String,
    val allow_to_close: Boolean,
    val default_expand: Boolean,
)
