package com.quavoria.dama.utils

import java.util.Locale

/**
 * 时间格式化
 */
object DateUtils {
    /**
     * 毫秒时长转 mm:ss，满一小时转 h:mm:ss；roundUp 为 true 时不足一秒按一秒计
     */
    fun formatDurationTime(duration: Number, roundUp: Boolean): String {
        val ms = duration.toLong()
        val seconds = if (roundUp) (ms + 999) / 1000 else ms / 1000
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }
}
