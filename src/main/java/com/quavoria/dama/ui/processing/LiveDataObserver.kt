/*
 * Adapts a function into a LiveData Observer that hands each new value straight to it, so wrappers
 * of one function instance count as one observer.
 */
package com.quavoria.dama.ui.processing

import androidx.lifecycle.Observer

class LiveDataObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    // 以包装的函数判断相等
    override fun equals(other: Any?): Boolean {
        return other is LiveDataObserver && function == other.function
    }

    override fun hashCode(): Int = function.hashCode()
}
