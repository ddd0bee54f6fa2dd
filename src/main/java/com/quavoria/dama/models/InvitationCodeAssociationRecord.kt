/*
 * One invitation-code record with index, state, activation, payment and commission amounts.
 */
package com.quavoria.dama.models

data class InvitationCodeAssociationRecord(
    val activated: String,
    val commission_amount: Int,
    val index: Int,
    val payment_amount: Int,
    val state: String
)
