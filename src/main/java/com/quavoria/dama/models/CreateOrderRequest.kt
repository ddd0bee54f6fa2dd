/*
 * Order request; identitys is the only non-null field, and need_free_pay defaults to false.
 */
package com.quavoria.dama.models

data class CreateOrderRequest(
    val origin_oss_name: String?,
    val video_duration: Double?,
    val identitys: List<Identity>,
    val scan_id: Int?,
    val member_type: String? = null,
    val need_free_pay: Boolean? = false,
    val no_time_limit: Boolean? = null
)
