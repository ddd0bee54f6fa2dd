/*
 * Wraps a Kotlin function as a LiveData Observer that passes each changed value to it.
 */
package com.quavoria.dama.ui.regionedit

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class RegionEditObserver(private val function: (Any?) -> Unit): Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(t : Any?) {
        function(t)
    }

    /**
     * Any Observer that is also a FunctionAdapter is equal when its delegate equals this function,
     * so two wrappers around one lambda match.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            functionDelegate == other.functionDelegate
        } else {
            false
        }
    }

    /**
     * Hashes the delegate so that hashCode agrees with equals.
     */
    override fun hashCode() = functionDelegate.hashCode()
}
