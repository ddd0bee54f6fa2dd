package com.quavoria.dama.ui.maskedit

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * ViewModel Store Producer
 * 用于 by viewModels { } 代理
 */
class ViewModelStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    /**
     * Uses the activity's own store, so the ViewModels live as long as it does.
     */
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
