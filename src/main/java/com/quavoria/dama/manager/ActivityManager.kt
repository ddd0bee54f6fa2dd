/*
 * Keeps a process-wide list of open activities behind a lazily created singleton returned by
 * getInstance. exitApp finishes each listed activity over a snapshot copy and then empties the
 * list.
 */
package com.quavoria.dama.manager

import android.app.Activity

/**
 * 管理已打开的 Activity，BaseActivity 创建时加入、销毁时移除
 */
class ActivityManager private constructor() {

    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * 关闭全部页面，退出应用
     */
    fun exitApp() {
        activities.toList().forEach { it.finish() }
        activities.clear()
    }

    companion object {
        private val INSTANCE by lazy { ActivityManager() }

        fun getInstance(): ActivityManager = INSTANCE
    }
}
