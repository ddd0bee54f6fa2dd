package com.quavoria.dama.manager

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

/**
 * String-typed entry, which getStringDataLambda reads back under the same key name.
 */
internal fun putStringDataLambda(preferences: MutablePreferences, key: String, value: String) {
    val amendedKey = PreferencesKeys.stringKey(key)
    preferences[amendedKey] = value
}
