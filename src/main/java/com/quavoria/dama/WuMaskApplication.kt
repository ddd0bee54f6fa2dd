package com.quavoria.dama

import android.app.Application
import android.content.Context

/**
 *<pre>
 *     desc  : 应用入口，为各单例提供全局 Context
 *</pre>
 */
class WuMaskApplication : Application() {

    companion object {
        lateinit var context: Context

        fun isInitialized(): Boolean = ::context.isInitialized
    }

    override fun onCreate() {
        super.onCreate()
        context = this
    }
}
