/*
 * Serializable commission entry: amount is mutable, every later field defaults to null.
 */
package com.quavoria.dama.models

import java.io.Serializable

data class CommissionBean(
    val name: String?,
    var amount: Int,
    val key: Int? = null,
    val name_amount_coordinate: List<List<Int>>? = null,
    val add: Boolean? = null,
    val page: Int? = null
) : Serializable
