/*
 * A plain class rather than a data class, so equals compares references; it holds two strings.
 */
package com.quavoria.dama.models

class InviteInfoResult (
        val create_time:String,
        val free_permission_str:String
)
