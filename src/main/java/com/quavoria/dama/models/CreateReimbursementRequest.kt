/*
 * Immutable request data that pairs a ReimbursementBean with an oss_id, a template_id and a list
 * of invoice ids.
 */
package com.quavoria.dama.models

data class CreateReimbursementRequest(val oss_id: Int,
                                      val info: ReimbursementBean,
                                      val invoice_ids: List<Int>,
                                      val template_id: Int)
