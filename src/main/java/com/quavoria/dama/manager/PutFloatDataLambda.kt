/*
 * Stores a float under the key in the mutable preferences, replacing whatever float was there.
 */
package com.quavoria.dama.manager

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.floatPreferencesKey

internal fun putFloatDataLambda(preferences: MutablePreferences, key: String, value: Float) {
    preferences[floatPreferencesKey(key)] = value
}
