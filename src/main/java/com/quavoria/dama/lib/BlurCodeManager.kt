/*
 * Holds at most one BlurCode at a time, created lazily by getInstance and dropped by reset,
 * release or hardReset. hardReset cancels the current instance, waits for its active native calls,
 * destroys and resets it, then installs a fresh one, so references cached before a reset go stale.
 */
package com.quavoria.dama.lib

import com.blankj.utilcode.util.LogUtils

/**
 * BlurCode 实例管理器
 * 用于管理 BlurCode 实例，支持安全重置
 */
object BlurCodeManager {
    /**
     * Volatile so the unlocked reads in hardReset and hasInstance see writes made under the object
     * lock.
     */
    @Volatile
    private var instance: BlurCode? = null

    /**
     * 获取 BlurCode 实例
     * 如果实例不存在，则创建新实例
     */
    @Synchronized
    fun getInstance(): BlurCode {
        if (instance == null) {
            LogUtils.d("BlurCodeManager: 创建新的 BlurCode 实例")
            instance = BlurCode()
        }
        return instance!!
    }

    /**
     * 硬性重置：彻底销毁旧实例并创建新实例
     * 
     * 策略：
     * 1. 设置全局停止标志，通知所有调用停止
     * 2. 等待所有活跃的JNI调用完成（最多15秒）
     * 3. 销毁旧实例（清理原生资源）
     * 4. 强制GC
     * 5. 创建全新实例
     * 
     * @return 是否重置成功
     */
    fun hardReset(): Boolean {
        try {
            LogUtils.w("BlurCodeManager: ========== 开始彻底重置 ==========")

            // 1. 立即设置停止标志
            instance?.isCancelled = true
            LogUtils.d("BlurCodeManager: 已设置全局停止标志")


            // 2. 等待所有活跃的JNI调用完成
            val activeCalls = instance?.activeJniCalls ?: 0
            LogUtils.d("BlurCodeManager: 当前活跃JNI调用数: $activeCalls")

            if (activeCalls > 0) {
                LogUtils.w("BlurCodeManager: 等待 $activeCalls 个JNI调用完成...")
                // Waits up to 15000 (15 s per the doc above); the reset goes on after a timeout,
                // and also if the instance vanished meanwhile.
                val allComplete = instance?.waitForAllCallsComplete(15000) ?: true
                if (!allComplete) {
                    LogUtils.e("BlurCodeManager: 等待JNI调用超时，强制继续")
                }
            }

            // 3. 销毁旧实例
            instance?.let { oldInstance ->
                try {
                    LogUtils.d("BlurCodeManager: 销毁旧实例")
                    // A failure in destroy or reset is only logged, so the reference is still
                    // cleared below.
                    oldInstance.destroy()
                    oldInstance.reset()
                } catch (e: Exception) {
                    LogUtils.e("BlurCodeManager: 销毁旧实例失败: ${e.message}")
                }
            }

            // 4. 清空实例引用
            instance = null
            LogUtils.d("BlurCodeManager: 已清空实例引用")

            // 5. 强制垃圾回收（多次调用）
            System.gc()
            // Three GC requests spaced 100 ms apart add roughly 300 ms of blocking to each hard
            // reset.
            Thread.sleep(100)
            System.gc()
            Thread.sleep(100)
            System.gc()
            Thread.sleep(100)

            // 6. 创建全新实例并设置初始状态
            LogUtils.d("BlurCodeManager: 创建全新实例")
            synchronized(this) {
                // Another thread's getInstance may have created an instance during the pause; that
                // instance is kept, and isCancelled is not forced to false on it.
                if (instance == null) {
                    instance = BlurCode().apply {
                        isCancelled = false
                    }
                }
            }
            
            LogUtils.w("BlurCodeManager: ========== 彻底重置完成 ==========")
            return true
        } catch (e: Exception) {
            LogUtils.e("BlurCodeManager: 彻底重置失败: ${e.message}")
            return false
        }
    }

    /**
     * 重置并清理 BlurCode 实例
     */
    @Synchronized
    fun reset() {
        instance?.let { blurCode ->
            LogUtils.d("BlurCodeManager: 开始重置 BlurCode 实例")
            // Unlike release, an exception here propagates and skips the clearing below, so the
            // instance stays in place.
            blurCode.reset()
            LogUtils.d("BlurCodeManager: 重置 BlurCode 实例完成")
        }
        instance = null
    }

    /**
     * 释放并重置 BlurCode 实例
     */
    @Synchronized
    fun release() {
        // Unlike hardReset, this does not cancel, does not wait for native calls and does not call
        // destroy.
        instance?.let { blurCode ->
            LogUtils.d("BlurCodeManager: 开始释放 BlurCode 实例")
            try {
                blurCode.reset()
                LogUtils.d("BlurCodeManager: 释放 BlurCode 实例成功")
            } catch (e: Exception) {
                LogUtils.e("BlurCodeManager: 释放 BlurCode 实例失败: ${e.message}")
            }
        }
        instance = null
    }

    /**
     * 检查是否已初始化
     */
    fun hasInstance(): Boolean {
        return instance != null
    }
}
