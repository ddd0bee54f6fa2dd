/*
 * Reads the double stored under one key a single time, falling back to the given default on any
 * failure.
 */
package com.quavoria.dama.manager

import androidx.datastore.preferences.core.doublePreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class DoubleDataReader(private val default: Double, private val key: String) {

    suspend fun read(): Double {
        return try {
            val dataStore = DataStoreManager.ensureDataStoreAvailable() ?: return default
            // A missing key and a null store both yield default rather than an exception.
            dataStore.data.map { preferences ->
                preferences[doublePreferencesKey(key)] ?: default
            }.first()
        } catch (e: Exception) {
            default
        }
    }
}
