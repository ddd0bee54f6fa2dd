/*
 * Reads the boolean stored under one key a single time, yielding the given default whenever no
 * value can be obtained.
 */
package com.quavoria.dama.manager

import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class BooleanDataReader(private val default: Boolean, private val key: String) {

    suspend fun read(): Boolean {
        return try {
            val dataStore = DataStoreManager.ensureDataStoreAvailable() ?: return default
            // first() returns only the current snapshot, so later writes are not observed.
            dataStore.data.map { preferences ->
                preferences[booleanPreferencesKey(key)] ?: default
            }.first()
        } catch (e: Exception) {
            default
        }
    }

}
