/*
 * Pairs a required integer id with a required, non-null title string.
 */
package com.quavoria.dama.models

data class EditStaticRecordRequest(val id: Int, val title: String)
