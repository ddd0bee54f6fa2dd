/*
 * Does nothing when a failed ScanFace load result is cancelled instead of delivered.
 */
package com.quavoria.dama.ui.processing

object ScanFaceLoadCancelNoop : (Throwable) -> Unit {

    override fun invoke(it: Throwable) = Unit
}
