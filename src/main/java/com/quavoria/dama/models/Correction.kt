/*
 * Pairs an oss_id with a pic_url; same shape as ConvertBean.
 */
package com.quavoria.dama.models

data class Correction(
    val oss_id: Int,
    val pic_url: String
)
