/*
 * Response extending BaseResponse with a required voice_note string and a nullable message.
 */
package com.quavoria.dama.models

data class VoiceResponse(
    val voice_note: String,
    val message: String?
) : BaseResponse()
