/*
 * A stateless singleton that turns a LayoutInflater into an ActivityMaskEditBinding, so it can be
 * passed anywhere that binding factory function is expected.
 */
package com.quavoria.dama.ui.maskedit

import android.view.LayoutInflater
import com.quavoria.dama.databinding.ActivityMaskEditBinding

/**
 * 本地打码页视图 Inflater。
 *
 * 把 [ActivityMaskEditBinding.inflate] 包装成
 * `(LayoutInflater) -> ActivityMaskEditBinding`。
 */
internal object MaskEditInflater : (LayoutInflater) -> ActivityMaskEditBinding {
    override fun invoke(inflater: LayoutInflater): ActivityMaskEditBinding =
        ActivityMaskEditBinding.inflate(inflater)
}
