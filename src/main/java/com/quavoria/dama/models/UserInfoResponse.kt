/*
 * Data class extending BaseResponse with quota counts, flags and nullable nested user_info and
 * local_algorithm_config; two helpers derive booleans.
 */
package com.quavoria.dama.models

/**
 * 用户信息
 */
data class UserInfoResponse(
    val customized_cartoon_times: Int,
    val first_free_use_state: Boolean,
    val free_permissions: String?,
    val free_times: Int,
    val invite_code: Boolean,
    val messages: Any?,
    val record_export: Boolean,
    val share_url: String,
    val sticker_free_times: Int,
    val times_pop_message: Boolean,
    val user_id: String,
    val user_info: UserInfoDetail?,
    val user_type: String,
    val vip: Boolean,
    val local_algorithm_config: LocalAlgorithmConfig?
) : BaseResponse() {
    
    /**
     * Case-sensitive exact match, so "login" or any other user_type yields false.
     */
    fun isLogin(): Boolean {
        return user_type == "LOGIN"
    }
    
    fun isVip(): Boolean {
        return vip
    }
}
