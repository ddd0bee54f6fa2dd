/*
 * Sends one flag, need_auto_frame_rate, which has no default and so must always be given.
 */
package com.quavoria.dama.models

data class OriginRequest(
        val need_auto_frame_rate: Boolean
)
