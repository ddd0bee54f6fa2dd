/*
 * Parses a numeric status string into two parts and reports whether it means success, waiting or
 * cancellation.
 */
package com.quavoria.dama.models

class AliPayResult(codeString: String) {

    private val first: Int
    private val second: Int
    init {
        // The status code packs two parts as first * 499 + second
        val parseInt = codeString.toInt()
        // Integer division gives the quotient, and the remainder below gives the second part.
        first = parseInt / 499
        second = parseInt % 499
    }

    fun isSuccess(): Boolean {
        return first == 18 && second == 18
    }

    fun isWaiting(): Boolean {
        return first == 16 && second == 16
    }

    fun isCancelled(): Boolean {
        return first == 12 && second == 13
    }
}
