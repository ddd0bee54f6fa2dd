/*
 * Dispatches a value to the typed DataStoreManager writer chosen by its runtime type.
 */
package com.quavoria.dama.manager

internal suspend fun putDataLambda(value: Any, key: String) {
    // For example, 5 goes to putIntData and 5L goes to putLongData; any type outside the six
    // listed throws.
    when (value) {
        is Int -> DataStoreManager.putIntData(key, value)
        is Long -> DataStoreManager.putLongData(key, value)
        is String -> DataStoreManager.putStringData(key, value)
        is Boolean -> DataStoreManager.putBooleanData(key, value)
        is Float -> DataStoreManager.putFloatData(key, value)
        is Double -> DataStoreManager.putDoubleData(key, value)
        else -> throw IllegalArgumentException("This type cannot be saved to the Data Store")
    }
}
