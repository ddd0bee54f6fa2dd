/*
 * Holds one process-wide payment-outcome callback; release() clears it.
 */
package com.quavoria.dama.base

object PayHelper {
    var payResultListener: ((PayResult) -> Unit)? = null

    fun release() {
        payResultListener = null
    }
}
