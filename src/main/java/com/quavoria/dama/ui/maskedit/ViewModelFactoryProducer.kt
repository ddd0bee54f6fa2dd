/*
 * Hands a viewModels delegate the activity's default ViewModelProvider.Factory, read from the
 * activity each time the lambda is invoked.
 */
package com.quavoria.dama.ui.maskedit

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * ViewModel 工厂 Producer
 * 用于 by viewModels { } 代理
 */
class ViewModelFactoryProducer(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
