package com.quavoria.dama.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 相册目录：bucketId 与 folderName 一起标识同一个目录
 */
@Parcelize
data class LocalMediaFolder(
    var bucketId: Long = 0,
    var folderName: String? = null,
    var firstImagePath: String? = null,
    var folderTotalNum: Int = 0,
) : Parcelable
