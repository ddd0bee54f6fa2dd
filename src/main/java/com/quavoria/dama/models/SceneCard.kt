package com.quavoria.dama.models

/**
 * 卡片数据模型
 * @param id String 编号
 * @param title String 标题
 * @param imageUrl String 图片链接
 * @param isGif Boolean 是否是 gif 图片 默认不是
 */
data class SceneCard(val id: String, val title: String, val imageUrl: String, val isGif: Boolean = false)
