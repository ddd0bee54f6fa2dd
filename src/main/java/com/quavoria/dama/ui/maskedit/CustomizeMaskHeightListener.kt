package com.quavoria.dama.ui.maskedit

import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.ui.maskedit.fragment.CustomizeMaskFragment

/**
 * CustomizeMaskFragment 高度变化监听器
 * 搜索关键词: 高度监听, 画笔Fragment
 * 
 * 回调: onHeightUpdated(fragmentHeight: Int)
 * 用途: 记录画笔Fragment的高度日志
 */
class CustomizeMaskHeightListener : CustomizeMaskFragment.OnHeightUpdatedListener {
    /**
     * Logs the height and keeps no state, so one instance can serve any number of fragments.
     */
    override fun onHeightUpdated(fragmentHeight: Int) {
        LogUtils.i("CustomizeMaskFragment height: $fragmentHeight")
    }
}
