/*
 * Adds a single next_email_flag Boolean to what BaseResponse already provides.
 */
package com.quavoria.dama.models

data class EmailResponse(val next_email_flag: Boolean) : BaseResponse()
