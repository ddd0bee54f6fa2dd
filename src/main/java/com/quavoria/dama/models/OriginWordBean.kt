/*
 * Holds a word paired with an integer id, compared by both values.
 */
package com.quavoria.dama.models

data class OriginWordBean(val word: String, val id: Int)
