package com.quavoria.dama.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 线程切换：主线程执行与共享的缓存线程池
 */
object PictureThreadUtils {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val pool: ExecutorService by lazy { Executors.newCachedThreadPool() }

    fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else mainHandler.post(runnable)
    }

    fun getCachedPool(): ExecutorService = pool
}
