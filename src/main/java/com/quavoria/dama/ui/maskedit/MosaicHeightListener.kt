package com.quavoria.dama.ui.maskedit

import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.ui.maskedit.fragment.MosaicFragment

// ==================== Activity 级别的 Fragment 回调 ====================

/**
 * MosaicFragment 高度变化监听器
 * 搜索关键词: 高度监听, 马赛克Fragment
 * 
 * 回调: onHeightUpdated(fragmentHeight: Int)
 * 用途: 记录马赛克Fragment的高度日志
 */
class MosaicHeightListener : MosaicFragment.OnHeightUpdatedListener {
    /**
     * Height is only logged; any layout reaction to the change would have to go here.
     */
    override fun onHeightUpdated(fragmentHeight: Int) {
        LogUtils.i("MosaicFragment height: $fragmentHeight")
    }
}
