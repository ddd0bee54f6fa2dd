/*
 * Pauses the calling thread for 500 milliseconds, then returns.
 */
package com.quavoria.dama.ui.processing

suspend fun pauseDecodeFrames() {
    // 短暂延迟
    Thread.sleep(500)
}
