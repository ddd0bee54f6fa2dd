/*
 * Stored reimbursement: receipt PDF, linked invoice ids, creation time and email flag.
 */
package com.quavoria.dama.models

data class ReimbursementRecord(

    val id: Int,
    /**
     * 报销申请
     */
    val receipt_pdf: String,
    /**
     * 发票文件
     */
    val invoice_ids: List<Int>,
    /**
     * 创建时间
     */
    val create_time: String,
    val email_flag: Boolean

)
