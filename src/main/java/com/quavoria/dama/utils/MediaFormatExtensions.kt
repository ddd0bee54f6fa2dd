/*
 * Adds lookups on MediaFormat that return the caller's default instead of failing when a string,
 * integer or long key cannot be read, logging the cause at info level.
 */
package com.quavoria.dama.utils

import android.media.MediaFormat
import com.blankj.utilcode.util.LogUtils

/**
 * 获取String类型的配置项，如果获取不到返回默认值
 */
fun MediaFormat.getStringOrDefault(key: String, defaultValue: String): String {
    return try {
        // A key that reads as null also yields the default.
        getString(key) ?: defaultValue
    } catch (e: Exception) {
        LogUtils.i("无法获取${key}，默认设为${defaultValue}", e)
        defaultValue
    }
}

/**
 * 获取Integer类型的配置项，如果获取不到返回默认值
 */
fun MediaFormat.getIntegerOrDefault(key: String, defaultValue: Int): Int {
    return try {
        // An absent key throws here rather than returning null, so the catch supplies the default.
        getInteger(key)
    } catch (e: Exception) {
        LogUtils.i("无法获取${key}，默认设为${defaultValue}", e)
        defaultValue
    }
}

/**
 * 获取Long类型的配置项，如果获取不到返回默认值
 */
fun MediaFormat.getLongOrDefault(key: String, defaultValue: Long): Long {
    return try {
        getLong(key)
    } catch (e: Exception) {
        LogUtils.i("无法获取${key}，默认设为${defaultValue}", e)
        defaultValue
    }
}
