/*
 * Puts a Long into mutable preferences under the given key, replacing an earlier Long entry.
 */
package com.quavoria.dama.manager

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.longPreferencesKey

internal fun putLongDataLambda(preferences: MutablePreferences, key: String, value: Long) {
    preferences[longPreferencesKey(key)] = value
}
