/*
 * Returns the activity's ViewModelStore when invoked, so the store is read at call time, not at
 * construction.
 */
package com.quavoria.dama.ui.processing

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
