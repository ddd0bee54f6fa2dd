package com.quavoria.dama.ui.maskedit

import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.ui.maskedit.fragment.StickerFragment

/**
 * StickerFragment 高度变化监听器
 * 搜索关键词: 高度监听, 贴纸Fragment
 * 
 * 回调: onHeightUpdated(fragmentHeight: Int)
 * 用途: 记录贴纸Fragment的高度日志
 */
class StickerHeightListener : StickerFragment.OnHeightUpdatedListener {
    /**
     * Has no side effect besides the log line, so repeated calls are harmless.
     */
    override fun onHeightUpdated(fragmentHeight: Int) {
        LogUtils.i("StickerFragment height: $fragmentHeight")
    }
}
