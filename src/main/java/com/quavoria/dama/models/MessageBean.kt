/*
 * Holds five boolean flags plus two invitation counts that may be null, so callers must handle a
 * missing count.
 */
package com.quavoria.dama.models

data class MessageBean(
    val reimbursement_template: Boolean,
    val processing_new_drafts: Boolean,
    val new_clock: Boolean,
    val new_notification: Boolean,
    val invitation_successful_num: Int?,
    val receive_invitation_successful_num: Int?,
    val new_invitation_record: Boolean,
)
