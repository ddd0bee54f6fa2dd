/*
 * Three payment outcomes, each carrying one string; Success holds the order id.
 */
package com.quavoria.dama.base

sealed class PayResult {
    data class Success(val reason: String) : PayResult()

    data class Failed(val reason: String) : PayResult()

    data class Cancelled(val reason: String) : PayResult()
}
