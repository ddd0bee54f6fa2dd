/*
 * Groups one user's invite code and link, rank and transaction list, with every money total kept
 * as a String; only qrCodeUrl may be null, and it defaults to null when omitted.
 */
package com.quavoria.dama.models

data class AffiliateData(
    val userName: String,
    val userId: String,
    val inviteCode: String,
    val inviteLink: String,
    val qrCodeUrl: String? = null,
    val totalCommission: String,
    val pendingEarnings: String,
    val topEarnings: String,
    val userRank: Int,
    val transactions: List<AffiliateTransaction>
)
