package com.quavoria.dama.manager

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

/**
 * Long-typed entry, for values that can exceed the Int range.
 */
internal fun putLongDataLambda(preferences: MutablePreferences, key: String, value: Long) {
    val amendedKey = PreferencesKeys.longKey(key)
    preferences[amendedKey] = value
}
