/*
 * Pairs a list of InviteInfoResult with two strings; unlike the other response classes here, it
 * has no BaseResponse parent.
 */
package com.quavoria.dama.models

data class InviteRecordRespone(
        val result:List<InviteInfoResult>,
        val free_use_month_str:String,
        val user_num_str:String
)
