package com.quavoria.dama.models

/**
 * Pairs a name with a mutable selected flag that starts out false.
 */
data class PayWayBean(val name: String, var selected: Boolean = false)
