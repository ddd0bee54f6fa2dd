/*
 * Holds one reimbursement entry's text fields and count; Java-serializable.
 */
package com.quavoria.dama.models

import java.io.Serializable

data class ReimbursementBean(
    val name: String,
    val department: String,
    val time: String,
    val count: Int,
    val reason: String
) : Serializable
