package com.quavoria.dama.models

/**
 * 模糊背景
 */
data class BannerBlurringItem(
    val mainImage : Any, // 原图
    val maskImage : Any // 遮罩图
)
