package com.quavoria.dama.ui.maskedit

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.databinding.ActivityMaskEditBinding
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.models.ScanList
import com.quavoria.dama.models.ScanListStyle
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MaskEditActivity : BaseActivity<ActivityMaskEditBinding>() {

    companion object {
        fun start(
            context: Context,
            localMedia: LocalMedia,
            list: List<ScanList>,
            sceneKey: String,
            scanId: Int,
            sceneList: ArrayList<Int>,
            path: String? = null,
            width: Int,
            height: Int
        ) {
            val intent = Intent(context, MaskEditActivity::class.java)
            intent.putExtra("extra_local_media", localMedia)
            // The caller must pass an ArrayList here, or this cast throws.
            intent.putExtra("ScanList", list as ArrayList<ScanList>)
            intent.putExtra("scene_key", sceneKey)
            intent.putExtra("Scanid", scanId)
            intent.putExtra("sceneList", sceneList)
            // When path is null no key is written, so the reader gets null.
            if (path != null) {
                intent.putExtra("path", path)
            }
            intent.putExtra("width", width)
            intent.putExtra("height", height)
            context.startActivity(intent)
        }
    }

    lateinit var localMedia: LocalMedia
    lateinit var sceneList: List<Int>
    var path: String? = null
    private var fakeProgressJob: Job? = null

    private fun startFakeProgressUpdate() {
        fakeProgressJob = scope.launch {
            try {
                var progress = 10
                while (progress < 95 && !isTaskCancelled) {
                    // 更新显示计算中状态
                    sendProgress(progress, getString(R.string.masking_in_progress))
                    // Steps run 10, 12, … 94, then 96 is capped to 95, which ends this loop. At
                    // 200 ms per step that is 43 updates, about 8.6 s, before the bar holds at 95.
                    progress = (progress + 2).coerceAtMost(95)
                    delay(200)
                }
                // 保持在95%
                while (!isTaskCancelled) {
                    // 保持显示计算中状态
                    sendProgress(95, getString(R.string.masking_in_progress))
                    delay(100)
                }
            } catch (e: CancellationException) {
                LogUtils.i("模拟进度更新被取消")
                // 正常取消,无需处理
            } catch (e: Exception) {
                LogUtils.e("模拟进度更新出错", e)
            }
        }
    }

    internal fun stopFakeProgressUpdate() {
        fakeProgressJob?.cancel()
        fakeProgressJob = null
    }

    var isTaskCancelled = false

    override fun isScreenOn(): Boolean {
        return true
    }

    // 数据类定义部分

    /**
     * 字节数组对象池
     * 用于复用大数组,减少频繁创建和GC压力
     */
    private class ByteArrayPool(
        private val maxSize: Int,
        private val maxPoolSize: Int = 3  // 池最大容量
    ) {
        private val pool = ArrayDeque<ByteArray>()

        /**
         * 获取已分配的字节数组
         * 优先从池中获取,池空时新建
         */
        fun obtain(): ByteArray {
            // Arrays may be obtained and recycled from different threads, so every pool access
            // locks on the deque.
            synchronized(pool) {
                return pool.removeFirstOrNull() ?: ByteArray(maxSize)
            }
        }

        /**
         * 回收字节数组到对象池
         */
        fun recycle(array: ByteArray) {
            synchronized(pool) {
                // 只缓存大小匹配的数组,避免污染池
                if (pool.size < maxPoolSize && array.size == maxSize) {
                    pool.addLast(array)
                }
                // 否则直接丢弃,不缓存
            }
        }

        /**
         * 清除池中所有缓存的对象
         */
        fun clear() {
            synchronized(pool) {
                pool.clear()
            }
        }

        /**
         * 获取池中当前可用对象数量
         */
        fun size(): Int {
            synchronized(pool) {
                return pool.size
            }
        }
    }

    // 更新样式前的状态
    private data class BeforeUpdateStyleState(
        val adapterGroups: Map<Int, ScanListStyle>?,  // adapter状态
        val ivStyleVisible: Boolean,                   // visible状态
        val ivStyleDisplayUrl: String?                 // 显示的url
    )
}
