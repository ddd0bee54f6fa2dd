/*
 * Invitation share details with a nullable code and an accepted-invitation flag.
 */
package com.quavoria.dama.models

data class InvitationDataBean(
    val code: String?,
    val share_url: String,
    val title: String,
    val describe: String,
    val have_accepted_an_invitation: Boolean
)
