/*
 * Stores a string and a boolean through DataStoreManager, reads them back, and checks that
 * clearData removes them.
 */
package com.quavoria.dama.manager

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataStoreManagerTest {
    @Test
    fun storesReadsAndClearsThroughTheApplicationContext() {
        DataStoreManager.putData("authorization", "token-1")
        DataStoreManager.putData("has_agree_privacy", true)
        assertEquals("token-1", DataStoreManager.getData("authorization", ""))
        assertEquals(true, DataStoreManager.getData("has_agree_privacy", false))
        // After clearData, getData returns the default it is given.
        DataStoreManager.clearData()
        assertEquals("", DataStoreManager.getData("authorization", ""))
    }
}
