/*
 * Handler that does nothing, passed when a failed model load resumes the coroutine.
 */
package com.quavoria.dama.ui.processing

internal object StartLocalScanModelsLoadedIgnored : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
    }
}
