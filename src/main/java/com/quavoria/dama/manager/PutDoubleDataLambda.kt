/*
 * Stores a double under the key in mutable preferences, overwriting any existing double entry
 * there.
 */
package com.quavoria.dama.manager

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.doublePreferencesKey

internal fun putDoubleDataLambda(preferences: MutablePreferences, key: String, value: Double) {
    preferences[doublePreferencesKey(key)] = value
}
