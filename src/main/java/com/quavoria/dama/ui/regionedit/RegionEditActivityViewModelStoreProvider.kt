/*
 * Exposes the activity's ViewModelStore as a no-argument function that reads it on each call.
 */
package com.quavoria.dama.ui.regionedit

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class RegionEditActivityViewModelStoreProvider(private val activity: ComponentActivity) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
