package com.quavoria.dama.models

/**
 * Each named style group holds its own non-null list of StyleItem entries.
 */
data class StyleBean(val content: List<StyleItem>, val name: String)
