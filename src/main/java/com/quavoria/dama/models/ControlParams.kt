package com.quavoria.dama.models

/**
 * 控制参数
 */
data class ControlParams(
    val force_4g_mode: Boolean,
    val use_invoice_handle_integration: Boolean,
    val item_display: Boolean
)
