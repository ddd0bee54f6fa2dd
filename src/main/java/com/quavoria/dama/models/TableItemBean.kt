/*
 * Only name and categoryName may be null, and categoryName defaults to null.
 */
package com.quavoria.dama.models

data class TableItemBean (
        val name: String?,
        val amount: Int,
        val targetCurrencySign: String,
        val categoryName: String? = null)
