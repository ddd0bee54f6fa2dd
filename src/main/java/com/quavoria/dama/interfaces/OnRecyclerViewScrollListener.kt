package com.quavoria.dama.interfaces

/**
 * Implementers must supply both callbacks, because neither has a default body.
 */
interface OnRecyclerViewScrollListener {
    /**
     * 滚动状态变化时回调
     * @param state 滚动状态
     */
    fun onScrollStateChanged( state: Int)

    /**
     * 滚动时回调
     * @param dx 水平滚动距离
     * @param dy 垂直滚动距离
     */
    fun onScrolled( dx: Int, dy: Int)
}
