/*
 * Request data that names a tag for one invoice, identified by invoice_id.
 */
package com.quavoria.dama.models

data class CreateTagRequest(val invoice_id: Int, val name: String)
