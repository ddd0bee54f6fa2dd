package com.quavoria.dama.models

/**
 * Wraps a single product_id string as a read-only data-class value.
 */
data class PayParams(val product_id: String)
