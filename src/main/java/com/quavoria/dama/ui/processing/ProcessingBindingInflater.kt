/*
 * Supplies the processing screen's view binding as a plain function object that inflates the
 * layout from a given LayoutInflater.
 */
package com.quavoria.dama.ui.processing

import android.view.LayoutInflater
import com.quavoria.dama.databinding.ActivityProcessingBinding

internal object ProcessingBindingInflater : (LayoutInflater) -> ActivityProcessingBinding {
    override fun invoke(inflater: LayoutInflater): ActivityProcessingBinding {
        return ActivityProcessingBinding.inflate(inflater)
    }
}
