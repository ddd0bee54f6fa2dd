/*
 * Immutable data holding a link, a password, a creation time string and the invoice ids it covers.
 */
package com.quavoria.dama.models

data class CreateTaxesBean(val link_url: String,
                           val id: Int,
                           val password: String,
                           val invoice_ids: List<Int>,
                           val create_time: String)
