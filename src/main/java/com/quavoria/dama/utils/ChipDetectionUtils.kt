package com.quavoria.dama.utils

import android.os.Build

/**
 * 天玑（联发科）芯片检测；结果在进程内缓存
 */
object ChipDetectionUtils {

    /**
     * 服务端按芯片型号回答的“天玑 7000 及以上”，由首页写入
     */
    var dimensityAbove7000Cached: Boolean = false

    private val socModel: String by lazy {
        val model = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MODEL else ""
        model.ifBlank { Build.HARDWARE ?: "" }
    }

    private val isDimensity: Boolean by lazy {
        val maker = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MANUFACTURER else ""
        maker.equals("Mediatek", true) || socModel.startsWith("mt", true)
    }

    fun isDimensityChipCached(): Boolean = isDimensity

    fun isDimensityChipAbove7000Cached(): Boolean = isDimensity && dimensityAbove7000Cached

    /**
     * 芯片型号中的数字，如 MT6983 得 6983；非天玑芯片返回 null
     */
    fun DimensityChipNumber(): Int? =
        if (isDimensity) Regex("\\d+").find(socModel)?.value?.toIntOrNull() else null
}
