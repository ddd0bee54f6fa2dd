/*
 * Data class holding non-null nickname and head_url strings, compared by value.
 */
package com.quavoria.dama.models

data class UserInfoDetail(
    val nickname: String,
    val head_url: String
)
