/*
 * Describes one numbered transaction, with its time and money amounts kept as Strings and its
 * state as a TransactionStatus.
 */
package com.quavoria.dama.models

data class AffiliateTransaction(
    val transactionNumber: Int,
    val activatedTime: String,
    val paymentAmount: String,
    val commissionEarned: String,
    val status: TransactionStatus
)
