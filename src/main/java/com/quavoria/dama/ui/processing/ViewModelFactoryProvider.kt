/*
 * Returns the activity's default ViewModel factory when invoked, reading it at call time rather
 * than at construction.
 */
package com.quavoria.dama.ui.processing

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class ViewModelFactoryProvider(private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
