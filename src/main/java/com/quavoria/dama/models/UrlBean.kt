/*
 * Data class pairing a url and pdf_name with an Int id; equality compares all three.
 */
package com.quavoria.dama.models

data class UrlBean(
    val url: String,
    val id: Int,
    val pdf_name:String
)
