package com.quavoria.dama.ui.maskedit

import androidx.lifecycle.Observer

// ==================== Observer 适配器 ====================

/**
 * Observer 接口适配器
 * 搜索关键词: Observer, 回调适配
 *
 * 将函数类型转换为 Observer 回调接口
 *
 * 参数: onChange - 变化回调
 */
internal class ObserverAdapter(
    private val onChange: (Any?) -> Unit
) : Observer<Any?> {
    /**
     * Forwards every value unchanged, including null, so onChange must accept null.
     */
    override fun onChanged(t: Any?) {
        onChange(t)
    }
}
