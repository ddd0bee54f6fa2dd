package com.quavoria.dama.ui.maskedit

import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.ui.maskedit.fragment.CartoonFragment

/**
 * CartoonFragment 高度变化监听器
 * 搜索关键词: 高度监听, 卡通Fragment
 * 
 * 回调: onHeightUpdated(fragmentHeight: Int)
 * 用途: 记录卡通Fragment的高度日志
 */
class CartoonHeightListener : CartoonFragment.OnHeightUpdatedListener {
    /**
     * Logging only: the height is not stored, so later code cannot read it back.
     */
    override fun onHeightUpdated(fragmentHeight: Int) {
        LogUtils.i("CartoonFragment height: $fragmentHeight")
    }
}
