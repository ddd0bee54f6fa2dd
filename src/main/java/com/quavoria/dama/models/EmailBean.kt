/*
 * Wraps a single integer id in a data class with value-based equality.
 */
package com.quavoria.dama.models

data class EmailBean(val id: Int)
