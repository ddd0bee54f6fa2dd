/*
 * Pairs an Int id with a non-null display_url string.
 */
package com.quavoria.dama.models

data class StyleItem(val id: Int, val display_url: String)
