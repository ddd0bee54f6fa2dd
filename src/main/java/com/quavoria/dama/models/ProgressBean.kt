/*
 * Pairs a name string with an integer schedule value.
 */
package com.quavoria.dama.models

data class ProgressBean(
    val name: String,
    val schedule: Int
)
