package com.quavoria.dama.ui.maskedit

/**
 * Handles preload fallback without a type list.
 */
internal class PreloadFailureJob(
    private val activity: MaskEditActivity,
) {
    fun run() {
        // 隐藏 loading，直接显示 toolbar fragment
        activity.hideLoading()
        // With no type list, the toolbar is shown and no fragments are preloaded.
        activity.showToolbarFragment(null)
    }
}

/** Preloading failed: the toolbar shows without preloaded fragments. */
internal fun showLoadFailure(activity: MaskEditActivity) = PreloadFailureJob(activity).run()
