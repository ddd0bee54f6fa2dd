/*
 * Request data that pairs an oss_id with a list of invoice ids.
 */
package com.quavoria.dama.models

data class CreateTemplateRequest(val oss_id: Int, val invoice_ids: List<Int>)
