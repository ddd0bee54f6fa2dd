/*
 * Reads one string preference by key, returning the default, or an empty string when the default
 * is null, if the store is unavailable, has no data, lacks the key, or throws.
 */
package com.quavoria.dama.manager

import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

internal suspend fun getStringDataLambda(default: String?, key: String): String {
    return try {
        val context = DataStoreManager.ensureDataStoreAvailable()
            ?: return default ?: ""

        val dataStore = context.data ?: return default ?: ""

        val flow: Flow<String?> = dataStore.map { preferences ->
            preferences[stringPreferencesKey(key)] ?: default
        }
        // first() suspends until one snapshot arrives, then stops collecting.
        flow.first() ?: (default ?: "")
    } catch (e: Exception) {
        default ?: ""
    }
}
