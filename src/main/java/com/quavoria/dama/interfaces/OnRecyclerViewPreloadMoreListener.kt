/*
 * Declares one callback with no arguments and no result, for implementers to supply.
 */
package com.quavoria.dama.interfaces

interface OnRecyclerViewPreloadMoreListener {
    fun onRecyclerViewPreloadMore()
}
