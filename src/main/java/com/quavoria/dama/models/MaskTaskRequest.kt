/*
 * Immutable request for a mask task; the identity list may contain null entries.
 */
package com.quavoria.dama.models

data class MaskTaskRequest(
    val intermediate_data_oss_name: String,
    val identitys: List<Identity?>,
    val order_id: String,
    val need_watermark: Boolean,
    val face_coding_size: String,
)
