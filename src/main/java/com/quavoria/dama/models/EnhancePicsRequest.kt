/*
 * Carries a list of invoice_ids integers; the constructor also accepts an empty list.
 */
package com.quavoria.dama.models

data class EnhancePicsRequest(val invoice_ids: List<Int>)
