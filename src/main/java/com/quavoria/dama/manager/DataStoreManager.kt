/*
 * Stores app settings, a list of recording log entries and a cached home-scene response in one
 * Preferences DataStore, with blocking generic getters and setters over it. putData and getData
 * pick a typed preference key from the runtime type of the value or the default. They then suspend
 * into DataStore inside runBlocking, so each call blocks its thread until the edit or first read
 * finishes. Logs and the home scene are kept as Gson JSON strings under fixed keys, and
 * deleteOldLogs reads the log list, drops entries older than a day and their local cache files,
 * then writes the rest back. While the application context is not ready, writes do nothing and
 * reads return defaults.
 */
package com.quavoria.dama.manager

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.WuMaskApplication
import com.quavoria.dama.models.HomeSceneRespone
import com.quavoria.dama.models.RecordLogData
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

object DataStoreManager {
    /**
     * The delegate holds one DataStore per process for this file name, shared by every Context it
     * is read through.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "wusongdama")
    
    // 安全获取 dataStore 实例
    private val lazyDataStore: DataStore<Preferences>? by lazy {
        try {
            if (WuMaskApplication.isInitialized()) {
                WuMaskApplication.context.dataStore
            } else null
        } catch (e: IllegalStateException) {
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // Keys
    private const val KEY_RECORD_LOG = "RecordLogData"
    private const val KEY_HOME_CACHE = "home_scene_cache"

    // 安全访问 dataStore，如果未初始化则返回 null
    private fun getDataStore(): DataStore<Preferences>? {
        return lazyDataStore
    }

    /**
     * 确保数据存储可用，如果不可用则返回 null
     */
    internal fun ensureDataStoreAvailable(): DataStore<Preferences>? {
        return getDataStore()
    }

    // 保存Int
    internal suspend fun putIntData(key: String, value: Int) {
        // When the store is unavailable the safe call skips the edit, so the value is dropped
        // without any error.
        ensureDataStoreAvailable()?.edit { it[intPreferencesKey(key)] = value }
    }

    // 保存Long
    internal suspend fun putLongData(key: String, value: Long) {
        ensureDataStoreAvailable()?.edit { it[longPreferencesKey(key)] = value }
    }

    // 保存String
    internal suspend fun putStringData(key: String, value: String) {
        ensureDataStoreAvailable()?.edit { it[stringPreferencesKey(key)] = value }
    }

    // 保存boolean
    internal suspend fun putBooleanData(key: String, value: Boolean) {
        ensureDataStoreAvailable()?.edit { it[booleanPreferencesKey(key)] = value }
    }

    // 保存float
    internal suspend fun putFloatData(key: String, value: Float) {
        ensureDataStoreAvailable()?.edit { it[floatPreferencesKey(key)] = value }
    }

    // 保存double
    internal suspend fun putDoubleData(key: String, value: Double) {
        ensureDataStoreAvailable()?.edit { it[doublePreferencesKey(key)] = value }
    }

    // 获取存储的数据
    private fun getIntData(key: String, default: Int = 0): Int {
        // Blocks the caller until the data flow's first emission, the current snapshot; a missing
        // key and a missing store both return default.
        return runBlocking {
            ensureDataStoreAvailable()?.data?.map { it[intPreferencesKey(key)] ?: default }?.first() ?: default
        }
    }

    private fun getLongData(key: String, default: Long = 0): Long {
        return runBlocking {
            ensureDataStoreAvailable()?.data?.map { it[longPreferencesKey(key)] ?: default }?.first() ?: default
        }
    }

    private fun getStringData(key: String, default: String? = null): String? {
        return runBlocking {
            // With the null default, a missing key returns null, so callers of this reader must
            // handle null.
            ensureDataStoreAvailable()?.data?.map { it[stringPreferencesKey(key)] ?: default }?.first() ?: default
        }
    }

    private fun getBooleanData(key: String, default: Boolean = false): Boolean {
        return runBlocking {
            ensureDataStoreAvailable()?.data?.map { it[booleanPreferencesKey(key)] ?: default }?.first() ?: default
        }
    }

    private fun getFloatData(key: String, default: Float = 0.0f): Float {
        return runBlocking {
            ensureDataStoreAvailable()?.data?.map { it[floatPreferencesKey(key)] ?: default }?.first() ?: default
        }
    }

    private fun getDoubleData(key: String, default: Double = 0.0): Double {
        return runBlocking {
            ensureDataStoreAvailable()?.data?.map { it[doublePreferencesKey(key)] ?: default }?.first() ?: default
        }
    }

    /**
     * @param : (key,value): key和对应类型的值
     * @description:保存任意类型的泛型
     */
    fun <T> putData(key: String, value: T) {
        // The branch follows the runtime type, so putData("k", 3) writes an int key while
        // putData("k", 3L) writes a long key under the same name. Any other type, including null,
        // throws IllegalArgumentException before anything is written.
        runBlocking {
            when (value) {
                is Int -> putIntData(key, value)
                is Long -> putLongData(key, value)
                is String -> putStringData(key, value)
                is Boolean -> putBooleanData(key, value)
                is Float -> putFloatData(key, value)
                is Double -> putDoubleData(key, value)
                else -> throw IllegalArgumentException("This type cannot be saved to the Data Store")
            }
        }
    }

    /**
     * @param :  key:存储的key  default:默认值也是不同的类型
     * @description:取值
     * 如果值存在则取对应类型的值
     * 如果值不存在则取默认值
     */
    fun <T> getData(key: String, default: T): T {
        // The default's runtime type picks the reader; for example getData("count", 0) reads the
        // int key and returns 0 if it is absent. A null default throws, and the result is cast
        // back to T without a check.
        return when (default) {
            is Int -> getIntData(key, default)
            is Long -> getLongData(key, default)
            is String -> getStringData(key, default)
            is Boolean -> getBooleanData(key, default)
            is Float -> getFloatData(key, default)
            is Double -> getDoubleData(key, default)
            else -> throw IllegalArgumentException("This type cannot be saved to the Data Store")
        } as T
    }

    /**
     * 安全地清除所有数据
     */
    fun clearData() = runBlocking {
        try {
            // When the store is unavailable this returns null without touching storage. Otherwise
            // it returns the result of edit; exceptions while clearing are printed and not
            // rethrown.
            val dataStore = ensureDataStoreAvailable() ?: return@runBlocking null
            dataStore.edit { it.clear() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 保存记录日志列表
     */
    fun saveLogs(logs: List<RecordLogData>) {
        val gson = com.google.gson.Gson()
        // The whole list is serialized and replaces the previous value, so callers must pass the
        // complete list, not just new entries.
        val json = gson.toJson(logs)
        LogUtils.i(json)
        putData(KEY_RECORD_LOG, json)
    }

    /**
     * 读取记录日志列表
     */
    fun readLogs(): MutableList<RecordLogData> {
        // The String default routes this to the string key; an absent value comes back as the
        // default, which isNullOrEmpty treats as no logs.
        val json = getData(KEY_RECORD_LOG, "")
        return if (!json.isNullOrEmpty()) {
            val gson = com.google.gson.Gson()
            val type = object : com.google.gson.reflect.TypeToken<MutableList<RecordLogData>>() {}.type
            // Gson parses into the list type captured by the TypeToken, and the copy keeps the
            // result mutable whatever list class Gson built.
            gson.fromJson<MutableList<RecordLogData>>(json, type).toMutableList()
        } else {
            mutableListOf()
        }
    }

    /**
     * 删除超过24小时的日志和对应的视频文件
     * @param context 应用上下文，用于删除缓存文件（可选）
     */
    fun deleteOldLogs(context: android.content.Context? = null) {
        // 24 * 60 * 60 * 1000 = 86,400,000 ms. With currentTime 100,000,000 the cutoff is
        // 13,600,000, so a log stamped 13,599,999 expires and one stamped exactly 13,600,000 is
        // kept.
        val oneDayInMillis = 24 * 60 * 60 * 1000L
        val currentTime = System.currentTimeMillis()
        val logs = readLogs()
        
        // 找出需要删除的过期日志
        val expiredLogs = logs.filter { it.timestamp < currentTime - oneDayInMillis }
        // 保留未过期的日志
        val validLogs = logs.filter { it.timestamp >= currentTime - oneDayInMillis }
        
        // 删除过期日志对应的视频文件
        if (context != null && expiredLogs.isNotEmpty()) {
            // Files are deleted only when a context is passed; without one, expired entries still
            // leave the saved list but their files stay on disk.
            deleteExpiredVideoFiles(context, expiredLogs)
        }
        
        // 保存未过期的日志
        saveLogs(validLogs)
    }

    /**
     * 删除过期日志对应的视频文件
     */
    private fun deleteExpiredVideoFiles(context: android.content.Context, expiredLogs: List<RecordLogData>) {
        expiredLogs.forEach { log ->
            // 删除主视频文件（如果是本地文件路径）
            if (!log.path.startsWith("http")) {
                val filePath = File(log.path)
                // The prefix check limits deletion to paths under this app's cache directory;
                // missing files and files elsewhere are left alone.
                if (filePath.exists() && filePath.absolutePath.startsWith(context.cacheDir.absolutePath)) {
                    val deleted = filePath.delete()
                    if (deleted) {
                        LogUtils.i("DataStoreManager: 删除过期主视频 - ${filePath.name}")
                    }
                }
            }
            
            // 删除水印视频文件（如果是本地文件路径）
            val waterPath = log.waterPath
            // waterPath may be null, and entries without it skip this step.
            if (waterPath != null && !waterPath.startsWith("http")) {
                val waterFile = File(waterPath)
                if (waterFile.exists() && waterFile.absolutePath.startsWith(context.cacheDir.absolutePath)) {
                    val deleted = waterFile.delete()
                    if (deleted) {
                        LogUtils.i("DataStoreManager: 删除过期水印视频 - ${waterFile.name}")
                    }
                }
            }
        }
        
        // The count is of expired entries processed, not of files actually deleted.
        LogUtils.i("DataStoreManager: 过期视频文件清理完成，共处理 ${expiredLogs.size} 条记录")
    }
    
    /**
     * 保存首页场景数据缓存
     */
    fun saveHomeScene(homeScene: HomeSceneRespone?) {
        // A null response leaves the earlier cache in place and does not clear it.
        if (homeScene == null) return
        val gson = com.google.gson.Gson()
        val json = gson.toJson(homeScene)
        putData(KEY_HOME_CACHE, json)
    }

    /**
     * 读取首页场景数据缓存
     */
    fun readHomeScene(): HomeSceneRespone? {
        val json = getData(KEY_HOME_CACHE, "")
        return if (!json.isNullOrEmpty()) {
            try {
                val gson = com.google.gson.Gson()
                // Malformed JSON is printed and treated as no cache, so callers see only null.
                gson.fromJson(json, HomeSceneRespone::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } else {
            null
        }
    }
}
