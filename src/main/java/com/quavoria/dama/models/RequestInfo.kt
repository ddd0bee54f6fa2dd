/*
 * Request parameters: from_receipt_list is required, while both ids and template_id may be null.
 */
package com.quavoria.dama.models

data class RequestInfo(
    /** 历史单还是最新填写的单 */
    val from_receipt_list: Boolean,
    val id: Int?,
    val id_list: List<Int>?,
    val template_id: Int?

)
