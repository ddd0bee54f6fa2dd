/*
 * Runs every block passed to submit one after another, in submission order, on one named worker
 * thread created on first use, so all callers share that thread; after shutdown, further submits
 * are rejected.
 */
package com.quavoria.dama.utils

import com.blankj.utilcode.util.LogUtils

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * 全局JNI执行器，确保所有JNI调用在同一个线程中执行
 */
object GlobalJNIExecutor {
    
    // 使用单线程Executor，确保所有JNI调用在同一线程中执行
    val executor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor { r ->
            Thread(r, "Global-NCNN-JNI-Thread").apply {
                // Not a daemon, so this thread keeps running until shutdown is called.
                isDaemon = false
                priority = Thread.NORM_PRIORITY
            }
        }
    }
    
    /**
     * 在JNI线程中执行任务
     */
    fun <T> submit(block: () -> T): Future<T> {
        return executor.submit(Callable { block() })
    }
    
    /**
     * 关闭执行器
     */
    fun shutdown() {
        if (!executor.isShutdown) {
            executor.shutdown()
            LogUtils.i("GlobalJNIExecutor: 全局 JNI 执行器已关闭")
        }
    }
}
