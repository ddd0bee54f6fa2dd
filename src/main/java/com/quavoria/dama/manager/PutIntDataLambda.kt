/*
 * Puts an Int into mutable preferences under the given key, overwriting any earlier Int entry.
 */
package com.quavoria.dama.manager

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.intPreferencesKey

internal fun putIntDataLambda(preferences: MutablePreferences, key: String, value: Int) {
    preferences[intPreferencesKey(key)] = value
}
