/*
 * Pairs a language code with the name of the string resource holding its label.
 */
package com.quavoria.dama.ui.language

data class LanguageItem(
    val code: String,
    val nameKey: String
)
