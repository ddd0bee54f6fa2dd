/*
 * Reads the float stored under one key once and returns it, or the given default when it is
 * unavailable.
 */
package com.quavoria.dama.manager

import androidx.datastore.preferences.core.floatPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class FloatDataReader(private val default: Float, private val key: String) {

    suspend fun read(): Float {
        return try {
            val dataStore = DataStoreManager.ensureDataStoreAvailable() ?: return default
            dataStore.data.map { preferences ->
                preferences[floatPreferencesKey(key)] ?: default
            }.first()
        } catch (e: Exception) {
            // Any exception thrown while obtaining or reading the store ends here and is replaced
            // by default.
            default
        }
    }
}
