package com.quavoria.dama.ui.maskedit

import android.content.Intent
import android.view.View
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.databinding.ActivityMaskEditBinding
import com.quavoria.dama.models.GroupBean
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.models.ScanList
import com.quavoria.dama.ui.dialog.ConfirmDialog
import com.quavoria.dama.ui.feedback.FeedbackActivity
import com.quavoria.dama.ui.maskedit.adapter.ScanListAdapter
import com.quavoria.dama.ui.maskedit.fragment.ToolbarFragment
import com.quavoria.dama.utils.BurialHelper
import com.quavoria.dama.utils.clickNoRepeat
import java.util.HashMap
import kotlinx.coroutines.launch

/**
 * Editing screen for one image or video: a row of scan targets, a style per target or for all
 * targets at once, and saving the result.
 */
class MaskEditActivity : BaseActivity<ActivityMaskEditBinding>(ActivityMaskEditBinding::inflate) {


    private var exoPlayer: ExoPlayer? = null
    private var localMedia: LocalMedia? = null
    private var scene_key: String? = null
    private var cachedSceneKey: String? = null // 缓存原始的scene_key
    private var isVideo = false
    private var mScanId: Int = 0
    private var path: String? = null
    private var mScanList: MutableList<ScanList> = mutableListOf()
    /**
     * Keyed by adapter position. It holds at most one entry, because each tap on a target clears
     * it first and All mode leaves it empty.
     */
    private var selectedScanItem = HashMap<Int, ScanList>()
    private var adapter: ScanListAdapter? = null
    private var isAll: Boolean = false
    private var isSeeking = false
    private var playerListener: Player.Listener? = null
    private var toolbarFragment: ToolbarFragment? = null
    /**
     * Style chosen per target, keyed by imageId. It is emptied whenever the screen enters or
     * leaves All mode, so styles never carry across that switch.
     */
    private val scanStyleMap: MutableMap<Int, Pair<GroupBean, String>> = mutableMapOf()




    override fun initListener() {
        mBinding.tvFaceSize.clickNoRepeat {
            showFaceMaskSizeDialog()
        }
        mBinding.tvInvert.clickNoRepeat {

            BurialHelper.track("处理页#切换打码目标","反选") 
            showReverseSelecrDialog()
        }
        mBinding.ivClose.clickNoRepeat {
            showCloseDialog()
        }
        mBinding.tvAll.clickNoRepeat {
            BurialHelper.track("处理页#切换打码目标","全选") 
            // Target highlights and per-target styles are dropped only when coming from
            // single-target mode. Tapping All again while already in All mode keeps the current
            // style.
            if (!isAll) {
                adapter?.clearALL()
                scanStyleMap.clear()
                setCurrentGroupBean(null)
            }
            isAll = true
            notifyAllFragmentsShown() // 通知所有 Fragment 回显
            selectedScanItem.clear()
            // 根据场景设置不同的背景
            if (cachedSceneKey == "person") {
                mBinding.tvAll.setBackgroundResource(R.drawable.bg_4db9f7_20)
            } else {
                mBinding.tvAll.setBackgroundResource(R.drawable.bg_4db9f7_8_1)
            }
            adapter?.setSelect(null)
            adapter?.notifyDataSetChanged()

            BurialHelper.track("处理页#切换打码目标","全选") 
        }
        mBinding.ivEdit.clickNoRepeat {
            startActivity(Intent(this@MaskEditActivity, FeedbackActivity::class.java))
        }
        mBinding.tvSave.clickNoRepeat {
            BurialHelper.track("处理页#保存")
            LogUtils.i("MaskEditActivity: ========== 保存按钮点击 ==========")
            LogUtils.i("MaskEditActivity: 保存参数 - isVideo: $isVideo, mScanId: $mScanId")

            // A video save needs a nonzero mScanId. With 0 the tap does nothing. An image save
            // runs in a coroutine instead.
            if (isVideo) {
                // 视频类型：检查 mScanId 是否有效
                if (mScanId != 0) {
                    LogUtils.i("MaskEditActivity: 视频模式，显示打码进度弹窗")
                    showBlurringProgressDialog()
                }
            } else {
                // 图片类型：调用 saveMaskData()
                scope.launch {
                    saveMaskData()
                }
            }
        }

        // 视频控制按钮监听
        if (isVideo) {
            mBinding.ivPlayPause.clickNoRepeat {
                togglePlayPause()
            }

            // SeekBar拖动监听
            mBinding.seekBar.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
                    // Programmatic progress updates arrive with fromUser false and are ignored, so
                    // only an active drag moves the video.
                    if (fromUser && isSeeking) {
                        updateVideoProgress(progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {
                    isSeeking = true
                    // Playback is paused when a drag starts and is not resumed when it stops, so
                    // the video stays paused after seeking.
                    exoPlayer?.pause()
                }

                override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {
                    isSeeking = false
                }
            })
        }
    }

    /**
     * Reset to false for each new player, so each player jumps to the start only once.
     */
    private var hasSeekedToStart = false

    private fun initRecyclerView() {
        LogUtils.i(GsonUtils.toJson(mScanList))
        mBinding.scanList.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL, false
        )

        adapter = ScanListAdapter(mScanList,scene_key!!){i, item ->
            BurialHelper.track("处理页#切换打码目标","打码目标ID:${item.imageId}") 
            // 根据 imageId 控制 tab 显示或隐藏
            if (item.imageId == -13 || item.imageId == -15) {
                // -13 和 -15 需要显示 tab
                toolbarFragment?.setFaceTabVisibility(true)
            } else {
                // 其他类型隐藏 tab
                toolbarFragment?.setFaceTabVisibility(false)
            }
            // Picking one target after All mode discards the styles chosen in All mode and hides
            // the style indicator.
            if (isAll) {
                adapter?.clearALL()
                scanStyleMap.clear()
                mBinding.ivStyle.visibility = View.GONE
            }
            selectedScanItem.clear()
            selectedScanItem[i] = item
            isAll = false
            mBinding.tvAll.setBackgroundDrawable(null)
            adapter?.setSelect(listOf(item))
            adapter?.notifyDataSetChanged()

            // 获取该目标存储的样式信息
            val styleInfo = scanStyleMap[item.imageId]
            val imageStyle = getImageStyles()?.get(item.imageId)

            if (styleInfo == null && imageStyle == null) {
                // 没有任何样式，清空当前选择
                setCurrentGroupBean(null)
                notifyAllFragmentsShown()
            } else {
                // 存在一个就可以了
                if (styleInfo != null) {
                    // 优先从 scanStyleMap 获取
                    setCurrentGroupBean(styleInfo.first)
                } else if (imageStyle != null) {
                    // 其次从图片样式中获取
                    setCurrentGroupBean(
                        GroupBean(
                            id = imageStyle.id,
                            display_url = imageStyle.display_url,
                            is_selected = imageStyle.is_selected,
                            face_coding_size = imageStyle.face_coding_size,
                            isCartoon = imageStyle.isCartoon
                        )
                    )
                }

                // 通知所有 Fragment 进行回显
                notifyAllFragmentsShown()
            }
            BurialHelper.track("处理页#切换打码目标","打码目标ID:${item.imageId}") 
            LogUtils.d("选中了扫描项: imageId=${item.imageId}, imagePath=${item.imagePath}")
        }
        mBinding.scanList.adapter = adapter
    }

    private fun loadPreviewImage() {
        // 优先使用Activity接收到的path参数，如果没有则使用localMedia中的路径
        val localMedia = this.localMedia
        if (localMedia != null) {
            // Lookup order is the path passed to the activity, then path, realPath, originalPath.
            // A null or empty result leaves the preview as it was.
            val imagePath: String? = path ?: localMedia.path ?: localMedia.realPath ?: localMedia.originalPath
            
            val displayPath = imagePath as? String
            if (!displayPath.isNullOrEmpty()){
                Glide.with(this)
                    .load(displayPath)
                    .into(mBinding.ivPreview)
            }
        }
    }

    private fun initVideoPlayer() {
        val localMedia = this.localMedia
        if (localMedia != null) {
            // When path is null, realPath must be non-null or this throws NullPointerException.
            val videoPath = path ?: localMedia.realPath!!
            val displayPath = videoPath as? String 
            if (!displayPath.isNullOrEmpty()) {
                hasSeekedToStart = false

                LogUtils.i("VideoPlayer", "========== 视频播放器初始化 ==========")
                LogUtils.i("VideoPlayer", "视频路径: $displayPath")

                // 设置SeekBar最大值
                mBinding.seekBar.max = 1000

                // 创建播放器监听器
                playerListener = object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        LogUtils.d("VideoPlayer", "播放状态变化: $playbackState")
                        when (playbackState) {
                            Player.STATE_READY -> {
                                val currentExoPlayer = exoPlayer
                                val duration = currentExoPlayer?.duration ?: -1
                                // Logging only. For example, 12500 ms gives 12.5 seconds.
                                val durationInSeconds = duration / 1000.0

                                LogUtils.i("VideoPlayer", "视频准备就绪，时长: ${durationInSeconds}秒 (${duration}ms)")
                                LogUtils.i("VideoPlayer", "视频路径: $displayPath")

                                // READY fires again after seeks and buffering. The flag limits the
                                // jump to 0 to the first READY, which renders the first frame.
                                // Without it, every user seek would snap back to the start.
                                if (!hasSeekedToStart) {
                                    exoPlayer?.seekTo(0L)
                                    hasSeekedToStart = true
                                    LogUtils.d("VideoPlayer", "首次跳转到开头，渲染首帧预览")
                                }

                                startProgressUpdate()
                                updatePlayPauseButton()
                            }
                            Player.STATE_ENDED -> {
                                LogUtils.i("VideoPlayer", "播放结束")
                                resetVideoToStart()
                            }
                            Player.STATE_BUFFERING -> LogUtils.d("VideoPlayer", "缓冲中...")
                            Player.STATE_IDLE -> LogUtils.w("VideoPlayer", "播放器空闲")
                        }
                    }

                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        LogUtils.d("VideoPlayer", "播放状态: $isPlaying")
                        updatePlayPauseButton()
                    }

                    override fun onPlayerError(error: androidx.media3.common.PlaybackException) {
                    }
                }

                // 初始化播放器
                LogUtils.i("VideoPlayer", "开始初始化播放器，视频路径: $displayPath")
                LogUtils.i("VideoPlayer", "文件是否存在: ${java.io.File(displayPath).exists()}")
                LogUtils.i("VideoPlayer", "文件大小: ${java.io.File(displayPath).length()} 字节")

                val player = ExoPlayer.Builder(this)
                    .build()
                    .also { player ->
                        val mediaItem = MediaItem.fromUri(displayPath)
                        LogUtils.d("VideoPlayer", "MediaItem创建成功: $mediaItem")
                        player.setMediaItem(mediaItem)
                        // Together with prepare(), this loads the media and shows a still frame
                        // without starting playback.
                        player.playWhenReady = false  // 不自动播放，保持暂停状态
                        LogUtils.d("VideoPlayer", "开始准备视频...")
                        player.prepare()
                        mBinding.playerView.player = player
                        LogUtils.d("VideoPlayer", "播放器已绑定到PlayerView")

                        // 添加监听器
                        playerListener?.let {
                            player.addListener(it)
                            LogUtils.d("VideoPlayer", "监听器已添加")
                        }
                    }

                exoPlayer = player
                LogUtils.i("VideoPlayer", "播放器初始化完成")
            }
        }
    }

    private fun showSwitchScanConfirmDialog(action: () -> Unit) {
        val dialog = ConfirmDialog(this).apply {
            setMessage(getString(R.string.switch_scan_desc))
            setCancelText(getString(R.string.switch_scan_cancel))
            setConfirmText(getString(R.string.switch_scan_ok))
            setOnCancel {
                dismiss()
            }
            setOnConfirm {
                // 用户确定，执行传入的操作
                action()
            }
        }
        XPopup.Builder(this)
            .asCustom(dialog)
            .show()
    }

    /**
     * 切换播放/暂停
     */
    private fun togglePlayPause() {
        exoPlayer?.let {
            if (it.isPlaying) {
                it.pause()
            } else {
                it.play()
            }
            // onIsPlayingChanged also refreshes the icon. Calling it here updates the icon at once
            // as well.
            updatePlayPauseButton()
        }
    }

    /**
     * 更新播放/暂停按钮状态
     */
    private fun updatePlayPauseButton() {
        exoPlayer?.let {
            if (it.isPlaying) {
                mBinding.ivPlayPause.setImageResource(R.mipmap.icon_video_pause)
            } else {
                mBinding.ivPlayPause.setImageResource(R.mipmap.icon_video_play)
            }
        }
    }

    /**
     * 重置视频到开头
     */
    private fun resetVideoToStart() {
        exoPlayer?.let { player ->
            LogUtils.w("VideoPlayer", "重置视频到开头")
            LogUtils.w("VideoPlayer", "当前播放状态: isPlaying=${player.isPlaying}, playWhenReady=${player.playWhenReady}")
            // After the video ends it is rewound and paused, so the next play starts from the
            // beginning and the progress updates stop.
            player.seekTo(0)
            player.pause()
            LogUtils.w("VideoPlayer", "重置后播放状态: isPlaying=${player.isPlaying}, playWhenReady=${player.playWhenReady}")
            updatePlayPauseButton()
            // 停止进度更新
            stopProgressUpdate()
        }
    }
}
