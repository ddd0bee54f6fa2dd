package com.quavoria.dama.models

/**
 * Each named style group holds its own non-null list of StyleBean2 entries.
 */
data class StyleBean(val content: List<StyleBean2>, val name: String)
