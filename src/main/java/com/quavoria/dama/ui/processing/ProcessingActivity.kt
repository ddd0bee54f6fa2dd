/*
 * Runs the local scan of one image or video for one scene and hands the results to the mask
 * editor. initData reads the media, the scene key and an optional pre-masked path, and
 * generateScanRecord gets a scan record from the server; then an IO coroutine under a fresh
 * SupervisorJob starts startLocalScanTask. The scan helpers load a scene's models through
 * getAlgorithmModels, call BlurCode and append previews to mScanList, which onAllTasksCompleted
 * reports before opening MaskEditActivity. isCancelled, set by cancelScan and onDestroy, is
 * checked before progress updates, observer callbacks and each video frame.
 */
package com.quavoria.dama.ui.processing

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.activity.viewModels
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.google.gson.JsonParser
import com.hjq.toast.Toaster
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.base.BaseViewModel
import com.quavoria.dama.config.SelectorConfig
import com.quavoria.dama.databinding.ActivityProcessingBinding
import com.quavoria.dama.lib.BlurCode
import com.quavoria.dama.lib.BlurCodeManager
import com.quavoria.dama.models.FacePreviewInfo
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.models.OriginalParams
import com.quavoria.dama.models.PlateData
import com.quavoria.dama.models.PlateDataInfo
import com.quavoria.dama.models.ScanList
import com.quavoria.dama.models.ScanRecordRequest
import com.quavoria.dama.models.ScanRecordResultRequest
import com.quavoria.dama.models.VideoInfo
import com.quavoria.dama.models.VideoMediaInfo
import com.quavoria.dama.ui.maskedit.MaskEditActivity
import com.quavoria.dama.utils.AppUtil
import com.quavoria.dama.utils.BurialHelper
import com.quavoria.dama.utils.FileUtil
import com.quavoria.dama.utils.GlobalJNIExecutor
import com.quavoria.dama.utils.PictureMimeType
import com.quavoria.dama.utils.clickNoRepeat
import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.ReturnCode
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 扫描处理页面
 */
class ProcessingActivity : BaseActivity<ActivityProcessingBinding>(ProcessingBindingInflater) {

    companion object {
        const val EXTRA_LOCAL_MEDIA = "extra_local_media"
        /**
         * The timeout, thirty seconds, that the one-argument safeJniCall passes on for each native
         * call made through it.
         */
        private const val JNI_CALL_TIMEOUT_MS = 30000L

        /**
         * initData finishes at once without the media extra or scene_key, so both are required.
         * path is set only when given.
         */
        fun start(context: Context, localMedia: LocalMedia, sceneKey: String, path: String? = null) {
            val intent = Intent(context, ProcessingActivity::class.java)
            intent.putExtra(EXTRA_LOCAL_MEDIA, localMedia)
            intent.putExtra("scene_key", sceneKey)
            // path is the already masked file when another scene is superimposed
            if (path != null) {
                intent.putExtra("path", path)
            }
            context.startActivity(intent)
        }
    }

    private val mViewModel: BaseViewModel by viewModels()

    /**
     * Fetched from BlurCodeManager on every read rather than kept, so calls after
     * resetNcnnWithRetry use whatever instance the manager then returns.
     */
    val mBlurCode: BlurCode
        get() = BlurCodeManager.getInstance()

    val scope: LifecycleCoroutineScope
        get() = lifecycleScope

    val jniDispatcher: CoroutineDispatcher by lazy { GlobalJNIExecutor.executor.asCoroutineDispatcher() }

    var localMedia: LocalMedia? = null
    var path: String? = null
    var scene_key: String? = null // 场景key
    /**
     * Lower-cased key used for every comparison. A key of "Plate" selects the plate icon and is
     * sent as "plate".
     */
    var cachedSceneKey: String? = null
    var mIsVideo = false
    var isCancelled = false
    var isFirstDecoder = false
    var imageWidth = 0
    var imageHeight = 0
    var videoFrameCount = 0
    private var mScanId = 0
    /**
     * Filled from the IO scan coroutine and read on the main thread in onAllTasksCompleted, which
     * copies it for the editor.
     */
    val mScanList: MutableList<ScanList> = mutableListOf()
    // 场景切换的帧号
    val scennlists: MutableList<Int> = mutableListOf()
    /**
     * taskScope runs on Dispatchers.IO under its own SupervisorJob rather than the lifecycle, so
     * cancelScan and onDestroy must cancel taskJob themselves.
     */
    var taskJob: Job? = null
    var taskScope: CoroutineScope? = null
    private var fakeProgressJob: Job? = null

    /**
     * The icon and the 0% text are set before the null check, so they apply even when the activity
     * is about to finish. An unmatched key falls to the private icon.
     */
    override fun initData() {
        localMedia = intent.getParcelableExtra(EXTRA_LOCAL_MEDIA)
        path = intent.getStringExtra("path")
        scene_key = intent.getStringExtra("scene_key")
        cachedSceneKey = scene_key?.lowercase()
        mIsVideo = PictureMimeType.isHasVideo(localMedia?.mimeType)
        LogUtils.i("ProcessingActivity: 开始扫描 - scene_key: $scene_key, isVideo: $mIsVideo")
        BurialHelper.track("处理页#进入", scene_key)
        mBinding.vIconBg.setImageResource(
            when (cachedSceneKey) {
                "person" -> R.mipmap.icon_face_progress
                "plate" -> R.mipmap.icon_plate_progress
                "chat" -> R.mipmap.icon_chat_progress
                "sensitive" -> R.mipmap.icon_sensitive_progress
                else -> R.mipmap.icon_private_progress
            }
        )
        mBinding.tvPercentage.text = "0%"
        mBinding.tvProgress.text = getString(R.string.scanning)
        if (localMedia == null || scene_key == null) {
            finish()
            return
        }
        generateScanRecord()
    }

    override fun initListener() {
        mBinding.tvCancel.clickNoRepeat {
            cancelScan()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        cancelScan()
    }

    /**
     * The flag is set first, so observers, sendProgress and the frame loop that run afterwards see
     * it and leave the UI alone.
     */
    private fun cancelScan() {
        BurialHelper.track("处理页#扫描取消", "手动取消")
        isCancelled = true
        stopFakeProgressUpdate()
        taskJob?.cancel()
        finish()
    }

    /**
     * taskScope is not tied to the lifecycle, so without this cancel, leaving by any route other
     * than cancelScan would keep the scan running.
     */
    override fun onDestroy() {
        isCancelled = true
        taskJob?.cancel()
        super.onDestroy()
    }

    /**
     * 生成扫描记录，成功后开始本地扫描
     */
    private fun generateScanRecord() {
        val media = localMedia!!
        // A given path, the already masked file, takes precedence over realPath.
        val source = path ?: media.realPath!!
        val resolution = "${media.width}*${media.height}"
        val videoInfo = if (mIsVideo) AppUtil.analyzeVideoInfo(source) else null
        // The format is the text after the last dot, e.g. "mp4" for "/sdcard/a.mp4", and it is
        // empty when there is no dot. Video info JSON is added only for videos.
        val request = ScanRecordRequest(
            OriginalParams(
                if (mIsVideo) "VIDEO" else "IMAGE",
                source.substringAfterLast(".", ""),
                resolution,
                VideoInfo(videoInfo?.duration, resolution, videoInfo?.fps),
                "multipart/form-data"
            ),
            mutableListOf(cachedSceneKey!!),
            videoInfo?.let { GsonUtils.toJson(it) }
        )
        mViewModel.generateScanRecord(request).observe(this) { response ->
            if (isCancelled) return@observe
            // Failing here leaves no scan id or task scope behind, so nothing needs cancelling.
            if (response == null || response.error != null) {
                LogUtils.e("ProcessingActivity: 扫描记录创建失败 ${response?.error}")
                BurialHelper.track("处理页#扫描取消", response?.error)
                Toaster.showShort(getString(R.string.local_scan_failed))
                finish()
                return@observe
            }
            mScanId = response.scan_id
            taskJob = SupervisorJob()
            taskScope = CoroutineScope(Dispatchers.IO + taskJob!!)
            taskScope!!.launch {
                // Images are decoded off the main thread, and BitmapFactory gives null for
                // undecodable data; videos pass a null bitmap.
                val bitmap = if (mIsVideo) null else File(source).inputStream().use { BitmapFactory.decodeStream(it) }
                startLocalScanTask(this@ProcessingActivity, bitmap, response)
            }
        }
    }

    /**
     * 下载场景需要的模型，callback 收到 0 表示模型就绪
     */
    fun getAlgorithmModels(key: String, callback: (Int) -> Unit) {
        // LiveData.observe must be called on the main thread. The callback gets 0 for a non-null
        // response without error and -1 otherwise.
        runOnUiThread {
            mViewModel.getAlgorithmModels(key).observe(this) { response ->
                callback(if (response != null && response.error == null) 0 else -1)
            }
        }
    }

    private suspend fun loadModels(key: String): Boolean = suspendCancellableCoroutine { continuation ->
        getAlgorithmModels(key, StartLocalScanModelsLoaded(continuation))
    }

    suspend fun safeJniCall(callName: String, block: () -> Any?): Any? =
        safeJniCall(JNI_CALL_TIMEOUT_MS, callName, block)

    /**
     * JNI 超时后重置 BlurCode，最多尝试三次
     */
    fun resetNcnnWithRetry() {
        // Stops at the first successful hardReset, and after three failures it returns normally.
        // For example, fail, fail, success logs two warnings.
        for (i in 1..3) {
            if (BlurCodeManager.hardReset()) return
            LogUtils.w("ProcessingActivity: 第${i}次重置ncnn失败")
        }
    }

    // 模型 key 与场景 key 相同，人脸为 face（同 startVideoScanTask）
    suspend fun scanFace(bitmap: Bitmap): Boolean {
        // Each scan helper returns true when it produced no result, either because the models did
        // not load or because the native call gave null. Faces use the "face" models.
        val loaded = suspendCancellableCoroutine { c -> getAlgorithmModels("face", ScanFaceModelLoadCallback(c)) }
        if (!loaded) return true
        safeJniCall("faceInit") { mBlurCode.faceInit(this, 0) }
        val faces = safeJniCall("faceGetFaces") { mBlurCode.faceGetFaces(bitmap) } as Array<FacePreviewInfo>?
        faces?.forEach { info ->
            val imagePath = FileUtil.saveBitmapToCache(this, info.preview, FileUtil.generateTempImageFileName())
            // A face is listed only if its preview saved. A failed cartoon save still lists the
            // face, with a null cartoon path.
            val cartoonPath = FileUtil.saveBitmapToCache(this, info.cartoonFrame, FileUtil.generateTempImageFileName())
            if (imagePath != null) {
                val box = listOf(info.cartoonLeft, info.cartoonTop, info.cartoonRight, info.cartoonBottom)
                mScanList.add(ScanList(imagePath, info.identity, box, cartoonPath))
            }
        }
        return faces == null
    }

    suspend fun scanPlate(bitmap: Bitmap?): Boolean {
        val loaded = suspendCancellableCoroutine { c -> getAlgorithmModels("plate", ScanPlateModelLoadCallback(c)) }
        if (!loaded) return true
        mBlurCode.plateInit(this)
        val plates = safeJniCall("plateGetPlates") { mBlurCode.plateGetPlates(bitmap) } as Array<PlateData>?
        addPlateData(plates, FileUtil.plateCache)
        return plates == null
    }

    suspend fun scanArea(bitmap: Bitmap?): Boolean {
        val loaded = suspendCancellableCoroutine { c -> getAlgorithmModels("privacy", ScanAreaModelLoadCallback(c)) }
        // Uses the privacy models. A null bitmap counts as no result, like a failed model load.
        if (!loaded || bitmap == null) return true
        mBlurCode.areaInit(this)
        val areas = safeJniCall("AreaGetAreas") { mBlurCode.AreaGetAreas(bitmap) } as Array<PlateData>?
        addPlateData(areas, FileUtil.areaCache)
        return areas == null
    }

    // 车牌与部位结果：预览进列表，位置进缓存
    private fun addPlateData(result: Array<PlateData>?, cache: androidx.collection.LruCache<Int, PlateDataInfo>) {
        // Each result whose preview saved goes into the LruCache under its id and into mScanList.
        // A repeated id replaces the cache entry but adds a second list item.
        result?.forEach { data ->
            val previewPath = FileUtil.saveBitmapToCache(this, data.preview, FileUtil.generateTempImageFileName())
            if (previewPath != null) {
                cache.put(data.id, PlateDataInfo(data.rect, data.prob, data.pts, data.id, previewPath))
                mScanList.add(ScanList(previewPath, data.id))
            }
        }
    }

    suspend fun scanChat(bitmap: Bitmap): Boolean {
        val loaded = suspendCancellableCoroutine { c -> getAlgorithmModels("chat", ScanChatModelLoadCallback(c)) }
        if (!loaded) return true
        // The result replaces FileUtil.chatCache even when null and adds nothing to mScanList, so
        // an empty list does not end a chat scan.
        val chatInfo = safeJniCall("getChatInfo") { mBlurCode.getChatInfo(bitmap) }
        FileUtil.chatCache = chatInfo as com.quavoria.dama.models.ChatScanInfo?
        return chatInfo == null
    }

    suspend fun scanPrivate(bitmap: Bitmap): Boolean {
        val loaded = suspendCancellableCoroutine { c -> getAlgorithmModels("sensitive", ScanPrivateModelsLoaded(c)) }
        if (!loaded) return true
        safeJniCall("privateInit") { mBlurCode.privateInit(this, SelectorConfig.appLanguage) }
        val info = safeJniCall("privateGetPrivateInfo") { mBlurCode.privateGetPrivateInfo(bitmap) }
            as com.quavoria.dama.models.PrivateInfo? ?: return true
        // Gson throws if response_format is malformed or is not a JSON object.
        return privateCutMake(info.prompt, info.user_content, JsonParser.parseString(info.response_format).asJsonObject)
    }

    suspend fun sendProgress(percent: Int, name: String) {
        if (isCancelled) return
        withContext(Dispatchers.Main) {
            mBinding.tvPercentage.text = "$percent%"
            mBinding.tvProgress.text = name
        }
    }

    fun startFakeProgressUpdate() {
        fakeProgressJob = scope.launch {
            // Shows 10, 12 ... 94 every 200 ms, 43 updates in about 8.6 s. The next step is capped
            // to 95 and ends the loop without being shown.
            var progress = 10
            // 图片扫描没有真实进度，缓慢增长并停在95%
            while (progress < 95 && !isCancelled) {
                sendProgress(progress, getString(R.string.scanning))
                progress = (progress + 2).coerceAtMost(95)
                delay(200)
            }
        }
    }

    fun stopFakeProgressUpdate() {
        fakeProgressJob?.cancel()
        fakeProgressJob = null
    }

    /**
     * 所有扫描任务结束：上报扫描结果并进入打码编辑页
     */
    fun onAllTasksCompleted(wasInterrupted: Boolean) {
        // Called from scan work off the main thread. A cancelled or finishing activity ignores the
        // call.
        runOnUiThread {
            if (isCancelled || isFinishing) return@runOnUiThread
            if (wasInterrupted) {
                Toaster.showShort(getString(R.string.local_scan_failed))
                finish()
                return@runOnUiThread
            }
            mBinding.tvPercentage.text = "100%"
            // Only person, plate and privacy end on an empty list. Other scenes still report and
            // open the editor with no items.
            if (mScanList.isEmpty() && (cachedSceneKey == "person" || cachedSceneKey == "plate" || cachedSceneKey == "privacy")) {
                BurialHelper.track("处理页#扫描取消", "未识别到打码对象")
                Toaster.showShort(getString(R.string.no_blur_object_detected))
                finish()
                return@runOnUiThread
            }
            // Reports each item's imageId in list order. The editor opens in the callback whatever
            // error the response carries, and for videos it gets the media's dimensions.
            mViewModel.markScanResult(mScanId, ScanRecordResultRequest(mScanList.map { it.imageId }))
                .observe(this) { response ->
                    LogUtils.i("ProcessingActivity: 扫描结果上报 ${response?.error}")
                    if (isCancelled || isFinishing) return@observe
                    if (mIsVideo) {
                        imageWidth = localMedia!!.width
                        imageHeight = localMedia!!.height
                    }
                    MaskEditActivity.start(
                        this, localMedia!!, ArrayList(mScanList), scene_key!!, mScanId,
                        ArrayList(scennlists), path, imageWidth, imageHeight
                    )
                    finish()
                }
        }
    }

    /**
     * 非 yuv420p 或带旋转的视频：先用 FFmpeg 转换格式，再解码扫描
     */
    suspend fun scanVideo(inPath: String, putUrl: String?, videoInfo: VideoMediaInfo): Boolean {
        // The name derives from the input path. An existing non-empty converted file is reused and
        // conversion is skipped.
        val convertedFile = File(cacheDir, FileUtil.generateConvertedFileName(inPath))
        if (!(convertedFile.exists() && convertedFile.length() > 0)) {
            var success = false
            val latch = CountDownLatch(1)
            AppUtil.convertVideoWithHDRSupport(
                inPath, convertedFile.path, videoInfo.bitrate.toString(), videoInfo.duration,
                videoInfo.pixelFormat,
                { isCancelled },
                { progress, _ -> scope.launch { sendScanVideoProgress(progress) } },
                { ok ->
                    success = ok == true
                    latch.countDown()
                })
            // await runs on Dispatchers.IO, so the caller suspends instead of blocking its thread
            // until the completion callback counts down.
            withContext(Dispatchers.IO) { latch.await() }
            // The partial file is deleted so it is not reused later, and true is returned as for a
            // scan with no result.
            if (!success) {
                convertedFile.delete()
                BurialHelper.track("处理页#扫描取消", "格式转换失败")
                return true
            }
        }
        return actionVideoScan(convertedFile.path, putUrl)
    }

    /**
     * 用 FFmpeg 把视频解成 NV21 帧，逐帧交给 decodeFrameCallback
     */
    suspend fun decodeVideoFrames(
        inPath: String,
        bitRate: Int,
        pixelFormat: String,
        frameCount: Int,
        decodeFrameCallback: suspend (ByteArray, Int, Int, Int, Int) -> Unit,
        decoderPrepared: (Int, Int, Int) -> Unit,
        setExtractResult: (Int, Int) -> Unit,
        notDo: () -> Unit,
        reset: suspend () -> Boolean,
    ) = withContext(Dispatchers.IO) {
        LogUtils.i("ProcessingActivity: 解码 $inPath bitRate=$bitRate pixelFormat=$pixelFormat")
        val info = AppUtil.analyzeVideoInfo(inPath)
        val width = info.width
        val height = info.height
        val rawFile = File(cacheDir, FileUtil.generateTempFileName() + ".nv21")
        // Runs synchronously and writes the first video stream as raw NV21 frames.
        val session = FFmpegKit.execute("-y -i \"$inPath\" -map 0:v:0 -f rawvideo -pix_fmt nv21 \"${rawFile.path}\"")
        // Zero or negative dimensions count as failure too. decoderPrepared is then never called,
        // and isFirstDecoder picks reset or notDo.
        if (!ReturnCode.isSuccess(session.returnCode) || width <= 0 || height <= 0) {
            rawFile.delete()
            // 首次解码失败时先转换格式再重来，否则按中断处理
            if (isFirstDecoder) reset() else notDo()
            return@withContext
        }
        // NV21 takes 12 bits per pixel, so a 1920x1080 frame takes 3,110,400 bytes.
        val frameSize = width * height * 3 / 2
        // Counts the whole frames in the file, e.g. 31,104,000 bytes at 1080p gives 10. A count of
        // zero falls back to frameCount.
        val total = (rawFile.length() / frameSize).toInt().takeIf { it > 0 } ?: frameCount
        decoderPrepared(width, height, total)
        try {
            DataInputStream(FileInputStream(rawFile).buffered()).use { input ->
                for (index in 0 until total) {
                    // Checked before each frame, so a cancel stops before the next frame.
                    // readFully throws EOFException if the file ends mid-frame.
                    if (isCancelled) break
                    val frame = ByteArray(frameSize)
                    input.readFully(frame)
                    decodeFrameCallback(frame, width, height, index, total)
                }
            }
        } finally {
            // The raw file is deleted on a normal end, a cancel or an exception.
            rawFile.delete()
        }
        // notDo 标记未完成（中断）
        if (isCancelled) notDo() else setExtractResult(width, height)
    }
}
