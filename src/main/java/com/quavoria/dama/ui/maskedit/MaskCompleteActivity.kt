/*
 * Shows the finished masked result of one photo or video and lets the user replay it, re-edit
 * regions, switch scene or export it. initData reads the launch extras and picks image or video
 * mode from the media's duration and MIME type. For video it builds an ExoPlayer and a strip of up
 * to five thumbnails, with a progress overlay and a draggable handle placed from cached layout
 * sizes. Export checks the order state, saves either the watermarked or the clean file, and
 * appends a log record. It then prunes cache media that no record references. The player lives
 * until onDestroy, and the bitmaps are recycled in onStop.
 */
package com.quavoria.dama.ui.maskedit

import ai.cymezo.lib_share_center.callback.AuthCallback
import ai.cymezo.lib_share_center.manager.WechatManager
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RomUtils
import com.bumptech.glide.Glide
import com.hjq.toast.Toaster
import com.lxj.xpopup.XPopup
import com.permissionx.guolindev.PermissionX
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.config.Config
import com.quavoria.dama.config.SelectorConfig
import com.quavoria.dama.databinding.ActivityMaskCompleteBinding
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.models.RecordLogData
import com.quavoria.dama.ui.dialog.CodingMethodDialog
import com.quavoria.dama.ui.dialog.LoginDialog
import com.quavoria.dama.ui.dialog.SwitchScenesDialog
import com.quavoria.dama.ui.processing.ProcessingActivity
import com.quavoria.dama.ui.regionedit.RegionEditActivity
import com.quavoria.dama.utils.BurialHelper
import com.quavoria.dama.utils.FileUtil
import com.quavoria.dama.utils.PictureMimeType
import com.quavoria.dama.utils.clickNoRepeat
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 打码完成页面
 */
class MaskCompleteActivity : BaseActivity<ActivityMaskCompleteBinding>(ActivityMaskCompleteBinding::inflate) {

    /**
     * Source media from the launcher. Its duration and MIME type choose video mode, and it is
     * forwarded to RegionEditActivity, ProcessingActivity and the export record.
     */
    private var localMedia: LocalMedia? = null
    /**
     * Watermarked output. It is the preview source in both modes and the file saved on a free
     * export.
     */
    private var wmPath: String? = null
    /**
     * Also the upload source when a put URL was supplied, and the file handed to
     * ProcessingActivity from the scene dialog.
     */
    private var path: String? = null  // 无水印路径
    /**
     * Scene ids from the launch Intent. They are only forwarded to RegionEditActivity.
     */
    private var sceneList: ArrayList<Int> = ArrayList()
    /**
     * Value of the "frames" extra, 0 when absent, and only forwarded to RegionEditActivity. It is
     * separate from the local five-frame count in extractVideoThumbnails.
     */
    private var frameCount: Int = 0
    /**
     * initData logs and stops early when this is null or empty, so no preview mode is configured.
     * showCodingMethodDialog also returns on null.
     */
    private var orderId: String? = null
    /**
     * Used to query the order state on export and passed to the payment dialog. It is 0 when the
     * extra is missing.
     */
    private var mDamaId: Int = 0

    /**
     * When present and the clean file exists, initData uploads that file to this URL through the
     * view model.
     */
    private var putUrl :String? = null
    /**
     * Passed unchanged to SwitchScenesDialog.
     */
    private var sceneKey :String? = null

    /**
     * Set in initData and read by initListener. The play button and seek touch handling are wired
     * only if initData has already set it to true.
     */
    private var isVideo: Boolean = false
    /**
     * Created in initVideoPlayer and kept through onPause and onStop. It is released only in
     * releaseResources from onDestroy, and stays null in image mode.
     */
    private var exoPlayer: ExoPlayer? = null

    // 视频缩略图相关
    private val videoThumbnails = ArrayList<Bitmap>()  // 存储生成的缩略图
    /**
     * Written first from the retriever metadata, then overwritten with the player's duration once
     * the player is ready. Thumbnail seeks use it, and showCodingMethodDialog compares it against
     * three minutes.
     */
    private var videoDuration: Long = 0L  // 视频总时长（毫秒）

    // 缩略图布局相关
    private val thumbnailImageViews = ArrayList<android.widget.ImageView>()  // 缩略图ImageView列表
    private var currentThumbnailIndex: Int = 0  // 当前点击的缩略图索引

    // 进度动画相关
    private var isLayoutCached = false  // 布局信息是否已缓存
    /**
     * These four values are filled together by cacheLayoutDimensions and never recomputed. The
     * handle width is fixed at 30dp, whatever the view's measured size.
     */
    private var cachedSeekbarWidth = 0f  // 缓存的轨道宽度
    /**
     * Half of cachedPaddingHorizontal, that is 20dp; at progress 0 the handle's centre sits here.
     */
    private var cachedThumbnailsLeft = 0f  // 缓存的 llThumbnails 左边界
    /**
     * Container width minus 40dp. At progress 1 the handle centre sits at cachedThumbnailsLeft
     * plus this width.
     */
    private var cachedThumbnailsWidth = 0f  // 缓存的缩略图容器总宽度
    private var cachedPaddingHorizontal = 0f  // 缓存的左右padding（两侧偏移量之和）

    /**
     * While true, the periodic progress loop skips its update, so the handle follows the finger
     * rather than the player position.
     */
    private var isSeeking = false  // 是否正在拖动进度轨道
    /**
     * Only one loop runs at a time, because startProgressUpdate cancels the previous job first.
     */
    private var progressUpdateJob: Job? = null  // 进度更新协程任务

    // ViewModel
    private val mViewModel: MaskEditViewModel by viewModels()

    /**
     * Extras are written under fixed keys that initData reads back. putUrl is stored under
     * "puturl", and both optional values are only added when non-null, so initData reads null for
     * them otherwise.
     */
    companion object {
        const val EXTRA_LOCAL_MEDIA = "extra_local_media"

        /**
         * 启动活动
         */
        fun start(
            context: Context,
            localMedia: LocalMedia,
            WmPath: String,
            path: String,  // 无水印路径
            sceneList: ArrayList<Int>,
            frames: Int,
            orderId: String,
            mDamaId: Int,
            putUrl :String? = null,
            sceneKey: String? = null
        ) {
            val intent = Intent(context, MaskCompleteActivity::class.java).apply {
                putExtra(EXTRA_LOCAL_MEDIA, localMedia)
                putExtra("WmPath", WmPath)
                putExtra("path", path)
                putExtra("sceneList", sceneList)
                putExtra("frames", frames)
                putExtra("orderId", orderId)
                putExtra("mDamaId", mDamaId)
                putUrl?.let { putExtra("puturl", it) }
                sceneKey?.let { putExtra("sceneKey", it) }
            }
            context.startActivity(intent)
        }
    }

    /**
     * Reads every extra back, checks orderId, then configures exactly one of the two preview
     * modes.
     */
    override fun initData() {
        LogUtils.i("MaskCompleteActivity: ========== 开始初始化 ==========")

        // 获取传入的数据
        localMedia = intent.getParcelableExtra(EXTRA_LOCAL_MEDIA)
        wmPath = intent.getStringExtra("WmPath")
        path = intent.getStringExtra("path")  // 无水印路径
        // The integer list is copied into a new ArrayList, and a missing extra gives an empty list
        // instead of null.
        sceneList = intent.getIntegerArrayListExtra("sceneList")?.let { ArrayList(it) } ?: ArrayList()
        frameCount = intent.getIntExtra("frames", 0)
        orderId = intent.getStringExtra("orderId")
        mDamaId = intent.getIntExtra("mDamaId", 0)
        putUrl = intent.getStringExtra("puturl")
        sceneKey = intent.getStringExtra("sceneKey")

        LogUtils.i("MaskCompleteActivity: 获取参数 - wmPath: $wmPath, path: $path, sceneListSize: ${sceneList.size}, frameCount: $frameCount, orderId: $orderId, mDamaId: $mDamaId")
        LogUtils.i("MaskCompleteActivity: localMedia信息: ${GsonUtils.toJson(localMedia)}")

        // 校验 orderId
        if (orderId.isNullOrEmpty()) {
            LogUtils.e("MaskCompleteActivity: orderId 为空，初始化失败")
            // Returning here also skips the silent upload below, leaving neither preview mode set
            // up.
            return
        }

        // 判断媒体类型
        localMedia?.let { media ->
            isVideo = media.duration > 0 && PictureMimeType.isHasVideo(media.mimeType)
            LogUtils.i("MaskCompleteActivity: 媒体类型判断 - isVideo: $isVideo, duration: ${media.duration}, mimeType: ${media.mimeType}")

            // Video mode needs both a positive duration and a video MIME type, so a video MIME
            // with duration 0 is shown as an image. A null localMedia configures neither mode.
            if (isVideo) {
                LogUtils.i("MaskCompleteActivity: 初始化视频模式界面")
                // 视频模式：不显示 ivPreview
                mBinding.ivPreview.visibility = View.GONE
                mBinding.videoContainer.visibility = View.VISIBLE
                mBinding.frameThumbnailsContainer.visibility = View.VISIBLE
                // initVideoPlayer also starts thumbnail extraction asynchronously, so the strip
                // fills in after this returns.
                initVideoPlayer()
            } else {
                LogUtils.i("MaskCompleteActivity: 初始化图片模式界面")
                // 图片模式：显示 ivPreview
                mBinding.ivPreview.visibility = View.VISIBLE
                mBinding.videoContainer.visibility = View.GONE
                mBinding.frameThumbnailsContainer.visibility = View.GONE
                loadPreviewImage()
            }
        }


        // The upload starts only when putUrl was supplied and the clean file exists. The observer
        // just logs the emitted value, so the rest of the page does not depend on it.
        if(putUrl != null && File(path).exists()){
            mViewModel.upload(putUrl!!, File(path)).observe(this) {
                LogUtils.i("静默上传成功=====")
            }
        }

        LogUtils.i("MaskCompleteActivity: ========== 初始化完成 ==========")
    }

    /**
     * Relies on initData having run first, because the player controls are attached only when
     * isVideo is already true.
     */
    override fun initListener() {
        // 返回按钮
        mBinding.txtBack.clickNoRepeat {
            finish()
        }

        // 视频播放/暂停按钮
        if (isVideo) {
            mBinding.ivPlayPause.clickNoRepeat {
                togglePlayPause()
            }
            
            // 进度轨道触摸监听
            setupSeekbarTouchListener()
        }

        // 手动模糊按钮
        mBinding.tvManualBlur.clickNoRepeat {
            // Opens manual region editing with the launch values. The non-null assertions require
            // wmPath, path, localMedia and orderId to have arrived in the Intent.
            BurialHelper.track("打码完成页#手动补打")
            LogUtils.i("MaskCompleteActivity: ========== 点击手动模糊按钮，跳转到RegionEditActivity ==========")
            LogUtils.i("MaskCompleteActivity: 跳转参数 - wmPath: $wmPath, path: $path, sceneList: ${GsonUtils.toJson(sceneList)}, frameCount: $frameCount, orderId: $orderId, mDamaId: $mDamaId")
            LogUtils.i("MaskCompleteActivity: localMedia信息: ${GsonUtils.toJson(localMedia)}")

            // 跳转到 RegionEditActivity
            RegionEditActivity.start(
                this,
                wmPath!!,
                path!!,
                localMedia!!,
                null,  // recommendMaskRegions
                sceneList,
                frameCount,
                orderId!!,
                mDamaId
            )

            LogUtils.i("MaskCompleteActivity: ========== MaskCompleteActivity流程完成，跳转到RegionEditActivity ==========")
        }


        // Each click queries the order state for mDamaId through the view model and attaches a new
        // observer.
        mBinding.tvSaveOriginal.clickNoRepeat {
            BurialHelper.track("打码完成页#导出")
            // 查询订单状态
            mViewModel.getDaMaOrderState(mDamaId).observe(this) { response ->
                if (response?.state == "PAID") {
                    // A paid order with need_free_pay saves the watermarked file. Otherwise it
                    // saves the clean file with the VIP flag, which keeps the other output from
                    // being deleted during cleanup.
                    if (response.need_free_pay) {
                        savePath(true)
                    } else {
                        savePath(false, true)
                    }
                } else {
                    // Unpaid orders on vivo devices need a logged-in user before the payment
                    // dialog. The login path only stores the profile, so the user has to tap
                    // export again afterwards.
                    if(RomUtils.isVivo()){
                        if(Config.userinfo?.isLogin() == true)
                            showCodingMethodDialog()
                        else
                            showLoginDialog()
                    }else{
                        showCodingMethodDialog()
                    }

                }
            }

        }

        // Opens scene selection, which hands the media to ProcessingActivity.
        mBinding.tvSuperimpose.clickNoRepeat {
            showSwitchScenesDialog()
        }
    }


    /**
     * Registers the shared AuthCallback handlers before opening the dialog. Because they capture
     * this activity, onDestroy sets them back to null.
     */
    private fun showLoginDialog() {
        AuthCallback.onAuthSuccess = null
        AuthCallback.onAuthFail = null

        // The WeChat auth code is exchanged for a login through the view model. A non-null
        // response then loads the user profile.
        AuthCallback.onAuthSuccess = { code ->
            mViewModel.wechatAppLogin(code).observe(this) { response ->
                response?.let {
                    Toaster.showShort("登录成功")
                    getUserInfo()
                }
            }
        }

        AuthCallback.onAuthFail = { error ->
            Toaster.showShort(error)
        }

        val dialog = LoginDialog(this)

        // Confirming starts the WeChat login, and its result arrives through the AuthCallback
        // handlers set above.
        dialog.onOK = {
            WechatManager.getInstance(this)?.wechatLogin()
        }

        val popup = XPopup.Builder(this).asCustom(dialog)
        popup.show()
    }


    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        // Storing the profile in Config.userinfo is what the vivo branch of the export handler
        // checks through isLogin().
        mViewModel.getLoginUserInfo().observe(this) { userInfoBean ->
            userInfoBean?.let {
                Config.userinfo = it
                Toaster.showShort(getString(R.string.login_success))
            }
        }
    }

    /**
     * 加载预览图片（图片模式）
     */
    private fun loadPreviewImage() {
        // Loads wmPath, not the media's own path, and only when localMedia is non-null. An empty
        // wmPath leaves the view untouched. onResume calls this again in image mode.
        localMedia?.let { media ->
            val previewPath = wmPath
            if (!previewPath.isNullOrEmpty()) {
                Glide.with(this)
                    .load(previewPath)
                    .into(mBinding.ivPreview)
            }
        }
    }

    /**
     * 初始化视频播放器
     */
    private fun initVideoPlayer() {
        // Nothing is created when localMedia is null or wmPath is empty. exoPlayer then stays
        // null, and the play and seek handlers do nothing.
        localMedia?.let { media ->
            val videoPath = wmPath

            if (videoPath.isNullOrEmpty()) {
                return
            }

            // 生成视频缩略图
            extractVideoThumbnails(videoPath)

            // 创建 ExoPlayer 实例
            val player = ExoPlayer.Builder(this).build()
            
            // 设置 MediaItem
            val mediaItem = when {
                videoPath.startsWith("http://") || videoPath.startsWith("https://") -> {
                    MediaItem.fromUri(Uri.parse(videoPath))
                }
                else -> {
                    val file = File(videoPath)
                    MediaItem.fromUri(Uri.fromFile(file))
                }
            }

            player.setMediaItem(mediaItem)
            // prepare loads the media without starting playback; playback begins only from the
            // play button.
            player.prepare()

            // 绑定到 PlayerView
            mBinding.playerView.player = player

            // 添加播放监听器，确保总时长正确
            player.addListener(object : androidx.media3.common.Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        // Each move into READY, for example after a seek that had to buffer,
                        // refreshes the duration and restarts the progress loop.
                        androidx.media3.common.Player.STATE_READY -> {
                            // 确保总时长正确
                            videoDuration = player.duration
                            // 播放状态变化时检查并启动进度更新
                            startProgressUpdate()
                            updatePlayPauseButton()
                        }
                        // At the end the video returns to position 0 paused, and the loop stops
                        // until the player reports READY again.
                        androidx.media3.common.Player.STATE_ENDED -> {
                            // 播放结束时重置到起始位置
                            resetVideoToStart()
                        }
                    }
                }

                // Keeps the icon in sync with changes the button did not cause, such as the pause
                // in onPause.
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    updatePlayPauseButton()
                }
            })

            exoPlayer = player
        }
    }

    /**
     * 提取视频缩略图（5帧：0%, 25%, 50%, 75%, 100%）
     */
    private fun extractVideoThumbnails(videoPath: String) {
        // Decoding runs on the IO dispatcher. The resulting list is applied back on the lifecycle
        // scope's main dispatcher, where views can be touched.
        lifecycleScope.launch {
            val thumbnails = withContext(Dispatchers.IO) {
                val retriever = android.media.MediaMetadataRetriever()
                
                try {
                    // 设置数据源
                    when {
                        // The source type is chosen from the string. HTTP(S) URLs are opened with
                        // no extra headers, content URIs through this activity's resolver, and
                        // anything else as a plain file path.
                        videoPath.startsWith("http://") || videoPath.startsWith("https://") -> {
                            retriever.setDataSource(videoPath, hashMapOf())
                        }
                        PictureMimeType.isContent(videoPath) -> {
                            retriever.setDataSource(this@MaskCompleteActivity, Uri.parse(videoPath))
                        }
                        else -> {
                            retriever.setDataSource(videoPath)
                        }
                    }

                    // 获取视频时长
                    val duration = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
                    // This write happens on the IO thread. The player listener later replaces it
                    // with the player's own duration.
                    videoDuration = duration

                    // 在视频时长的 5 个位置提取帧（0%, 25%, 50%, 75%, 100%）
                    val frameCount = 5
                    // For example, a 10,000 ms video gives intervalMs 2,500, so frames are
                    // requested at 0, 2.5, 5, 7.5 and 10 seconds, each converted to microseconds.
                    // A duration of 0 requests all five at time 0.
                    val intervalMs = duration / (frameCount - 1)  // 分成4段，共5个帧（首尾各一个）
                    val bitmaps = ArrayList<Bitmap>()

                    for (i in 0 until frameCount) {
                        val timeUs = (i * intervalMs) * 1000L  // 转换为微秒
                        // OPTION_CLOSEST_SYNC returns the nearest sync frame, so the image can
                        // come from near the target time rather than exactly at it. Frames that
                        // come back null are skipped, so the list can hold fewer than five.
                        val frame = retriever.getFrameAtTime(timeUs, android.media.MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                        if (frame != null) {
                            // 超出尺寸时压缩缩略图
                            val maxWidth = 512
                            val maxHeight = 384
                            // Scaling keeps the aspect ratio within 512x384. For example, a
                            // 1920x1080 frame gets scale min(0.2667, 0.3556) = 0.2667 and becomes
                            // 512x288.
                            val compressedFrame = if (frame.width <= maxWidth && frame.height <= maxHeight) {
                                frame
                            } else {
                                val scaleWidth = maxWidth.toFloat() / frame.width
                                val scaleHeight = maxHeight.toFloat() / frame.height
                                val scale = minOf(scaleWidth, scaleHeight)
                                val scaledWidth = (frame.width * scale).toInt()
                                val scaledHeight = (frame.height * scale).toInt()
                                Bitmap.createScaledBitmap(frame, scaledWidth, scaledHeight, true)
                            }
                            
                            // The full-size frame is recycled only when a scaled copy has replaced
                            // it.
                            if (compressedFrame != frame) {
                                frame.recycle()
                            }
                            bitmaps.add(compressedFrame)
                        }
                    }
                    bitmaps
                } catch (e: Exception) {
                    // Any failure yields an empty list. The stored thumbnails are then cleared and
                    // the strip is not rebuilt.
                    LogUtils.e("提取视频缩略图失败", e)
                    emptyList<Bitmap>()
                } finally {
                    try {
                        // Release runs in finally on both paths, and its own failure is only
                        // logged.
                        retriever.release()
                    } catch (e: Exception) {
                        LogUtils.e("释放MediaMetadataRetriever失败", e)
                    }
                }
            }

            // 保存缩略图
            videoThumbnails.clear()
            videoThumbnails.addAll(thumbnails)

            // 在主线程设置首帧显示（ImageView）
            if (thumbnails.isNotEmpty()) {
                // The first frame is also set on ivPreview, which is hidden in video mode.
                mBinding.ivPreview.setImageBitmap(thumbnails[0])
                // 初始化缩略图布局
                displayThumbnails()
            }
        }
    }

    /**
     * 显示缩略图（在 llThumbnails 中）
     * 每个缩略图宽高比为 4:3，占据容器父空间的 1/5，缩略图之间无间距
     */
    private fun displayThumbnails() {
        // 清空容器和列表
        mBinding.llThumbnails.removeAllViews()
        // Rebuilding from scratch keeps thumbnailImageViews in the same order as videoThumbnails,
        // so each view matches its bitmap.
        thumbnailImageViews.clear()

        if (videoThumbnails.isEmpty()) {
            return
        }

        // 获取屏幕宽度（减去左右padding）
        val screenWidth = resources.displayMetrics.widthPixels
        // Uses 40dp of total side padding, the same 40dp that cacheLayoutDimensions uses for the
        // strip's offset and width.
        val paddingHorizontal = (20 * 2).dpToPx() // 左右各 20dp
        val containerWidth = screenWidth - paddingHorizontal

        // 计算每个缩略图的宽度（占据容器父空间的 1/5）
        val thumbnailWidth = containerWidth / 5
        // 计算缩略图高度（宽高比 4:3）
        val thumbnailHeight = (thumbnailWidth * 0.75).toInt()

        // 创建缩略图视图
        for (index in videoThumbnails.indices) {
            // For example, a 1080px-wide screen at density 3 gives a container of 1080 - 120 =
            // 960, so each thumbnail is 192 wide and 144 high. Weight 1 then shares any leftover
            // width equally.
            val imageView = android.widget.ImageView(this).apply {
                layoutParams = LinearLayout.LayoutParams(
                    thumbnailWidth.toInt(),  // 宽度：占据容器父空间的 1/5
                    thumbnailHeight  // 高度：宽高比 4:3
                ).apply {
                    weight = 1f  // 平均分配空间
                }
                scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
                // index is captured per view, so each thumbnail seeks to its own fraction of the
                // video.
                setOnClickListener { jumpToThumbnailPosition(index) }
            }
            // Glide displays the already-decoded bitmap, and that same bitmap is recycled later by
            // releaseBitmaps.
            Glide.with(this).load(videoThumbnails[index]).into(imageView)

            mBinding.llThumbnails.addView(imageView)
            thumbnailImageViews.add(imageView)
        }

        // 初始化进度条位置
        updateProgressOverlay(0f)
    }

    /**
     * dp 转 px
     */
    private fun Int.dpToPx(): Float {
        // Returns a Float, and callers truncate with toInt where a pixel count is needed.
        return this * resources.displayMetrics.density
    }

    /**
     * 跳转到缩略图对应的时间位置
     */
    private fun jumpToThumbnailPosition(thumbnailIndex: Int) {
        // Seeks to duration * index / size. With five thumbnails and a 10,000 ms video, index 2
        // goes to 4,000 ms and index 4 to 8,000 ms. Nothing happens before a duration and
        // thumbnails exist.
        exoPlayer?.let { player ->
            if (videoDuration > 0 && videoThumbnails.isNotEmpty()) {
                // 计算对应的播放位置
                val position = (videoDuration * thumbnailIndex / videoThumbnails.size).coerceIn(0L, videoDuration)
                // The overlay is not moved here; the progress loop picks up the new position on
                // its next tick if it is running.
                player.seekTo(position)
                currentThumbnailIndex = thumbnailIndex
            }
        }
    }

    /**
     * 切换播放/暂停
     */
    private fun togglePlayPause() {
        exoPlayer?.let { player ->
            if (player.isPlaying) {
                player.pause()
            } else {
                player.play()
            }
            // The icon is refreshed at once here and again when onIsPlayingChanged fires.
            updatePlayPauseButton()
        }
    }

    /**
     * 更新播放/暂停按钮图标
     */
    private fun updatePlayPauseButton() {
        exoPlayer?.let { player ->
            val iconRes = if (player.isPlaying) {
                R.mipmap.icon_video_pause
            } else {
                R.mipmap.icon_video_play
            }
            mBinding.ivPlayPause.setImageResource(iconRes)
        }
    }

    /**
     * 设置进度轨道触摸监听
     */
    private fun setupSeekbarTouchListener() {
        // Uses rawX so touches can be compared with the strip's on-screen position, wherever the
        // handle itself has moved.
        mBinding.seekbar.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Pausing and stopping the loop on touch-down keeps the player from pulling
                    // the handle back while the finger drags it.
                    isSeeking = true
                    // 暂停播放
                    exoPlayer?.pause()
                    stopProgressUpdate()
                    // 立即跳转到点击位置
                    updateSeekPosition(event.rawX)
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    // 拖动时更新进度
                    updateSeekPosition(event.rawX)
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Lifting the finger neither resumes playback nor restarts the loop here. The
                    // loop comes back when the player next reports READY or onResume runs.
                    isSeeking = false
                    // 更新播放/暂停按钮
                    updatePlayPauseButton()
                    true
                }
                else -> false
            }
        }
    }

    /**
     * 根据触摸位置更新播放位置
     */
    private fun updateSeekPosition(rawX: Float) {
        val llThumbnails = mBinding.llThumbnails
        // Returns until the strip has a measured width, since progress is a fraction of that
        // width.
        if (llThumbnails.width <= 0) {
            return
        }

        // 获取 llThumbnails 在屏幕中的位置
        val location = IntArray(2)
        llThumbnails.getLocationOnScreen(location)
        val llThumbnailsLeft = location[0]
        val llThumbnailsRight = llThumbnailsLeft + llThumbnails.width

        // 计算点击位置在 llThumbnails 中的相对位置
        val clickX = rawX - llThumbnailsLeft
        // For example, with the strip at screen x 60 and width 960, a touch at rawX 540 gives
        // progress 0.5. Touches beyond either edge clamp to 0 or 1.
        val clampedX = clickX.coerceIn(0f, llThumbnails.width.toFloat())
        val progress = (clampedX / llThumbnails.width).coerceIn(0f, 1f)


        exoPlayer?.let { player ->
            if (player.duration > 0) {
                // Uses the player's own duration, so seeking works even before videoDuration has
                // been set.
                val seekPosition = (player.duration * progress).toLong().coerceIn(0L, player.duration)
                player.seekTo(seekPosition)
                
                // 更新进度显示
                updateProgressOverlay(progress)
            }
        }
    }

    /**
     * 启动进度更新
     */
    private fun startProgressUpdate() {
        // Cancelling first keeps repeated READY events from stacking loops.
        stopProgressUpdate()
        
        progressUpdateJob = lifecycleScope.launch {
            // The loop ends when its job is cancelled or when the lifecycle scope is cancelled on
            // destruction. It ticks every 100 ms.
            while (isActive) {
                exoPlayer?.let { player ->
                    if (!isSeeking && player.duration > 0) {
                        val progress = (player.currentPosition.toFloat() / player.duration).coerceIn(0f, 1f)
                        updateProgressOverlay(progress)
                    }
                }
                delay(100) // 每100ms更新一次
            }
        }
    }

    /**
     * 更新进度显示：只移动 seekbar 位置，宽度固定，颜色不变；vProgressOverlay 只改变宽度
     * seekbar 固定宽度 30dp，根据进度移动位置；vProgressOverlay 宽度 = 左侧到滑块中心的距离
     * @param progress 进度比例 (0.0 - 1.0)
     */
    private fun updateProgressOverlay(progress: Float) {
        // Until the dimensions are cached, each call adds a one-shot layout listener. That
        // listener caches them and applies this call's progress on the next layout pass.
        val vProgressOverlay = mBinding.vProgressOverlay
        val seekbar = mBinding.seekbar
        val container = mBinding.frameThumbnailsContainer
        val llThumbnails = mBinding.llThumbnails

        // 检查布局是否已完成且依赖视图宽度已稳定，否则等待下一次布局
        if (!isLayoutCached || container.width == 0 || llThumbnails.width == 0) {
            // 等待布局完成
            llThumbnails.viewTreeObserver.addOnGlobalLayoutListener(
                object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removed first thing, so each listener runs only once.
                        llThumbnails.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        cacheLayoutDimensions(container, llThumbnails)
                        updateProgressOverlayInternal(progress, vProgressOverlay, seekbar, llThumbnails)
                    }
                }
            )
            return
        }

        updateProgressOverlayInternal(progress, vProgressOverlay, seekbar, llThumbnails)
    }

    /**
     * 缓存布局维度信息
     */
    private fun cacheLayoutDimensions(container: View, llThumbnails: View) {
        // Does nothing while either width is zero, leaving isLayoutCached false so later calls
        // keep waiting for layout. The offsets come from fixed dp values, not from the strip's
        // measured bounds.
        if (container.width > 0 && llThumbnails.width > 0) {
            val currentWidth = container.width.toFloat()
            // llThumbnails 左右两侧偏移量之和
            val paddingLeft = 40.dpToPx()
            cachedPaddingHorizontal=paddingLeft
            // 轨道宽度（固定 30dp）
            cachedSeekbarWidth = 30.dpToPx()
            // llThumbnails 的左边界 = paddingLeft/2
            cachedThumbnailsLeft = paddingLeft / 2
            // 缩略图容器总宽度 = container.width - paddingLeft
            cachedThumbnailsWidth = currentWidth - paddingLeft
            isLayoutCached = true
        }
    }
    
    /**
     * 内部方法：实际执行进度条更新
     * seekbar 只更新 margin-left（基于 llThumbnails 左边界）
     * vProgressOverlay 只改变宽度，位置保持不变
     */
    private fun updateProgressOverlayInternal(progress: Float, vProgressOverlay: View, seekbar: View, llThumbnails: View) {
        // When the cache is still empty, this does nothing.
        if (isLayoutCached) {
            val clampedProgress = progress.coerceIn(0f, 1f)

            // 计算滑块应放置的 margin-left（滑块中心位置减去轨道宽度的一半）
            val thumbCenterX = cachedThumbnailsLeft + cachedThumbnailsWidth * clampedProgress
            // For example, at density 3 with a 1080px container: left 60, width 960, handle 90.
            // Progress 0.5 gives centre 540 and margin 495, while progress 0 gives margin 15.
            val targetMarginLeft = (thumbCenterX - cachedSeekbarWidth / 2f).toInt().coerceAtLeast(0)

            // 只更新 margin-left，不动 width（固定 30dp）
            (seekbar.layoutParams as? FrameLayout.LayoutParams)?.let { params ->
                if (params.leftMargin != targetMarginLeft) {
                    params.leftMargin = targetMarginLeft
                    seekbar.layoutParams = params
                }
            } ?: run {
                // Fallback when the handle's params are not FrameLayout params: new params with
                // the cached width and the computed margin.
                val newParams = FrameLayout.LayoutParams(
                    cachedSeekbarWidth.toInt(), // 固定宽度 30dp
                    ViewGroup.LayoutParams.MATCH_PARENT
                ).apply {
                    leftMargin = targetMarginLeft
                }
                seekbar.layoutParams = newParams
            }

            // vProgressOverlay：位置不变，只更新宽度为到滑块中间的距离
            // 先减去左侧偏移（cachedPaddingHorizontal / 2），再加上轨道宽度的一半
            val progressWidth = (targetMarginLeft + cachedSeekbarWidth / 2f - (cachedPaddingHorizontal / 2f)).toInt().coerceAtLeast(0)
            // New params with width 0 are created only when the overlay lacks FrameLayout params.
            val params = (vProgressOverlay.layoutParams as? FrameLayout.LayoutParams)
                ?: FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).also {
                    vProgressOverlay.layoutParams = it
                }
            // Height and gravity change only together with a width change. The height is taken
            // from the first thumbnail, or from the strip before any thumbnail exists.
            if (params.width != progressWidth) {
                params.width = progressWidth
                // 高度跟随当前第一张缩略图（或容器）高度
                params.height = thumbnailImageViews.firstOrNull()?.height ?: llThumbnails.height
                // 位置不变，由 frameThumbnailsContainer 的布局自然决定
                params.gravity = Gravity.CENTER_VERTICAL
                vProgressOverlay.layoutParams = params
            }
        }
    }

    /**
     * 停止进度更新
     */
    private fun stopProgressUpdate() {
        progressUpdateJob?.cancel()
        progressUpdateJob = null
    }

    /**
     * 重置视频到起始位置
     */
    private fun resetVideoToStart() {
        // Seeks before pausing and redraws the overlay at 0. The loop is stopped here, but the
        // READY state that follows the seek starts it again.
        exoPlayer?.let { player ->
            player.seekTo(0)
            player.pause()
            updateProgressOverlay(0f)
            updatePlayPauseButton()
            stopProgressUpdate()
        }
    }

    /**
     * The pause here fires onIsPlayingChanged, which resets the icon. onResume restarts the loop
     * but not playback.
     */
    override fun onPause() {
        super.onPause()
        exoPlayer?.pause()
        stopProgressUpdate()
    }

    /**
     * Thumbnails are recycled so a stopped page holds no frame bitmaps. onResume extracts them
     * again from wmPath when the list is empty.
     */
    override fun onStop() {
        super.onStop()
        // 释放 Bitmap 缩略图，ExoPlayer 保留到 onDestroy
        releaseBitmaps()
    }

    /**
     * 显示切换场景弹框
     */
    private fun showSwitchScenesDialog() {
        // Picking a scene sends the media, that scene and the clean path to ProcessingActivity,
        // and this page stays open.
        val dialog = SwitchScenesDialog(this, sceneKey, isVideo)
        // 选择场景回调
        dialog.onSceneSelected = { scene ->
            localMedia?.let { media ->
                ProcessingActivity.start(
                    this,
                    media,
                    scene,
                    path
                )
            }
        }

        XPopup.Builder(this)
            .asCustom(dialog)
            .show()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A REQUEST_ALBUM result starts ProcessingActivity with the first returned item in CHAT
        // mode, but only when SelectorConfig.isAuto is false. This page then closes.
        if (requestCode == Config.REQUEST_ALBUM && resultCode == Activity.RESULT_OK) {
            // The selector returns its items under extra_result_media. A null or empty list, or
            // isAuto being anything other than false, leaves this page unchanged.
            val filesList = data?.getParcelableArrayListExtra<LocalMedia>("extra_result_media")
            // 处理结果
            if (filesList != null && filesList.isNotEmpty() && SelectorConfig.isAuto == false ) {
                // 启动 ProcessingActivity 处理媒体
                ProcessingActivity.start(this, filesList[0], "CHAT")
                finish()
            }
        }
    }

    /**
     * 显示去水印方式弹框
     */
    private fun showCodingMethodDialog() {
        // Returns without showing a dialog when orderId is null.
        if (orderId == null) return

        // This local shadows the field and is true only for durations of 180,000 ms or more, so
        // 200,000 ms gives true and 179,999 ms gives false. In image mode videoDuration stays 0,
        // so it is false.
        val isVideo = videoDuration >= 180 * 1000L // 视频时长是否达到 3 分钟
        // A free export saves the watermarked file. A successful payment saves the clean file
        // without the VIP flag, so the watermarked copy becomes eligible for cache deletion.
        val dialog = CodingMethodDialog(this, isVideo, orderId!!,mDamaId)

        // 设置免费导出回调
        dialog.onFreeMaskingClick = {
            // 免费导出（带水印）
            BurialHelper.track("付费弹窗#免费导出")
            savePath(true)
        }

        // 设置支付成功回调
        dialog.onPaymentSuccess = {
            // 保存无水印文件并跳转到导出成功页面
            savePath(false)
        }

        val popup = XPopup.Builder(this).asCustom(dialog)
        popup.show()
    }

    /**
     * 通用保存方法
     * @param isWater 是否需要水印（true=带水印WmPath, false=无水印path）
     * @param isVip 是否为 VIP 用户（VIP 免费导出不删除未选中文件）
     */
    private fun savePath(isWater: Boolean, isVip: Boolean = false){
        // The non-null assertions below require the chosen path and localMedia to be present. The
        // log record is written before the permission check and the save.
        LogUtils.i("MaskCompleteActivity: ========== 开始保存路径 ==========")
        LogUtils.i("MaskCompleteActivity: 保存参数 - isWater: $isWater, isVideo: $isVideo, wmPath: $wmPath, path: $path")

        // 根据 isWater 决定使用哪个路径
        val resultPath = if (isWater) wmPath!! else path!!
        // 生成文件名
        val fileName = if (isVideo) {
            "VIDEO_${FileUtil.generateFileName()}.mp4"
        } else {
            "IMAGE_${FileUtil.generateFileName()}.jpg"
        }
        // 保存历史记录
        // 不管是否导出到相册，都记录导出记录
        val exportRecords = DataStoreManager.readLogs()
        // Video records get an empty appPath, and image records get the exported path.
        val appPath =
            if (isVideo) {
                ""
            }else{
                resultPath
            }

        val recordLogData = RecordLogData(
            localMedia!!.duration.toInt(),
            appPath,
            resultPath,
            isVideo,
            0,
            wmPath,
            System.currentTimeMillis()
        )
        LogUtils.i("MaskCompleteActivity: 记录日志数据: ${GsonUtils.toJson(recordLogData)}")

        // These records are what the cleanup sweeps consult: a cache file is kept only if its
        // absolute path matches a logged path or waterPath.
        exportRecords.add(recordLogData)

        // 保存导出记录到 DataStore
        DataStoreManager.saveLogs(exportRecords)
        LogUtils.i("MaskCompleteActivity: 日志数据已保存")

        // 跳转到导出成功页面的逻辑封装
        val navigateToSuccessPage = {
            val message = getString(R.string.saving)
            showLoading(message)

            mViewModel.savePhoto(resultPath, fileName, this).observe(this) { result ->
                hideLoading()
                // Navigation needs a non-null save result. On null the loading view is hidden and
                // the user stays on this page with no message.
                if (result != null && resultPath.isNotEmpty()) {
                    // 打点：保存成功
                    BurialHelper.track("导出页#保存成功")

                    // Cache cleanup runs only after a successful save, just before
                    // ExportSuccessActivity opens and this page finishes.
                    LogUtils.i("MaskCompleteActivity: 保存成功，跳转到ExportSuccessActivity - path: $resultPath, isVideo: $isVideo")
                    LogUtils.i("MaskCompleteActivity: ========== MaskCompleteActivity流程完成，跳转到ExportSuccessActivity ==========")

                    // 清理未选中的文件（cacheDir 中的文件）
                    cleanupUnusedVideos(isWater, isVip)
                    
                    // 跳转到导出成功页面并关闭当前页面
                    ExportSuccessActivity.start(this, isVideo, resultPath)
                    finish()
                }
            }
        }

        // 检查并请求存储权限
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // WRITE_EXTERNAL_STORAGE is requested only on API 28 and below. If it is not granted,
            // savePhoto is never called and no navigation happens.
            val permissions = arrayListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            PermissionX.init(this)
                .permissions(permissions)
                .explainReasonBeforeRequest()
                .onExplainRequestReason { scope, deniedList ->
                    scope.showRequestReasonDialog(
                        deniedList,
                        "用于读取您设备上的视频或照片，帮助您完成视频或照片的打码任务",
                        "确定",
                        "取消"
                    )
                }
                .onForwardToSettings { scope, deniedList ->
                    scope.showForwardToSettingsDialog(deniedList, getString(R.string.permission_need_manual_enable), getString(R.string.go_to_settings), getString(R.string.cancel))
                }
                .request { allGranted, _, _ ->
                    if (allGranted) {
                        navigateToSuccessPage()
                    }
                }
        } else {
            // Android 10+ 不需要存储权限，直接跳转
            navigateToSuccessPage()
        }
    }


    /**
     * The player survives onStop, so resuming only rebinds it and restarts the loop. Thumbnails
     * recycled in onStop are extracted again.
     */
    override fun onResume() {
        super.onResume()
        // 恢复时，视频模式下重新绑定播放器
        if (isVideo) {
            if (exoPlayer != null) {
                // 播放器还在，重新绑定并启动进度更新
                mBinding.playerView.player = exoPlayer
                // Clears any drag left unfinished when the page was paused.
                isSeeking = false
                startProgressUpdate()
                // 恢复缩略图显示（如果 Bitmap 已被释放）
                if (videoThumbnails.isEmpty()) {
                    wmPath?.takeIf { it.isNotEmpty() }?.let { path ->
                        extractVideoThumbnails(path)
                    }
                }
            }
        } else {
            // 图片模式，重新加载预览图片
            loadPreviewImage()
        }
    }

    /**
     * 释放 Bitmap 缩略图
     */
    private fun releaseBitmaps() {
        // Recycles each bitmap once, skipping any already recycled, then empties the list so
        // displayThumbnails and onResume treat it as empty.
        try {
            videoThumbnails.forEach { bitmap ->
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
            videoThumbnails.clear()
            LogUtils.i("MaskCompleteActivity: Bitmap缩略图已释放")
        } catch (e: Exception) {
            LogUtils.e("MaskCompleteActivity: 释放Bitmap失败", e)
        }
    }

    /**
     * 清理未选中的文件（cacheDir 中的文件）
     * @param isWaterSelected 当前选择的是否为打码文件（true=打码, false=原片）
     * @param isVip 是否为 VIP 用户（VIP 不删除未选中文件）
     */
    private fun cleanupUnusedVideos(isWaterSelected: Boolean, isVip: Boolean = false) {
        // Works out which of the two outputs was not picked and deletes it only if it lies in
        // cacheDir, then runs both directory sweeps. An exception stops the sequence and is only
        // logged.
        try {
            // 1. 清理旧记录
            DataStoreManager.deleteOldLogs(this)
            
            // 2. 当前选中的文件
            val selectedWmFile = if (isWaterSelected) wmPath else path

            
            // 3. 确定未选中的文件（两路径相同或 VIP 时不删除）
            val unusedWmFile = if (path != wmPath && !isVip) {
                if (isWaterSelected) {
                    // 当前选中的是打码文件（wmPath），需要删除原片（path）
                    path
                } else {
                    // 当前选中的是原片（path），需要删除打码文件（wmPath）
                    wmPath
                }
            } else {
                null
            }
            
            // 删除未选中的文件
            unusedWmFile?.let {
                val file = File(it)
                if (file.exists()) {
                    // 只删除 cacheDir 中的文件
                    val cacheDir = cacheDir.absolutePath
                    val filePath = file.absolutePath
                    // The prefix check on absolute paths limits deletion to the app's cache
                    // directory.
                    if (filePath.startsWith(cacheDir)) {
                        val deleted = file.delete()
                        LogUtils.i("MaskCompleteActivity: 清理未选中${if (isVideo) "视频" else "图片"} - path: $it, deleted: $deleted")
                        
                        // 清理单条业务流程的中间文件（如 quavoria_algo_*.mp4 等）
                        cleanupIntermediateVideoFiles(selectedWmFile)
                        
                        // 清理未记录的媒体文件
                        cleanupExpiredAndUnrecordedVideos()
                        // Returns after running the sweeps so they are not run a second time
                        // below.
                        return
                    }
                }
                LogUtils.i("MaskCompleteActivity: 跳过清理非缓存文件或不存在文件 - path: $it")
            }
            
            // 即使没有删除未选中文件，也要清理单条业务流程的中间文件和未记录的媒体文件
            cleanupIntermediateVideoFiles(selectedWmFile)
            cleanupExpiredAndUnrecordedVideos()
        } catch (e: Exception) {
            LogUtils.e("MaskCompleteActivity: 清理未选中视频失败", e)
        }
    }
    
    /**
     * 清理单条业务流程的中间文件（已记录的文件和当前选中的文件不删除）
     * @param selectedWmFile 当前选中的文件路径（最终导出文件，不删除）
     */
    private fun cleanupIntermediateVideoFiles(selectedWmFile: String?) {
        // Builds a keep set from every non-HTTP logged path plus the selected file. It then
        // deletes unkept .mp4 files with one of the listed prefixes and unkept .jpg or .png files
        // whose names start with IMAGE_.
        try {
            val cacheDir = cacheDir
            if (!cacheDir.exists()) {
                return
            }
            
            // 1. 读取所有已记录的日志，获取所有存在的缓存文件路径
            val logs = DataStoreManager.readLogs()
            val recordedPaths = mutableSetOf<String>()
            logs.forEach { logData ->
                // 跳过 HTTP 链接
                if (!logData.path.startsWith("http")) {
                    recordedPaths.add(logData.path)
                }
                logData.waterPath?.let { waterPath ->
                    // 跳过 HTTP 链接
                    if (!waterPath.startsWith("http")) {
                        recordedPaths.add(waterPath)
                    }
                }
            }

            // The selected file is added explicitly, so it is kept whether or not a log entry
            // names it.
            selectedWmFile?.let { recordedPaths.add(it) }

            // 2. 需要清理的中间视频文件前缀
            val intermediateVideoPrefixes = listOf(
                "quavoria_algo_",
                "quavoria_final_",
                "quavoria_water_",
                "voice_changed_"
            )
            
            var deletedCount = 0
            var skippedCount = 0
            cacheDir.listFiles()?.forEach { file ->
                if (file.isFile) {
                    val fileName = file.name
                    // 已记录或当前选中的文件保留
                    if (recordedPaths.contains(file.absolutePath)) {
                        skippedCount++
                    }
                    // 处理视频文件
                    else if (fileName.endsWith(".mp4")) {
                        // 检查是否是中间文件
                        val isIntermediateFile = intermediateVideoPrefixes.any { prefix ->
                            fileName.startsWith(prefix)
                        }
                        
                        if (isIntermediateFile) {
                                // 删除中间文件
                                if (file.delete()) {
                                    deletedCount++
                                    LogUtils.i("MaskCompleteActivity: 清理中间视频 - $fileName")
                                }
                        }
                    }
                    // 处理图片文件
                    else if (fileName.endsWith(".jpg") || fileName.endsWith(".png")) {
                        // 检查是否是图片文件（根据 generateFileName 生成的文件名）
                        val isImageFile = fileName.startsWith("IMAGE_")
                        if (isImageFile) {
                            if (file.delete()) {
                                deletedCount++
                                LogUtils.i("MaskCompleteActivity: 清理中间图片 - $fileName")
                            }
                        }
                    }
                }
            }
            
            LogUtils.i("MaskCompleteActivity: 中间媒体文件清理完成 - 删除: $deletedCount 个, 跳过: $skippedCount 个")
        } catch (e: Exception) {
            LogUtils.e("MaskCompleteActivity: 清理中间媒体文件失败", e)
        }
    }

    /**
     * 清理未记录的媒体文件
     * 功能：
     * 1. 读取所有已记录的缓存文件路径
     * 2. 删除 cacheDir 中未记录的媒体文件（*.mp4、*.jpg、*.png）
     */
    private fun cleanupExpiredAndUnrecordedVideos() {
        // Wider than the intermediate sweep: every .mp4, .jpg or .png directly in cacheDir whose
        // absolute path is not logged is deleted, whatever its prefix. Unlike that sweep, the
        // selected file is not added to the keep set here.
        try {
            val cacheDir = cacheDir
            if (!cacheDir.exists()) {
                return
            }
            
            // 1. 读取所有已记录的日志，获取所有存在的缓存文件路径
            val logs = DataStoreManager.readLogs()
            val recordedPaths = mutableSetOf<String>()
            logs.forEach { logData ->
                // 添加原图和打码图的路径
                if (!logData.path.startsWith("http")) {
                    recordedPaths.add(logData.path)
                }
                logData.waterPath?.let { waterPath ->
                    if (!waterPath.startsWith("http")) {
                        recordedPaths.add(waterPath)
                    }
                }
            }
            
            // 2. 遍历 cacheDir 中的所有文件
            var deletedCount = 0
            var skippedCount = 0
            
            // Only files directly inside cacheDir are checked; subdirectories are skipped.
            cacheDir.listFiles()?.forEach { file ->
                if (file.isFile) {
                    val fileName = file.name
                    val filePath = file.absolutePath
                    
                    // 只处理媒体文件（*.mp4、*.jpg 和 *.png）
                    if (fileName.endsWith(".mp4") || fileName.endsWith(".jpg") || fileName.endsWith(".png")) {
                        // 2.1 检查是否已记录
                        if (!recordedPaths.contains(filePath)) {
                            // 未记录的文件，直接删除
                            if (file.delete()) {
                                deletedCount++
                                val fileType = when {
                                    fileName.endsWith(".mp4") -> "视频"
                                    fileName.endsWith(".jpg") || fileName.endsWith(".png") -> "图片"
                                    else -> "文件"
                                }
                                LogUtils.i("MaskCompleteActivity: 清理未记录${fileType} - $fileName")
                            }
                        } else {
                            // 已记录的文件保留
                            skippedCount++
                        }
                    }
                }
            }
            
            LogUtils.i("MaskCompleteActivity: 导出记录媒体文件清理完成 - 删除: $deletedCount 个, 保留: $skippedCount 个")
        } catch (e: Exception) {
            LogUtils.e("MaskCompleteActivity: 清理过期和未记录媒体文件失败", e)
        }
    }

    /**
     * 释放资源
     */
    private fun releaseResources() {
        // The loop is cancelled before the player is released and set to null, and the bitmaps go
        // last. Any failure is only logged.
        try {
            // 1. 停止进度更新
            stopProgressUpdate()

            // 2. 释放 ExoPlayer
            exoPlayer?.release()
            exoPlayer = null

            // 3. 释放 Bitmap
            releaseBitmaps()

            LogUtils.i("MaskCompleteActivity: 所有资源已释放")
        } catch (e: Exception) {
            LogUtils.e("MaskCompleteActivity: 释放资源失败", e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared auth handlers set by showLoginDialog, which capture this activity.
        AuthCallback.onAuthSuccess = null
        AuthCallback.onAuthFail = null
        releaseResources()
    }
}
