package com.quavoria.dama.manager

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

/**
 * Int-typed entry; values beyond the Int range belong in putLongDataLambda.
 */
internal fun putIntDataLambda(preferences: MutablePreferences, key: String, value: Int) {
    preferences[PreferencesKeys.intKey(key)] = value
}
