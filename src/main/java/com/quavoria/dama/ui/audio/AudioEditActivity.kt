/*
 * Previews the media file passed in the intent in an ExoPlayer view and, when the user taps save,
 * runs a chain of server calls and local processing that ends on the completion screen.
 * startServer nests each step inside the previous step's observer: scan record, an optional silent
 * upload, scan-result marking, order creation and dama-record creation. Then
 * buildVoiceChangeComand rewrites the audio with FFmpeg, and processDamaResult marks the result
 * and checks the order state before videoAddWater may add a watermark. The ids collected along the
 * way (mScanId, orderId, mDamaId) are fields read by later steps, so the steps must run in this
 * order. Playback, the seek bar and the time label share exoPlayer, isSeeking and one 200 ms
 * polling job.
 */
package com.quavoria.dama.ui.audio

import ai.cymezo.lib_share_center.callback.AuthCallback
import ai.cymezo.lib_share_center.manager.WechatManager
import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.hjq.toast.Toaster
import com.lxj.xpopup.XPopup
import com.permissionx.guolindev.PermissionX
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.config.Config
import com.quavoria.dama.databinding.ActivityAudioProcessBinding
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.DamaRecordRequest
import com.quavoria.dama.models.Identity
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.models.MarkDamaResultRequest
import com.quavoria.dama.models.OriginalParams
import com.quavoria.dama.models.RecordLogData
import com.quavoria.dama.models.ResultIdentity
import com.quavoria.dama.models.ScanRecordRequest
import com.quavoria.dama.models.ScanRecordResultRequest
import com.quavoria.dama.models.VideoInfo
import com.quavoria.dama.models.VideoMediaInfo
import com.quavoria.dama.ui.dialog.CodingMethodDialog
import com.quavoria.dama.ui.dialog.LoginDialog
import com.quavoria.dama.ui.feedback.FeedbackActivity
import com.quavoria.dama.ui.maskedit.ExportSuccessActivity
import com.quavoria.dama.ui.maskedit.MaskCompleteActivity
import com.quavoria.dama.ui.maskedit.MaskEditViewModel
import com.quavoria.dama.utils.AppUtil
import com.quavoria.dama.utils.BurialHelper
import com.quavoria.dama.utils.FileUtil
import com.quavoria.dama.utils.clickNoRepeat
import com.quavoria.dama.utils.toSeconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.File
import kotlin.ranges.coerceIn

class AudioEditActivity : BaseActivity<ActivityAudioProcessBinding>(ActivityAudioProcessBinding::inflate) {
    /**
     * Every server step goes through this view model, and each call's result is observed with this
     * activity as lifecycle owner, so observers are tied to the activity's lifecycle.
     */
    private val mViewModel: MaskEditViewModel by viewModels()

    /**
     * Exposes lifecycleScope so the progress-polling coroutine is cancelled with the activity even
     * if stopProgressUpdate is never reached.
     */
    val scope: LifecycleCoroutineScope
        get() = lifecycleScope

    companion object {
        const val EXTRA_LOCAL_MEDIA = "extra_local_media"

        /**
         * initData reads the same EXTRA_LOCAL_MEDIA key back with getParcelableExtra, so
         * LocalMedia travels as a Parcelable extra.
         */
        fun start(context: Context, localMedia: LocalMedia) {
            val intent = Intent(context, AudioEditActivity::class.java)
            intent.putExtra(EXTRA_LOCAL_MEDIA, localMedia)
            context.startActivity(intent)
        }
    }

    /**
     * Stays null until initData runs. The save pipeline dereferences it with !! in several places,
     * so it assumes an intent that carried the extra.
     */
    private var localMedia: LocalMedia? = null
    /**
     * Set from the scan-record response and passed to markScanResult, createOrder and
     * generateDamaRecord.
     */
    private var mScanId: Int? = null
    /**
     * Assigned only after the voice change succeeds; jumpToComplete and showCodingMethodDialog
     * read it with !!.
     */
    private var mDamaId: Int? = null
    /**
     * Taken from the createOrder response before the dama record is requested, so it is set before
     * any path reaches jumpToComplete.
     */
    private var orderId: String? = null
    
    // ExoPlayer相关
    private var exoPlayer: ExoPlayer? = null
    /**
     * Holds at most one polling loop, because startProgressUpdate cancels the old job before
     * launching a new one.
     */
    private var progressUpdateJob: Job? = null
    /**
     * True only while the user's finger is on the seek bar. It stops polling from moving the thumb
     * under the finger, and it gates the seeks in onProgressChanged.
     */
    private var isSeeking = false

    /**
     * Kept in a field so the same listener instance can be removed in onPause and onDestroy and
     * added back in onResume.
     */
    private var playerListener: Player.Listener? = null
    /**
     * Limits the seekTo(0) in the READY handler to the first READY. Later READY states after a
     * seek would otherwise jump back to the start.
     */
    private var hasSeekedToStart = false

    // 时间TextView优化相关 - 缓存颜色Span和上次显示的时间文本
    private var currentTimeColorSpan: ForegroundColorSpan? = null
    private var totalTimeColorSpan: ForegroundColorSpan? = null
    /**
     * Last strings written to tvTime. Polling every 200 ms changes the seconds text about once per
     * second, so about four of every five polls skip the text update.
     */
    private var lastCurrentTimeStr: String = ""
    private var lastTotalTimeStr: String = ""
    /**
     * Without the extra no player is created. The playback controls then do nothing, because each
     * one acts only through a non-null exoPlayer.
     */
    override fun initData() {
        LogUtils.i("AudioEditActivity: ========== 开始初始化 ==========")
        localMedia = intent.getParcelableExtra(EXTRA_LOCAL_MEDIA)
        
        localMedia?.let {
            LogUtils.i("AudioEditActivity: 初始化视频模式界面")
            mBinding.videoContainer.visibility = View.VISIBLE
            initVideoPlayer()
        }
    }


    override fun initListener() {
        mBinding.ivClose.clickNoRepeat {
            finish()
        }
        mBinding.ivEdit.clickNoRepeat {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
        mBinding.ivPlayPause.clickNoRepeat {
            togglePlayPause()
        }
        mBinding.tvSave.clickNoRepeat {
            startServer()
        }

        // 进度条拖拽
        mBinding.seekBar.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
            // Seeks only for user drags during tracking. The progress that updateProgress sets in
            // code arrives with fromUser false and is ignored.
            override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser && isSeeking) {
                    updateVideoProgress(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {
                // Playback is paused when a drag starts, and onStopTrackingTouch does not resume
                // it, so the video stays paused until the play button is tapped.
                isSeeking = true
                exoPlayer?.pause()
            }

            override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {
                isSeeking = false
            }
        })
    }

    /**
     * Runs the whole save pipeline. Each server step starts inside the previous step's observer,
     * so it waits for that result. Each failure branch shown calls hideLoading; only the
     * scan-record step's failure also tracks an event and shows the server's error text.
     */
    private fun startServer() {
        // Show loading
        showLoading(getString(R.string.processing))
        
        // Step 1: Generate scan record
        mViewModel.generateScanRecord(
            ScanRecordRequest(
                OriginalParams(
                    file_type = "VIDEO",
                    suffix = localMedia!!.realPath.substringAfterLast(".",""),
                    file_sign = "",
                    video_info = VideoInfo(duration = localMedia!!.duration.toSeconds(),resolution="${localMedia!!.width}*${localMedia!!.height}",frame_rate = null),
                    content_type = "multipart/form-data"
                ), mutableListOf("audio"),
                GsonUtils.toJson(AppUtil.analyzeVideoInfo(localMedia!!.realPath))
            )
        ).observe(this) { response ->
            LogUtils.i("AudioEditActivity: 扫描记录创建完成 - scan_id: ${response?.scan_id}, error: ${response?.error}")
            // Success requires a non-null response with a null error field. Anything else goes to
            // the else branch, which tracks the cancel event and shows the error text when there
            // is one.
            if (response != null && response.error == null) {
                LogUtils.i("AudioEditActivity: 开始将路径转换为Bitmap")
                mScanId = response.scan_id
                // 上传视频
                if(response.put_url!=null){
                    // The upload runs alongside step 2 and nothing waits for it: its result is
                    // only logged, and it is skipped when the response has no put_url.
                    mViewModel.upload(
                        response.put_url,
                        File(localMedia!!.realPath)
                    ).observe(this) {
                        LogUtils.i("静默上传成功=====")
                    }
                }
                // Step 2: Mark scan result
                mViewModel.markScanResult(
                    mScanId,
                    ScanRecordResultRequest(listOf(ResultIdentity("audio")))
                ).observe(this) { payload ->
                    if (payload != null && payload.error == null) {
                        // Step 3: Create order
                        val identityPayload = listOf(Identity(id = 0, style_id = 1, category = "audio"))
                        // videoDuration converts milliseconds to seconds as a Double, e.g. 95500
                        // ms gives 95.5. originOssName is null, and identityPayload (a single
                        // "audio" identity) is reused for the dama record.
                        mViewModel.createOrder(
                            originOssName = null,
                            videoDuration = localMedia?.duration?.div(1000.0),
                            identities = identityPayload,
                            scanId = mScanId
                        )
                            .observe(this) { createOrderResponse ->

                                if (createOrderResponse != null) {
                                    // 创建打码记录
                                    orderId = createOrderResponse.order_id

                                    // The dama record combines the scan id with the new order id.
                                    // A non-null result hands its dama_id to the voice change, and
                                    // a null result stops the pipeline with a toast.
                                    mViewModel.generateDamaRecord(
                                        DamaRecordRequest(
                                            scan_id = mScanId!!,
                                            order_id = createOrderResponse.order_id,
                                            identitys = identityPayload,
                                            file_sign = "",
                                        )
                                    ).observe(this) {
                                        if (it != null) {
                                            buildVoiceChangeComand(it.dama_id)
                                        } else {
                                            Toaster.showLong("扫描结果为空,请重新选择图片/视频")
                                            hideLoading()
                                        }
                                    }
                                } else {
                                    // A null order response shows the same toast as a null dama
                                    // record and stops the pipeline.
                                    Toaster.showLong("扫描结果为空,请重新选择图片/视频")
                                    hideLoading()
                                }
                            }
                    } else {
                        // Marking failures only log and hide the loading state; no toast is shown
                        // here.
                        LogUtils.e("AudioEditActivity: 扫描结果标记失败 - error: ${payload?.error}")
                        hideLoading()
                    }
                }
            } else {
                // The cancel event is tracked with the error even when the whole response is null,
                // in which case the error passed is null and no toast follows.
                BurialHelper.track("处理页#扫描取消", response?.error)
                if (response?.error != null) {
                    Toaster.showLong(response.error)
                }

                hideLoading()
            }
        }
    }
    
    /**
     * 使用FFmpeg对音频做变声处理
     */
    private fun buildVoiceChangeComand(damaId:Int) {
        // Writes the voice-changed copy into cacheDir with a timestamped name that keeps the
        // input's extension, e.g. "clip.mp4" becomes "voice_changed_<millis>.mp4". A path without
        // a dot yields a name ending in "." because substringAfterLast falls back to "".
        localMedia?.let {
            val inputPath = it.realPath
            // 生成输出文件路径（在应用缓存目录中）
            val outputDir = cacheDir
            val outputFileName = "voice_changed_${System.currentTimeMillis()}.${inputPath.substringAfterLast(".", "")}"
            val outputFile = File(outputDir, outputFileName)
            val outputPath = outputFile.absolutePath
            
            LogUtils.i("buildVoiceChangeComand: 开始处理声音变化")
            LogUtils.i("buildVoiceChangeComand: 输入路径 = $inputPath")
            LogUtils.i("buildVoiceChangeComand: 输出路径 = $outputPath")
            // FFmpeg chain: the first aresample brings any input rate to 44100 Hz; asetrate=88200
            // then plays the samples twice as fast, which raises pitch one octave and halves length;
            // atempo=0.5 restores the original length without touching pitch; aresample brings the
            // stream back to 44100 Hz. A 60 s clip stays 60 s with its voice an octave higher.
            var filterComplex = "aresample=44100,asetrate=44100*2,atempo=0.5,aresample=44100"
            // processVoiceChange is given the duration in seconds, e.g. 61500 ms becomes 61.5.
            LogUtils.i("buildVoiceChangeComand: 音频滤镜 = $filterComplex")
            
            // 使用AppUtil的声音变化处理方法
            AppUtil.processVoiceChange(
                inputPath = inputPath,
                outputPath = outputPath,
                audioFilter = filterComplex,
                duration = it.duration / 1000.0
            ) { result ->
                LogUtils.i("buildVoiceChangeComand: processVoiceChange 回调执行，线程: ${Thread.currentThread().name}, 结果: $result")
                // The callback's thread is logged, not assumed. processDamaResult moves to the UI
                // thread itself before observing anything.
                if (result) {
                    LogUtils.i("buildVoiceChangeComand: 声音变化处理成功")
                    // The processed file goes on as the result, and the untouched realPath goes on
                    // as the origin whose media info is analysed.
                    mDamaId = damaId
                    // 音频文件不需要打马赛克，直接使用变声后的文件
                    processDamaResult(outputPath, localMedia!!.realPath,damaId)
                } else {
                    // 删除失败的文件
                    outputFile.delete()
                    // On failure the partial output file has already been deleted, so nothing from
                    // this run is left in cacheDir.
                    hideLoading()
                    LogUtils.e("buildVoiceChangeComand: 声音变化处理失败")
                }
            }
        } ?: run {
            // Reached only when localMedia is null at this point; the pipeline ends here with a
            // toast.
            LogUtils.e("buildVoiceChangeComand: localMedia为空")
            Toaster.show("视频信息为空，处理失败")
            hideLoading()
        }
    }


    /**
     * 处理打码后的数据
     */
    private fun processDamaResult(sourceVideoPath: String, originFile:String, damaId: Int) {
        // Runs its body on the UI thread because it is called from the voice-change callback, and
        // the observers below must be registered from the main thread.
        LogUtils.i("========== processDamaResult 输入: $sourceVideoPath ==========")

        runOnUiThread {
            // Media info is read from the original file. It feeds other_params, the watermark's
            // size, duration and bitrate, and the frame count passed to the completion screen.
            val info = AppUtil.analyzeVideoInfo(originFile)
            mViewModel.markDamaResult(
                damaId = damaId,
                MarkDamaResultRequest(
                    identitys = listOf(Identity(id = 0, style_id = 1, category = "audio")),
                    file_sign = "",
                    content_type = "multipart/form-data",
                    other_params = GsonUtils.toJson(info),
                )
            ).observe(this) {
                LogUtils.d("本地算法打码任务完成" + GsonUtils.toJson(it))
                // A null mark result only hides the loading state. A non-null one leads to the
                // order-state check, where state "PAID" with need_free_pay false skips the
                // watermark and passes the processed file as both path and origin.
                if (it != null) {
                    // 查询付款状态
                    mViewModel.getDaMaOrderState(damaId).observe(this) { it ->
                        if (it != null && it.state == "PAID" && !it.need_free_pay) {
                            // 已付费，跳转到完成
                            jumpToComplete(sourceVideoPath, sourceVideoPath,info)
                        } else {
                            // Language code for the watermark file: app_language when set, else
                            // system_language, defaulting to "en". For example, the file becomes
                            // "en_quavoria_water.png", so each language keeps its own cached image.
                            val systemCode = if (TextUtils.isEmpty(DataStoreManager.getData("app_language", ""))) {
                                DataStoreManager.getData("system_language", "en")
                            } else {
                                (DataStoreManager.getData("app_language", "en"))
                            }
                            // A cached image for this language is reused directly. Otherwise the
                            // bitmap is fetched and saved under the same name, so later runs find
                            // it in cacheDir.
                            if (File(cacheDir,"${systemCode}_quavoria_water.png").exists()) {
                                videoAddWater(sourceVideoPath, info.duration, info.width, info.height, info.bitrate, File(cacheDir,"${systemCode}_quavoria_water.png").path,info)
                            } else {
                                // A null bitmap skips the watermark, and the processed file goes
                                // to the completion screen as it is.
                                mViewModel.getWaterParams(this).observe(this) { bitmap ->
                                    if (bitmap != null) {
                                        // Saving runs in a lifecycleScope coroutine, so it is
                                        // dropped if the activity is destroyed first.
                                        // videoAddWater runs only when saving returns a path.
                                        lifecycleScope.launch {
                                            val watermarkPath = FileUtil.saveBitmapToCacheAsync(this@AudioEditActivity, bitmap, "${systemCode}_quavoria_water.png")
                                            if (watermarkPath != null) {
                                                videoAddWater(sourceVideoPath,info.duration, info.width, info.height, info.bitrate, watermarkPath,info)
                                            }
                                        }
                                    } else {
                                        jumpToComplete(sourceVideoPath, sourceVideoPath,info)
                                    }
                                }
                            }
                        }
                    }
                } else {
                    hideLoading()
                }
            }
        }
    }

    /**
     * Both outcomes reach jumpToComplete. Success passes the watermarked copy with the
     * unwatermarked input as origin, and failure deletes the partial output and passes the input
     * as both. bitrate is narrowed with toInt, which keeps only the low 32 bits of the Long.
     */
    private fun videoAddWater(inputPath: String, duration: Double, videoWidth: Int, videoHeight: Int, bitrate: Long, waterPath: String,videoInfo: VideoMediaInfo) {
        val outputVideoPath = File(this@AudioEditActivity.cacheDir, FileUtil.generateVideoFileName("water"))

        // 回调说明：
        // checkCancelled: 通过 Activity 状态判断页面是否已销毁
        // onProgress: 进度回调
        // onComplete: 完成回调(成功 true/失败 false)
        val activity = this@AudioEditActivity

        // The watermark's original size is passed as fixed values beside the video's own width,
        // height, duration and bitrate.
        AppUtil.videoAddWater(
            inputPath = inputPath,
            outputPath = outputVideoPath.path,
            watermarkPath = waterPath,
            duration = duration,
            videoWidth = videoWidth,
            videoHeight = videoHeight,
            watermarkOriginalWidth = 270,
            watermarkOriginalHeight = 126,
            bitRate = bitrate.toInt(),
            checkCancelled = {
                val isDestroyed = activity.isFinishing || activity.isDestroyed
                if (isDestroyed) {
                    // The cancel check returns true once the activity is finishing or destroyed;
                    // AppUtil receives it as checkCancelled.
                    LogUtils.w("videoAddWater checkCancelled: 页面已销毁，需要取消任务 - isFinishing=${activity.isFinishing}, isDestroyed=${activity.isDestroyed}")
                }
                isDestroyed
            },
            onProgress = { _, totalProgress ->
            },
            onComplete = { success ->
                LogUtils.i("videoAddWater: 水印任务完成，结果=$success")
                if (success) {
                    jumpToComplete(outputVideoPath.path,inputPath,videoInfo)
                } else {
                    outputVideoPath.delete()
                    jumpToComplete(inputPath,inputPath,videoInfo)
                }

            }
        )
    }

    /**
     * 显示登录弹窗
     */
    private fun showLoginDialog() {
        // AuthCallback's handlers are assigned here and nulled again in onDestroy. Clearing them
        // first means only the lambdas set below are live while the dialog is up.
        AuthCallback.onAuthSuccess = null
        AuthCallback.onAuthFail = null
        // The auth result is exchanged through wechatAppLogin; a non-null login result shows a
        // toast and then loads the user profile.
        AuthCallback.onAuthSuccess = {
            val data = mViewModel.wechatAppLogin(it)
            data.observe(this) {
                if (it != null) {
                    Toaster.showShort("登录成功")
                    getUserInfo()
                }
            }

        }
        AuthCallback.onAuthFail = {
            Toaster.showShort(it)
        }
        // Tapping OK starts WechatManager's login, whose outcome returns through the AuthCallback
        // handlers set above.
        val dialog = LoginDialog(this)
        dialog.onOK = {
            WechatManager.getInstance(this)?.wechatLogin()
        }

        XPopup.Builder(this).asCustom(dialog).show()
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        // A non-null profile is stored in the global Config.userinfo, which is readable from
        // outside this activity.
        mViewModel.getLoginUserInfo().observe(this) {
            if (it != null) {
                Config.userinfo = it
                Toaster.showShort(getString(R.string.login_success))
            }
        }
    }

    private fun showCodingMethodDialog(path: String, wmpath: String) {
        // isVideo is true when the duration is at least 180000 ms (three minutes), e.g. 200000 ms
        // gives true and 90000 ms gives false.
        val isVideo = localMedia!!.duration >= 180 * 1000
        val chooseDialog =
                CodingMethodDialog(this, isVideo, orderId!!,mDamaId!!)
        // The free choice saves the watermarked path, and a successful payment saves the plain
        // path; each passes its one path as both arguments of savePath.
        chooseDialog.onFreeMaskingClick = {
            savePath(wmpath,wmpath)
        }
        chooseDialog.onPaymentSuccess = {
            savePath(path,path)
        }

        XPopup.Builder(this)
                .asCustom(chooseDialog).show()
    }

    /**
     * The log entry is appended and stored before any permission request, so it is kept even if
     * saving to the gallery never happens.
     */
    private fun savePath(path: String, wmpath: String) {
        LogUtils.i("RegionEditActivity: ========== 开始保存打码结果 ==========")


        val logs = DataStoreManager.readLogs()

        logs.add(
            RecordLogData(
                localMedia!!.duration.toInt(),"", path,true,0,wmpath,System.currentTimeMillis()
            )
        )
        // 保存日志
        DataStoreManager.saveLogs(logs)
        LogUtils.i("RegionEditActivity: 打码结果记录已保存到日志")
        // API 28 and below (Android 9 and earlier) need WRITE_EXTERNAL_STORAGE granted at runtime
        // before saving; newer versions skip straight to the save below.
        if (Build.VERSION.SDK_INT <= 28) {
            val permissions =
                arrayListOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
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
                    scope.showForwardToSettingsDialog(
                        deniedList,
                        getString(R.string.permission_need_manual_enable),
                        getString(R.string.go_to_settings),
                        getString(R.string.cancel)
                    )
                }
                .request { allGranted, _, _ ->
                    if (allGranted) {
                        // Only the all-granted case saves. A denial ends here without a toast or
                        // loading state.
                        showLoading(getString(R.string.saving))
                        // 保存到相册
                        mViewModel.savePhoto(
                            path,
                            "VIDEO_${FileUtil.generateFileName()}.mp4",
                            this
                        ).observe(this) {
                            // 隐藏加载状态
                            hideLoading()

                            // 跳转到ExportSuccessActivity
                            if (localMedia != null && !path.isNullOrEmpty()) {
                                LogUtils.i("RegionEditActivity: 图片保存成功，跳转到ExportSuccessActivity")
                                LogUtils.i("RegionEditActivity: ========== 图片打码流程完成 ==========")
                                // Opens the export screen with the saved path and finishes this
                                // activity, so Back does not return to the editor.
                                ExportSuccessActivity.start(
                                    this,
                                    true,
                                    path
                                )
                                finish()
                            }
                        }
                    }
                }

            // Stops the flow here so the save below is not run a second time on older devices.
            return
        }

        // Same save-and-navigate steps as the permission branch, for versions that need no runtime
        // grant.
        showLoading(getString(R.string.saving))

        // 保存到相册
        mViewModel.savePhoto(
            path,
            "VIDEO_${FileUtil.generateFileName()}.mp4",
            this
        ).observe(this) {
            // 隐藏加载状态
            hideLoading()

            // 跳转到ExportSuccessActivity
            if (localMedia != null && !path.isNullOrEmpty()) {
                LogUtils.i("RegionEditActivity: 图片保存成功，跳转到ExportSuccessActivity")
                LogUtils.i("RegionEditActivity: ========== 图片打码流程完成 ==========")
                ExportSuccessActivity.start(
                    this,
                    true,
                    path
                )
                finish()
            }
        }
    }

    /**
     * 页面打马赛克完成
     */
    private fun jumpToComplete(path:String, originFile: String, videoInfo: VideoMediaInfo) {
        // Posted to the UI thread because it is reached from FFmpeg and watermark callbacks. It
        // passes an empty index list, the analysed frame count, and orderId and mDamaId, which the
        // save pipeline has set before any call here. It then finishes so Back skips this screen.
        runOnUiThread {
            BurialHelper.track("处理页#保存")
            hideLoading()
            // 跳转到完成页面
            MaskCompleteActivity.start(
                this@AudioEditActivity,
                localMedia!!,
                path,
                originFile,
                arrayListOf<Int>(),
                videoInfo.frameCount,
                orderId!!,
                mDamaId!!,
                null,
                null
            )

            // 关闭当前页面
            finish()
        }
    }
    
    /**
     * 初始化视频播放器
     */
    private fun initVideoPlayer() {
        // Returns without a player when realPath is null or empty. The listener is built first so
        // it can be attached to the player created below.
        localMedia?.let { media ->
            val videoPath = media.realPath

            if (videoPath.isNullOrEmpty()) {
                return
            }

            // 重置首次跳转标记
            hasSeekedToStart = false

            // 设置进度条精度
            mBinding.seekBar.max = 1000  // 使用1000作为精度，提高进度条平滑度
            
            // 创建监听器
            playerListener = object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    LogUtils.d("VideoPlayer", "播放状态变化: $playbackState")
                    when (playbackState) {
                        Player.STATE_BUFFERING -> {
                            LogUtils.d("VideoPlayer", "缓冲中...")
                        }
                        Player.STATE_READY -> {
                            // The -1 fallback only serves the log when exoPlayer is already null.
                            val duration = exoPlayer?.duration ?: -1L
                            LogUtils.i("VideoPlayer", "视频准备就绪，时长: ${duration / 1000.0}秒 (${duration}ms)")
                            LogUtils.i("VideoPlayer", "视频路径: $videoPath")

                            // 首次准备就绪时，默认跳转到0位置，渲染首帧预览
                            if (!hasSeekedToStart) {
                                exoPlayer?.seekTo(0)
                                hasSeekedToStart = true
                                LogUtils.d("VideoPlayer", "首次跳转到开头，渲染首帧预览")
                            }

                            // 准备完成后立即更新UI
                            startProgressUpdate()
                            // 同步播放/暂停按钮状态
                            updatePlayPauseButton()
                        }
                        Player.STATE_ENDED -> {
                            LogUtils.i("VideoPlayer", "播放结束")
                            // After playback ends, the player is rewound and paused and polling
                            // stops. If the seek brings the player back to READY, this listener
                            // restarts polling, and hasSeekedToStart keeps the extra seek from
                            // repeating.
                            resetVideoToStart()
                        }
                        Player.STATE_IDLE -> {
                            LogUtils.w("VideoPlayer", "播放器空闲")
                        }
                    }
                }
                
                override fun onPlayerError(error: PlaybackException) {

                }
                
                // Updates the icon once isPlaying has actually changed, which can come after the
                // direct call in togglePlayPause.
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    LogUtils.d("VideoPlayer", "播放状态: $isPlaying")
                    // 播放状态变化时同步按钮状态
                    updatePlayPauseButton()
                }
            }
            
            // 创建播放器
            exoPlayer = ExoPlayer.Builder(this)
                .build()
                .apply {
                    // 设置媒体源 - 直接使用路径
                    val mediaItem = MediaItem.fromUri(videoPath)
                    LogUtils.d("VideoPlayer", "MediaItem创建成功: $mediaItem")
                    // playWhenReady false lets prepare load the media and reach READY without
                    // starting playback; the first play comes from ivPlayPause.
                    setMediaItem(mediaItem)

                    // 初始设置为暂停状态
                    playWhenReady = false

                    // 准备播放器
                    LogUtils.d("VideoPlayer", "开始准备视频...")
                    prepare()
                    
                    // 绑定到PlayerView
                    mBinding.playerView.player = this
                    LogUtils.d("VideoPlayer", "播放器已绑定到PlayerView")
                    
                    // 添加监听器
                    playerListener?.let {
                        addListener(it)
                        LogUtils.d("VideoPlayer", "监听器已添加")
                    }
                }
        }
    }
    
    /**
     * 切换播放/暂停
     */
    private fun togglePlayPause() {
        // The icon is refreshed at once, and onIsPlayingChanged refreshes it again once the
        // player's state really changes.
        exoPlayer?.let { player ->
            if (player.isPlaying) {
                player.pause()
            } else {
                player.play()
            }
            updatePlayPauseButton()
        }
    }
    
    /**
     * 更新播放/暂停按钮状态
     */
    private fun updatePlayPauseButton() {
        exoPlayer?.let { player ->
            if (player.isPlaying) {
                mBinding.ivPlayPause.setImageResource(R.mipmap.icon_video_pause)
            } else {
                mBinding.ivPlayPause.setImageResource(R.mipmap.icon_video_play)
            }
        }
    }

    /**
     * 重置视频到开头（用于播放结束或重新播放）
     */
    private fun resetVideoToStart() {
        // The seek and pause keep the first frame on screen, ready to play again, instead of
        // leaving the player ended.
        exoPlayer?.let { player ->
            LogUtils.w("VideoPlayer", "重置视频到开头")
            LogUtils.w("VideoPlayer", "当前播放状态: isPlaying=${player.isPlaying}, playWhenReady=${player.playWhenReady}")

            // 重置到开头
            player.seekTo(0)
            // 确保播放器处于暂停状态（因为playWhenReady=false）
            player.pause()

            LogUtils.w("VideoPlayer", "重置后播放状态: isPlaying=${player.isPlaying}, playWhenReady=${player.playWhenReady}")

            // 更新UI
            updatePlayPauseButton()
            stopProgressUpdate()
        }
    }

    /**
     * 开始进度更新（200ms 间隔，减少更新频率）
     */
    private fun startProgressUpdate() {
        // Cancelling first keeps a single loop even when READY fires several times.
        stopProgressUpdate()
        progressUpdateJob = scope.launch {
            // The loop ends when stopProgressUpdate cancels the job or lifecycleScope is cancelled
            // with the activity; skipped ticks still wait 200 ms.
            while (isActive) {
                if (!isSeeking && exoPlayer != null) {
                    updateProgress()
                }
                delay(200) // 200ms 更新一次，减少TextView更新频率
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
     * 更新进度
     */
    private fun updateProgress() {
        // Duration is only used when positive, so ticks before it is known do nothing. Example:
        // position 45300 ms of 120000 ms gives 45300*1000/120000 = 377 on the 0..1000 bar.
        exoPlayer?.let { player ->
            val duration = player.duration
            val currentPosition = player.currentPosition
            
            // 更新进度条 - 优化精度和平滑度
            if (duration > 0 && !isSeeking) {
                val progress = ((currentPosition * 1000) / duration).toInt()
                mBinding.seekBar.progress = progress
                
                // 更新时间显示 - 只在时间真正改变时更新
                val currentTimeStr = formatTime(currentPosition)
                val totalTimeStr = formatTime(duration)

                // 优化：避免重复更新相同的时间
                if (currentTimeStr != lastCurrentTimeStr || totalTimeStr != lastTotalTimeStr) {
                    lastCurrentTimeStr = currentTimeStr
                    lastTotalTimeStr = totalTimeStr
                    setTimeTextWithColorOptimized(currentTimeStr, totalTimeStr)
                }
            }
        }
    }
    
    /**
     * 更新视频进度
     */
    private fun updateVideoProgress(progress: Int) {
        exoPlayer?.let { player ->
            val duration = player.duration
            if (duration > 0) {
                // Multiplying before dividing keeps millisecond precision, e.g. progress 377 of
                // 120000 ms gives 45240 ms; coerceIn keeps the result in 0..duration.
                val seekPosition = (duration * progress) / 1000
                // 确保不超出范围
                val clampedPosition = seekPosition.coerceIn(0, duration)
                player.seekTo(clampedPosition)

                // 更新时间显示
                val currentTimeStr = formatTime(clampedPosition)
                val totalTimeStr = formatTime(duration)
                // Uses the uncached setter and leaves lastCurrentTimeStr unchanged, so the next
                // poll rewrites the label whenever its string differs from the last polled one.
                setTimeTextWithColor(currentTimeStr, totalTimeStr)
            }
        }
    }
    
    /**
     * 格式化时间
     */
    private fun formatTime(timeMs: Long): String {
        // Integer division drops partial seconds and minutes are not capped, e.g. 125999 ms gives
        // "02:05" and 3725000 ms gives "62:05".
        val totalSeconds = (timeMs / 1000).toInt()
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        return String.format("%02d:%02d", minutes, seconds)
    }
    
    /**
     * 带颜色的时间文本设置
     */
    private fun setTimeTextWithColor(currentTime: String, totalTime: String) {
        // The first span covers only the current time. The second covers the rest, including " /
        // ", e.g. in "01:05 / 03:20" characters 0..4 get the first color.
        val fullText = "$currentTime / $totalTime"
        val spannableString = android.text.SpannableString(fullText)

        // 设置当前播放时间为蓝色 #4DB9F7
        val blueColor = android.graphics.Color.parseColor("#4DB9F7")
        spannableString.setSpan(
            android.text.style.ForegroundColorSpan(blueColor),
            0,
            currentTime.length,
            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 设置总时间为深灰色 #313131
        val grayColor = android.graphics.Color.parseColor("#313131")
        spannableString.setSpan(
            android.text.style.ForegroundColorSpan(grayColor),
            currentTime.length,
            fullText.length,
            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        mBinding.tvTime.text = spannableString
    }

    /**
     * 优化的带颜色的时间文本设置 - 复用缓存的ForegroundColorSpan
     * 避免每次updateProgress()都创建新的颜色对象，减少GC压力
     */
    private fun setTimeTextWithColorOptimized(currentTime: String, totalTime: String) {
        // Same layout as setTimeTextWithColor, but the two spans are created once and set on every
        // new SpannableString.
        val fullText = "$currentTime / $totalTime"
        val spannableString = android.text.SpannableString(fullText)

        // 初始化或复用当前播放时间的颜色Span
        if (currentTimeColorSpan == null) {
            currentTimeColorSpan = android.text.style.ForegroundColorSpan(
                android.graphics.Color.parseColor("#4DB9F7")
            )
        }

        // 初始化或复用总时间的颜色Span
        if (totalTimeColorSpan == null) {
            totalTimeColorSpan = android.text.style.ForegroundColorSpan(
                android.graphics.Color.parseColor("#313131")
            )
        }

        // 应用颜色Span
        spannableString.setSpan(
            currentTimeColorSpan,
            0,
            currentTime.length,
            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannableString.setSpan(
            totalTimeColorSpan,
            currentTime.length,
            fullText.length,
            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        mBinding.tvTime.text = spannableString
    }

    /**
     * Playback pauses, polling stops and the listener is detached while the activity is in the
     * background. The player itself is kept and released only in onDestroy.
     */
    override fun onPause() {
        super.onPause()
        // 暂停播放并释放监听器
        exoPlayer?.pause()
        stopProgressUpdate()
        exoPlayer?.let { player ->
            // 释放监听器
            playerListener?.let { player.removeListener(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        // The view is rebound and the listener re-added. Polling restarts here only if the player
        // reports playing, and onPause has just paused it.
        if (exoPlayer != null) {
            // 重新绑定播放器和UI更新
            mBinding.playerView.player = exoPlayer
            exoPlayer?.let { player ->
                // 重新添加监听器
                playerListener?.let { player.addListener(it) }
            }
            if (exoPlayer?.isPlaying == true) {
                startProgressUpdate()
            }
        }
    }

    /**
     * Nulls the static auth handlers so they stop referring to this activity. The listener is
     * removed before release, and exoPlayer is nulled so later calls through exoPlayer?. do
     * nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils.i("AudioEditActivity: onDestroy 开始")
        AuthCallback.onAuthSuccess = null
        AuthCallback.onAuthFail = null

        // 清理优化相关的缓存
        currentTimeColorSpan = null
        totalTimeColorSpan = null
        lastCurrentTimeStr = ""
        lastTotalTimeStr = ""

        // 彻底清理播放器资源
        stopProgressUpdate()
        exoPlayer?.let { player ->
            // 释放监听器
            playerListener?.let { player.removeListener(it) }
        }
        playerListener = null
        exoPlayer?.release()
        exoPlayer = null
        progressUpdateJob?.cancel()
        progressUpdateJob = null

        LogUtils.i("AudioEditActivity: onDestroy 完成")
    }
}
