package com.quavoria.dama.utils

import android.os.Build

/**
 * MediaStore 相关工具
 */
object MediaStoreUtils {
    /**
     * Android 10 起使用分区存储
     */
    val isQ: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
