/*
 * Wraps a single integer id in a data class.
 */
package com.quavoria.dama.models

data class DelTagBean(
    val id: Int
)
