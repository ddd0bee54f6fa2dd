/*
 * The key and name are fixed, but is_selected is a var, and because it is part of equals and
 * hashCode, toggling it changes equality and the hash.
 */
package com.quavoria.dama.models

data class DamaObjectBean(
    val key: String,
    val name: String,
    var is_selected: Boolean)
