/*
 * Orders AppUtil.HardwareEncoderInfo entries by priority, highest first, by swapping the arguments
 * to compareValues, so 5 sorts before 3. A null or any other element type throws on the cast.
 */
package com.quavoria.dama.utils

import kotlin.comparisons.compareValues

/**
 * 按优先级降序排序（数字大的优先）
 */
class AppUtilScanAvailableHardwareEncodersComparator : kotlin.Comparator<Any> {

    override fun compare(o1: Any?, o2: Any?): Int {
        val info1 = o1 as AppUtil.HardwareEncoderInfo
        val info2 = o2 as AppUtil.HardwareEncoderInfo
        return compareValues(info2.priority, info1.priority)
    }
}
