/*
 * Pairs a required list of ScanBean entries with a required circle flag.
 */
package com.quavoria.dama.models

data class ScanConfig(
    val list: List<ScanBean>,
    val isCircle: Boolean
)
