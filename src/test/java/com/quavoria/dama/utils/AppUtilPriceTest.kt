package com.quavoria.dama.utils

import org.junit.Assert.assertEquals
import org.junit.Test

/** The two getPrice bodies of the split files stay apart: callers get the trimmed one. */
class AppUtilPriceTest {
    @Test
    fun getPriceWithoutFixedTrimsTrailingZeros() {
        assertEquals("12.3", AppUtil.getPrice(1230, false))
    }

    @Test
    fun getPriceWithLabelKeepsOneDecimalAndCurrency() {
        assertEquals("￥12.0", AppUtil.getPriceWithLabel(1200, true))
    }
}
