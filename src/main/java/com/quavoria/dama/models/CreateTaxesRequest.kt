/*
 * Request data carrying nothing but a list of invoice ids.
 */
package com.quavoria.dama.models

data class CreateTaxesRequest(val invoice_ids: List<Int>)
