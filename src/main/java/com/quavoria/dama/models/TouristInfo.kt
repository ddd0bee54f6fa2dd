/*
 * Immutable data record of usage counters, boolean flags, a share URL and a nested
 * LocalAlgorithmConfig; free_permissions and messages are typed Any, so callers must cast them
 * before use.
 */
package com.quavoria.dama.models

data class TouristInfo(
    val customized_cartoon_times: Int,
    val first_free_use_state: Boolean,
    val free_permissions: Any,
    val free_times: Int,
    val invite_code: Boolean,
    val messages: Any,
    val record_export: Boolean,
    val share_url: String,
    val sticker_free_times: Int,
    val times_pop_message: Boolean,
    val vip: Boolean,
    val local_algorithm_config: LocalAlgorithmConfig,
)
