package com.quavoria.dama.ui.maskedit

/**
 * Handles preload fallback without a type list.
 */
internal class NoTypeListFallbackJob(
    private val activity: MaskEditActivity,
) {
    fun run() {
        // 隐藏 loading，直接显示 toolbar fragment
        activity.hideLoading()
        // With no type list, the toolbar is shown and no fragments are preloaded.
        activity.showToolbarFragment(null)
    }
}

/** No type list came back: the toolbar shows without preloaded fragments. */
internal fun loadFallbackTypes(activity: MaskEditActivity) = NoTypeListFallbackJob(activity).run()
