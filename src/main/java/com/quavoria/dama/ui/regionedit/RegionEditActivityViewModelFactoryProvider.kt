/*
 * Wraps the activity's default ViewModel factory in a no-argument function, so the factory is read
 * only when the function is invoked.
 */
package com.quavoria.dama.ui.regionedit

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class RegionEditActivityViewModelFactoryProvider(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
