/*
 * Immutable data class for one entry: two strings, a month count and an is_new flag.
 */
package com.quavoria.dama.models

data class InviteRecord(
        val create_time: String,
        val member_month: Int,
        val vip_expiration_time: String,
        val is_new: Boolean
)
