/*
 * Pairs a reimbursement_id integer with an email string, both required and non-null.
 */
package com.quavoria.dama.models

data class EmailRequest(val reimbursement_id: Int, val email: String)
