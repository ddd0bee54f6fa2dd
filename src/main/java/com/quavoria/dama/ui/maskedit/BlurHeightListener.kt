package com.quavoria.dama.ui.maskedit

import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.ui.maskedit.fragment.BlurFragment

/**
 * BlurFragment 高度变化监听器
 * 搜索关键词: 高度监听, 模糊Fragment
 * 
 * 回调: onHeightUpdated(fragmentHeight: Int)
 * 用途: 记录模糊Fragment的高度日志
 */
class BlurHeightListener : BlurFragment.OnHeightUpdatedListener {
    /**
     * Only logs the reported height; nothing in layout or state depends on this callback.
     */
    override fun onHeightUpdated(fragmentHeight: Int) {
        LogUtils.i("BlurFragment height: $fragmentHeight")
    }
}
