/*
 * Holds a mutable frame count starting at zero; only code in the same module can construct it.
 */
package com.quavoria.dama.video.watermark.pipeline

/**
 * 帧计数器
 *
 * 用于统计处理的帧数。
 */
class FrameCounter internal constructor() {
    var frameCount = 0
}
