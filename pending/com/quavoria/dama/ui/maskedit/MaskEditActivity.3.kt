package com.quavoria.dama.ui.maskedit

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.ExoPlayer
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.databinding.ActivityMaskEditBinding
import com.quavoria.dama.models.GroupsResponse
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.ui.maskedit.fragment.BlurFragment
import com.quavoria.dama.ui.maskedit.fragment.CartoonFragment
import com.quavoria.dama.ui.maskedit.fragment.CustomizeMaskFragment
import com.quavoria.dama.ui.maskedit.fragment.MosaicFragment
import com.quavoria.dama.ui.maskedit.fragment.StickerFragment
import com.quavoria.dama.ui.maskedit.fragment.ToolbarFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

class MaskEditActivity : BaseActivity<ActivityMaskEditBinding>() {

    var localMedia: LocalMedia? = null
    /**
     * Gates both preload paths; when null they return early.
     */
    private var cachedDamaObject: String? = null  // 缓存 damaObject 保存

    // 操作工具栏Fragment的引用
    private var toolbarFragment: ToolbarFragment? = null

    // 进度更新协程Job
    private var progressUpdateJob: Job? = null

    // 时间文本颜色
    private var currentTimeColorSpan: ForegroundColorSpan? = null
    private var totalTimeColorSpan: ForegroundColorSpan? = null

    // 缓存格式化的时间字符串
    private var lastCurrentTimeStr: String? = null
    private var lastTotalTimeStr: String? = null

    private var exoPlayer: ExoPlayer? = null
    private var isSeeking = false

    private fun startProgressUpdate() {
        // Cancels any running loop first so only one poller updates the seek bar.
        stopProgressUpdate()
        progressUpdateJob = scope.launch {
            while (isActive) {
                // Skipped while seeking so the polled position does not overwrite the user's drag
                // on the seek bar.
                if (!isSeeking && exoPlayer != null) {
                    updateProgress()
                }
                delay(200)
            }
        }
    }

    private fun stopProgressUpdate() {
        // Nulling the reference lets the next start cancel nothing stale.
        progressUpdateJob?.cancel()
        progressUpdateJob = null
    }

    private fun updateProgress() {
        val duration = exoPlayer?.duration ?: return
        val position = exoPlayer?.currentPosition ?: return

        if (duration > 0 && !isSeeking) {
            // Long arithmetic gives a 0–1000 scale, e.g. 30_000 ms of 120_000 ms gives 250. The
            // duration > 0 check above avoids dividing by zero and skips ExoPlayer's negative
            // unset duration.
            val progress = (position * 1000 / duration).toInt()
            mBinding.seekBar.progress = progress
            val currentTime = formatTime(position)
            val totalTime = formatTime(duration)
            // The 200 ms tick usually yields the same second, so the text is rebuilt only when
            // either string changes.
            if (currentTime != lastCurrentTimeStr || totalTime != lastTotalTimeStr) {
                lastCurrentTimeStr = currentTime
                lastTotalTimeStr = totalTime
                setTimeTextWithColorOptimized(currentTime, totalTime)
            }
        }
    }

    /**
     * 更新视频播放进度
     */
    private fun updateVideoProgress(progress: Int) {
        val player = exoPlayer ?: return
        val duration = player.duration
        if (duration > 0) {
            // Reverses the 0–1000 scale with Long math, e.g. 250 of 120_000 ms seeks to 30_000 ms.
            // The clamp keeps the target inside the media.
            val position = (progress * duration / 1000).coerceIn(0, duration)
            player.seekTo(position)
            val currentTime = formatTime(position)
            val totalTime = formatTime(duration)

            // 更新时间显示
            setTimeTextWithColor(currentTime, totalTime)
        }
    }

    /**
     * 格式化时间（毫秒转MM:SS）
     */
    private fun formatTime(timeMs: Long): String {
        val totalSeconds = (timeMs / 1000).toInt()
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        // Minutes are not wrapped at 60, so 3_725_000 ms shows as "62:05".
        return String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * 设置时间文本，当前时间使用蓝色
     */
    private fun setTimeTextWithColor(currentTime: String, totalTime: String) {
        val fullText = "$currentTime / $totalTime"
        val spannable = SpannableString(fullText)

        // 设置当前时间为蓝色 (#4DB9F7)
        val currentTimeEnd = currentTime.length
        val currentTimeColor = Color.parseColor("#4DB9F7")
        spannable.setSpan(
            ForegroundColorSpan(currentTimeColor),
            0,
            currentTimeEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 设置斜杠和总时间为灰色 (#313131)
        val grayColor = Color.parseColor("#313131")
        // Starts where the blue span ends, so the separator and total time are both gray.
        spannable.setSpan(
            ForegroundColorSpan(grayColor),
            currentTimeEnd,
            fullText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        mBinding.tvTime.text = spannable
    }

    /**
     * 优化版本：复用颜色Span对象
     */
    private fun setTimeTextWithColorOptimized(currentTime: String, totalTime: String) {
        val fullText = "$currentTime / $totalTime"
        val spannable = SpannableString(fullText)

        // 复用颜色Span对象
        if (currentTimeColorSpan == null) {
            currentTimeColorSpan = ForegroundColorSpan(Color.parseColor("#4DB9F7"))
        }
        if (totalTimeColorSpan == null) {
            totalTimeColorSpan = ForegroundColorSpan(Color.parseColor("#313131"))
        }

        // 设置颜色
        spannable.setSpan(currentTimeColorSpan, 0, currentTime.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(totalTimeColorSpan, currentTime.length, fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        mBinding.tvTime.text = spannable
    }

    /**
     * 预加载所有 Fragment 数据并显示工具栏
     */
    private fun preloadFragmentDataAndShowToolbar() {
        // Without a cached damaObject nothing loads and no loading indicator is shown.
        val damaObject = cachedDamaObject ?: return
        showLoading(getString(R.string.processing))

        // 在后台线程预加载数据
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Suspends until the LiveData emits its first value. A null value or an error
                // response falls back to loading every type.
                val typeListResponse = getMViewModel().getDamaTypeList(damaObject).asFlow().first()
                if (typeListResponse == null || typeListResponse.error != null) {
                    LogUtils.e("加载打码类型列表失败，使用所有类型")
                    // 在主线程继续执行后续逻辑
                    withContext(Dispatchers.Main) {
                        loadFallbackTypes(this@MaskEditActivity)
                    }
                    return@launch
                }

                val typeList = typeListResponse.data.map { it.type }
                LogUtils.i("获取到的 type 列表: $typeList")
                // All types load concurrently on IO. awaitAll keeps typeList order and throws if
                // any load fails, which lands in the catch below.
                val fragmentDataList = typeList.map { type ->
                    async {
                        loadFragmentData(this@MaskEditActivity, damaObject, type)
                    }
                }.awaitAll()

                // 所有数据加载完成，在主线程更新 UI
                LogUtils.i("所有 fragment 数据预加载完成")
                withContext(Dispatchers.Main) {
                    applyPreloadedData(this@MaskEditActivity, fragmentDataList, typeListResponse)
                }
            } catch (e: Exception) {
                LogUtils.e("预加载数据失败", e)
                withContext(Dispatchers.Main) {
                    showLoadFailure(this@MaskEditActivity)
                }
            }
        }
    }

    /**
     * 显示工具栏Fragment（带预加载数据）
     */
    internal fun showToolbarFragment(groupsResponse: GroupsResponse?) {
        // 每次都重新创建fragment
        toolbarFragment = ToolbarFragment()
        toolbarFragment?.setToolbarClickListener(object : ToolbarFragment.ToolbarClickListener {
            override fun onBlurClick(groupsResponse: GroupsResponse) { onToolButtonClick("Blur", groupsResponse) }
            override fun onMosaicClick(groupsResponse: GroupsResponse) { onToolButtonClick("Mosaic", groupsResponse) }
            override fun onStickerClick(groupsResponse: GroupsResponse) { onToolButtonClick("Sticker", groupsResponse) }
            override fun onCartoonClick(groupsResponse: GroupsResponse) { onToolButtonClick("Cartoon", groupsResponse) }
            override fun onFaceClick(groupsResponse: GroupsResponse) { onToolButtonClick("WechatFace", groupsResponse) }
            override fun onCustomizeMaskClick(groupsResponse: GroupsResponse) { onToolButtonClick("Customize", groupsResponse) }
            override fun onTypeListLoaded(typeList: GroupsResponse) {}
        })
        // 设置 damaObject
        cachedDamaObject?.let {
            toolbarFragment?.setDamaObject(it)
        }
        // 在 commit 之前直接设置预加载数据
        groupsResponse?.let {
            toolbarFragment?.setPreloadedData(it)
        }
        // Replace drops any previous toolbar, so each call leaves exactly one.
        // commitAllowingStateLoss still commits after state is saved, but the change can be lost
        // on restore.
        supportFragmentManager.beginTransaction()
            .replace(mBinding.bottomTools.id, toolbarFragment!!, "ToolbarFragment")
            .commitAllowingStateLoss()
    }

    /**
     * 预加载所有 Fragment（添加后隐藏）
     */
    internal fun preloadFragments(typeList: GroupsResponse) {
        val fragmentManager = supportFragmentManager
        // Without a damaObject no fragment is created.
        val damaObject = cachedDamaObject ?: return

        // 根据 typeList 预加载对应的 Fragment
        typeList.data.forEach { bean ->
            val type = bean.type
            // Types with no matching branch are ignored.
            when (type) {
                "Blur" -> {
                    // The tag check keeps repeated calls from adding a second copy. Add and hide
                    // share one transaction, so the fragment is created but never shown at add
                    // time.
                    if (fragmentManager.findFragmentByTag("BlurFragment") == null) {
                        val fragment = BlurFragment.newInstance(localMedia, damaObject, "Blur", typeList)
                        val transaction = fragmentManager.beginTransaction()
                        transaction.add(mBinding.fragmentContainer.id, fragment, "BlurFragment")
                        transaction.hide(fragment)
                        transaction.commitAllowingStateLoss()
                    }
                }
                "Mosaic" -> {
                    if (fragmentManager.findFragmentByTag("MosaicFragment") == null) {
                        val fragment = MosaicFragment.newInstance(localMedia, damaObject, "Mosaic", typeList)
                        val transaction = fragmentManager.beginTransaction()
                        transaction.add(mBinding.fragmentContainer.id, fragment, "MosaicFragment")
                        transaction.hide(fragment)
                        transaction.commitAllowingStateLoss()
                    }
                }
                "Cartoon" -> {
                    if (fragmentManager.findFragmentByTag("CartoonFragment") == null) {
                        val fragment = CartoonFragment.newInstance(localMedia, damaObject, "Cartoon", typeList)
                        val transaction = fragmentManager.beginTransaction()
                        transaction.add(mBinding.fragmentContainer.id, fragment, "CartoonFragment")
                        transaction.hide(fragment)
                        transaction.commitAllowingStateLoss()
                    }
                }
                "Sticker" -> {
                    if (fragmentManager.findFragmentByTag("StickerFragment") == null) {
                        val fragment = StickerFragment.newInstance(localMedia, damaObject, "Sticker", typeList)
                        val transaction = fragmentManager.beginTransaction()
                        transaction.add(mBinding.fragmentContainer.id, fragment, "StickerFragment")
                        transaction.hide(fragment)
                        transaction.commitAllowingStateLoss()
                    }
                }
                "Customize" -> {
                    // This tag differs from the type string "Customize" and must match wherever
                    // the fragment is looked up.
                    if (fragmentManager.findFragmentByTag("CustomizeMaskFragment") == null) {
                        val fragment = CustomizeMaskFragment.newInstance(localMedia, damaObject, "Customize", typeList)
                        val transaction = fragmentManager.beginTransaction()
                        transaction.add(mBinding.fragmentContainer.id, fragment, "CustomizeMaskFragment")
                        transaction.hide(fragment)
                        transaction.commitAllowingStateLoss()
                    }
                }
            }
        }
    }
}
