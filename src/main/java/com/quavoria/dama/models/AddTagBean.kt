package com.quavoria.dama.models

/**
 * 新增标签：标签名
 */
data class AddTagBean(
    val name: String
)
