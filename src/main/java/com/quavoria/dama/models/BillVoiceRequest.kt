/*
 * Ties a required drafts_id to an optional voice_id and voice_note, both defaulting to null.
 */
package com.quavoria.dama.models

data class BillVoiceRequest(
        val voice_id: Int? =null,
        val drafts_id:Int,
        val voice_note : String? = null
)
