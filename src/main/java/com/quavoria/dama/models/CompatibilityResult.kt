package com.quavoria.dama.models

/**
 * 编码兼容性检测结果
 */
data class CompatibilityResult(
    val isFullyCompatible: Boolean = false,
    val requiresConversion: Boolean = false,
    val supportedCodecs: List<String> = emptyList()
)
