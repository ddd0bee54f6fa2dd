/*
 * Holds four immutable Int figures; as a data class, equality compares all four values.
 */
package com.quavoria.dama.models

data class StatisticalData(
        val pending_amount: Int,
        val rank: Int,
        val top_earnings: Int,
        val total_commission_amount: Int
)
