/*
 * Global state for the media selector: loaded media and album folders, the current selection,
 * camera output names and formats, filter limits and paging, plus an authorization string and the
 * app language. Collections are changed in place through the helper methods, and reset() empties
 * the per-session ones while leaving the settings as they are. Only appLanguage is stored in
 * DataStore; every other value here lives in memory.
 */
package com.quavoria.dama.config

import android.text.TextUtils
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.models.LocalMediaFolder
import com.quavoria.dama.utils.MediaStoreUtils

/**
 *<pre>
 *     desc  : 配置类
 *</pre>
 */
object SelectorConfig {
    /**
     * 默认数据源
     */
    var dataSource: MutableList<LocalMedia> = ArrayList()

    /**
     * 获取已选数据源
     */
    @get:Synchronized
    val selectedResult: MutableList<LocalMedia> = ArrayList()

    /**
     * 当前相册目录
     */
    var currentLocalMediaFolder: LocalMediaFolder? = null

    /**
     * 通过相机拍照后输出的图片名称
     */
    var outPutCameraImageFileName: String = ""

    /**
     * 通过相机录像后输出的视频名称
     */
    var outPutCameraVideoFileName: String = ""

    /**
     * 通过相机拍照后输出的路径
     */
    var outPutCameraDir: String = ""

    /**
     * 通过相机拍照后输出的图片格式（仅Android Q 以下版本使用）
     */
    var cameraImageFormat: String = ".jpeg"

    /**
     * 通过相机拍照后输出的视频格式（仅Android Q 以下版本使用）
     */
    var cameraVideoFormat: String = ".mp4"

    /**
     * 通过相机拍照后输出的图片格式（Android Q使用）
     */
    var cameraImageFormatForQ: String = "image/jpeg"

    /**
     * 通过相机拍照后输出的视频格式 （Android Q使用）
     */
    var cameraVideoFormatForQ: String = "video/mp4"

    /**
     * 通过相机拍照后的InputAbsPath
     */
    var cameraPath: String = ""

    /**
     * 最大录制时长,单位秒
     */
    var recordVideoMaxSecond: Int = 5

    /**
     * 最小视频过滤时长,单位秒
     */
    var filterVideoMinSecond: Int = 0

    /**
     * 最大视频过滤时长,单位秒
     */
    var filterVideoMaxSecond: Int = 0

    /**
     * 快速录制、抓拍模式
     */
    var isQuickCapture: Boolean = true

    /**
     * 头像编辑模式
     */
    var crop: Boolean = false

    /**
     * 头像裁剪比例
     */
    var cropRatio: Int = 0

    /**
     * 仅仅有 拍照/录像
     */
    var isOnlyCamera: Boolean = false

    /**
     * 最小图片过滤，单位字节
     */
    var filterMinFileSize: Long = 0

    /**
     * 最大图片过滤，单位字节
     */
    var filterMaxFileSize: Long = 0


    /**
     * 默认全部显示
     */
    var chooseMode: Int = SelectMimeType.ofAll()

    /**
     * 只查询指定格式
     */
    var queryOnlyList: MutableList<String> = ArrayList()

    /**
     * 分页实际总条数
     */
    var isPageSyncAsCount: Boolean = true

    /**
     * 自定义排序
     */
    var sortOrder: String = ""

    /**
     * 是否同步封面
     */
    var isSyncCover: Boolean = !MediaStoreUtils.isQ

    /**
     * 默认相册文件名称
     */
    var defaultAlbumName: String = ""

    /**
     * 沙盒目录
     */
    var sandboxDir: String = ""

    /**
     * MediaStore Video Quality
     */
    var videoQuality: Int = 1

    /**
     * 分页总数
     */
    var pageSize: Int = 60

    /**
     * 图片预览是否开启缩放动画
     */
    var isPreviewZoomEffect: Boolean = true

    /**
     * 全部相册目录
     */
    var albumDataSource: ArrayList<LocalMediaFolder> = ArrayList()

    /**
     * 是否启用Auto模式
     */
    var isAuto: Boolean = false
    /**
     * auto reads and writes isAuto through a property reference; both would get the JVM setter
     * name setAuto, so this setter is renamed to setAutoMode to avoid the clash.
     */
    @set:JvmName("setAutoMode")
    var auto: Boolean by ::isAuto

    /**
     * Kept in memory only, unlike appLanguage, which goes to DataStore.
     */
    var authorization: String = ""

    /**
     * Prefers the stored app_language, falls back to system_language when that is empty, and maps
     * "zh" or an empty result to "zh_cn". Example: app_language "" and system_language "en" gives
     * "en"; both empty gives "zh_cn".
     */
    var appLanguage: String
        get() {
            val language =
                if (TextUtils.isEmpty(DataStoreManager.getData("app_language", ""))) {
                    DataStoreManager.getData("system_language", "")
                } else {
                    DataStoreManager.getData("app_language", "")
                }

            return if ((language == "zh") || language.isEmpty()) "zh_cn" else language
        }
        set(value) {
            // Writes only app_language; system_language stays as stored, so the getter's fallback
            // is unchanged.
            DataStoreManager.putData("app_language", value)
        }

    fun init() {
    }

    /**
     * 替换相册目录数据源
     *
     * @param data
     */
    fun addAlbumDataSource(data: List<LocalMediaFolder>?) {
        // A null list leaves the folders as they are, while an empty list clears them.
        if (data != null) {
            albumDataSource.clear()
            albumDataSource.addAll(data)
        }
    }

    /**
     * 往数据源集合尾部添加数据
     *
     * @param list
     */
    fun addDataSource(list: MutableList<LocalMedia>?) {
        // Appends, so repeated page loads grow the list; use setDataDataSource to replace it
        // instead.
        if (list != null) {
            dataSource.addAll(list)
        }
    }

    /**
     * 替换数据源数据
     *
     * @param list
     */
    fun setDataDataSource(list: MutableList<LocalMedia>?) {
        if (list != null) {
            dataSource.clear()
            dataSource.addAll(list)
        }
    }

    fun removeSelect(media: LocalMedia) {
        // Removal matches by LocalMedia equality and drops only the first match.
        selectedResult.remove(media)
    }

    fun getSelectCount(): Int {
        return selectedResult.size
    }

    fun addSelectResult(media: LocalMedia) {
        selectedResult.add(media)
    }

    fun addAllSelectResult(list: ArrayList<LocalMedia>?) {
        // A null list throws NullPointerException, unlike the data-source setters, which ignore
        // null.
        selectedResult.addAll(list!!)
    }

    fun removeAllSelectResult() {
        selectedResult.clear()
    }

    fun removeAllSelectResult(list: ArrayList<LocalMedia>?) {
        // Same null rule as addAllSelectResult; removes every element equal to any item in the
        // list.
        selectedResult.removeAll(list!!)
    }

    /**
     * 清空已选结果、数据源等缓存
     */
    fun reset() {
        // Clears the selection, media, folders and query filter and drops the current folder;
        // camera paths, formats, limits and flags keep their values.
        selectedResult.clear()
        dataSource.clear()
        albumDataSource.clear()
        queryOnlyList.clear()
        currentLocalMediaFolder = null
    }

}
