/*
 * Supplies ViewModel creation extras from the optional producer when one is given, and otherwise
 * from the activity's default extras.
 */
package com.quavoria.dama.ui.regionedit

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class RegionEditActivityCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
