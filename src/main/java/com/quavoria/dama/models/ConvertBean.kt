/*
 * Holds one converted image: its oss_id paired with a pic_url.
 */
package com.quavoria.dama.models

data class ConvertBean(
    val oss_id: Int,
    val pic_url: String
)
