/*
 * Supplies CreationExtras to a viewModels delegate: the caller's lambda when one is given,
 * otherwise the activity's default extras, read at each call.
 */
package com.quavoria.dama.ui.maskedit

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * ViewModel Extras Producer
 * 用于 by viewModels { } 代理
 */
class ViewModelExtrasProducer(
    private val extras: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return extras?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
