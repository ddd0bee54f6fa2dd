/*
 * Request body carrying two required strings, oss_key and dama_object.
 */
package com.quavoria.dama.models

data class CreateCustomerStyleRequest(
        val oss_key: String,
        val dama_object: String
)
