/*
 * Sets a boolean entry on a mutable preferences object, replacing any value already under that
 * key.
 */
package com.quavoria.dama.manager

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

internal fun putBooleanDataLambda(preferences: MutablePreferences, key: String, value: Boolean) {
    preferences[booleanPreferencesKey(key)] = value
}
