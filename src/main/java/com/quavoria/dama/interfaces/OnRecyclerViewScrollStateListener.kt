/*
 * Declares two callbacks with no arguments, and every implementer must override both.
 */
package com.quavoria.dama.interfaces

interface OnRecyclerViewScrollStateListener {
    fun onScrollSlow()  // 减速回调

    fun onScrollFast()  // 加速回调
}
