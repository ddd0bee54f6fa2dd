/*
 * Request body listing ids to select and discard for one drafts_id.
 */
package com.quavoria.dama.models

data class RecordCorrectionRequest(
    val select: List<Int>, // 要选择为报销的草稿ID列表和新商户名称ID列表
    val give_up: List<Int>, // 不要的draft_id，注意是draft_id
    val drafts_id: Int // 图片ID
)
