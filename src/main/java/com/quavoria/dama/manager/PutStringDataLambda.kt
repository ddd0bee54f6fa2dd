/*
 * Assigns a string to the key in mutable preferences, overwriting any string already stored there.
 */
package com.quavoria.dama.manager

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

internal fun putStringDataLambda(preferences: MutablePreferences, key: String, value: String) {
    preferences[stringPreferencesKey(key)] = value
}
