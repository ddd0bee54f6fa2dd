/*
 * Carries the paging position and optional filters for a receipt list query, such as time ranges,
 * price bounds, payment ways, tags and use state. Every filter defaults to null, so a caller sets
 * only the criteria it needs.
 */
package com.quavoria.dama.models

/**
 * Only page_index and page_size have no defaults, so every instance must supply both.
 */
data class QueryReceiptListRequest(val page_index: Int,
                                   val page_size: Int,
                                   val start_time: String?=null,
                                   val end_time: String?=null,
                                   val mini_price: Int?=null,
                                   val max_price: Int?=null,
                                   val pay_way: List<String>? = null,
                                   val tags: List<String> ?=null,
                                   val name: String?=null,
                                   val receipt_start_time: String?=null,
                                   val receipt_end_time: String?=null,
                                   val use_state: Boolean?=null
)
