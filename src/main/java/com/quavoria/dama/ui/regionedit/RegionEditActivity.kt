/*
 * Shows a processed image or video (wmpath) with no-watermark counterpart (path), lets the user
 * drag and resize one selection box over the preview, and masks that region once more.
 * captureRegionBoxImages maps the box from screen to source pixels and stores it in autoFrameInfo.
 * Images then go to a Glide target; videos go through a per-frame NV21 pass built on FFmpegKit and
 * the BlurCode JNI calls. isEdit blocks the buttons from the start of masking until a finishing
 * path clears it. isTaskCancelled, set in onDestroy, is polled by the long video steps so they
 * stop early.
 */
package com.quavoria.dama.ui.regionedit

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.databinding.ActivityRegionEditBinding
import com.quavoria.dama.lib.BlurCode
import com.quavoria.dama.lib.BlurCodeManager
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.AutoFrameInfo
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.models.VideoMediaInfo
import com.quavoria.dama.ui.maskedit.MaskCompleteActivity
import com.quavoria.dama.ui.maskedit.MaskEditViewModel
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
import java.io.FileOutputStream
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 手动补打页面：在结果上框选区域，再打码一次
 */
class RegionEditActivity : BaseActivity<ActivityRegionEditBinding>(RegionEditBindingInflater) {

    companion object {
        /**
         * Upper bound for each call in safeJniCallSync; once it passes, the call's result is
         * dropped and null is returned.
         */
        private const val JNI_CALL_TIMEOUT_MS = 5000L

        fun start(
            context: Context,
            wmPath: String,
            path: String,
            localMedia: LocalMedia,
            recommendMaskRegions: ArrayList<Rect>?,
            sceneList: ArrayList<Int>,
            frames: Int,
            orderId: String,
            mDamaId: Int
        ) {
            // These extra keys must match the ones read back in initData, or the fields there stay
            // null or zero.
            val intent = Intent(context, RegionEditActivity::class.java).apply {
                putExtra("WmPath", wmPath)
                putExtra("path", path)
                putExtra("extra_local_media", localMedia)
                putExtra("sceneList", sceneList)
                putExtra("frames", frames)
                putExtra("orderId", orderId)
                putExtra("mDamaId", mDamaId)
            }
            context.startActivity(intent)
        }
    }

    private val mViewModel: MaskEditViewModel by viewModels()

    /**
     * Fetched from the manager on every access rather than held in a field.
     */
    val mBlurCode: BlurCode
        get() = BlurCodeManager.getInstance()

    val jniDispatcher: CoroutineDispatcher by lazy { GlobalJNIExecutor.executor.asCoroutineDispatcher() }

    var wmpath: String? = null
    /**
     * Masking writes each new result back here, so a later pass works on the already masked
     * source.
     */
    var path: String? = null  // 无水印路径
    var mediaPath: LocalMedia? = null
    var autoFrameInfo: AutoFrameInfo? = null
    var isEdit = false
    /**
     * Polled by the frame loop, the conversion and the watermark calls, so setting it in onDestroy
     * lets them stop early.
     */
    var isTaskCancelled = false
    val videoThumbnails = ArrayList<Bitmap>()
    private var isVideo = false
    private var sceneList: ArrayList<Int> = ArrayList()
    private var frameCount = 0
    private var orderId: String? = null
    private var mDamaId = 0
    /**
     * Null means no selection is shown; the first tap on tvAnnualExpand creates it, and
     * captureRegionBoxImages removes it again.
     */
    private var regionBox: View? = null
    /**
     * Previous touch position, in regionBoxContainer coordinates, used to turn each move event
     * into a delta.
     */
    private var lastX = 0f
    private var lastY = 0f

    override fun initData() {
        wmpath = intent.getStringExtra("WmPath")
        path = intent.getStringExtra("path")
        mediaPath = intent.getParcelableExtra("extra_local_media")
        sceneList = intent.getIntegerArrayListExtra("sceneList")?.let { ArrayList(it) } ?: ArrayList()
        frameCount = intent.getIntExtra("frames", 0)
        orderId = intent.getStringExtra("orderId")
        mDamaId = intent.getIntExtra("mDamaId", 0)
        isVideo = PictureMimeType.isHasVideo(mediaPath?.mimeType)
        LogUtils.i("RegionEditActivity: wmpath: $wmpath, path: $path, isVideo: $isVideo")
        BurialHelper.track("手动补打页#进入")
        mBinding.playerView.visibility = View.GONE
        // Thumbnail strip and video controls appear only for video input.
        mBinding.frameThumbnailsContainer.visibility = if (isVideo) View.VISIBLE else View.GONE
        mBinding.bottomVideoControlsContainer.visibility = if (isVideo) View.VISIBLE else View.GONE
        showResult()
    }

    override fun initListener() {
        mBinding.ivClose.clickNoRepeat { finish() }
        mBinding.tvAnnualExpand.clickNoRepeat {
            // Ignored while a masking pass is running, so a second pass cannot start over the
            // first.
            if (isEdit) return@clickNoRepeat
            if (regionBox == null) {
                addRegionBox()
            } else {
                // A second tap, with a box present, confirms the selection.
                RegionEditActivityAnnualExpandAction(this)()
            }
        }
        mBinding.tvSave.clickNoRepeat {
            if (isEdit) return@clickNoRepeat
            BurialHelper.track("手动补打页#保存")
            MaskCompleteActivity.start(this, mediaPath!!, wmpath!!, path!!, sceneList, frameCount, orderId!!, mDamaId)
            finish()
        }
        // 拖动框选区域
        mBinding.regionBoxContainer.onTouchListener = { event -> moveRegionBox(event) }
    }

    private fun showResult() {
        // Videos are previewed through extracted frame thumbnails; images load from wmpath
        // straight into ivPreview.
        if (isVideo) {
            extractVideoThumbnails(wmpath!!)
        } else {
            Glide.with(this).load(wmpath).into(mBinding.ivPreview)
        }
    }

    fun loadResultImage(bitmap: Bitmap) {
        // Masking callbacks may arrive off the main thread, so the view is set through
        // runOnUiThread.
        runOnUiThread { mBinding.ivPreview.setImageBitmap(bitmap) }
    }

    private fun addRegionBox() {
        // The box starts as a square a third of the container's width, centred; for example a
        // 900x1200 container gets a 300x300 box at margins 300 and 450.
        val size = mBinding.regionBoxContainer.width / 3
        val box = View(this)
        box.setBackgroundResource(R.drawable.bg_4db9f7_dashed_8)
        val lp = FrameLayout.LayoutParams(size, size)
        lp.leftMargin = (mBinding.regionBoxContainer.width - size) / 2
        lp.topMargin = (mBinding.regionBoxContainer.height - size) / 2
        mBinding.regionBoxContainer.addView(box, lp)
        regionBox = box
        mBinding.tvAnnualExpand.text = getString(R.string.confirm)
        mBinding.tvAnnualExpand.setBackgroundResource(R.drawable.bg_fed700_4)
    }

    /**
     * 框内拖动平移，靠近右下角拖动则缩放
     */
    private fun moveRegionBox(event: MotionEvent): Boolean {
        val box = regionBox ?: return false
        val lp = box.layoutParams as FrameLayout.LayoutParams
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = (event.x - lastX).toInt()
                val dy = (event.y - lastY).toInt()
                // A touch that starts in the bottom-right square whose side is a quarter of the
                // box width resizes; anywhere else moves. For a 300-wide box at leftMargin 100,
                // corner is 75, so x must exceed 325.
                val corner = box.width / 4
                if (lastX > lp.leftMargin + box.width - corner && lastY > lp.topMargin + box.height - corner) {
                    // The floor is the larger of the corner size and 40 px, so the box can't
                    // collapse to zero or a negative size.
                    lp.width = (lp.width + dx).coerceAtLeast(corner.coerceAtLeast(40))
                    lp.height = (lp.height + dy).coerceAtLeast(corner.coerceAtLeast(40))
                } else {
                    lp.leftMargin += dx
                    lp.topMargin += dy
                }
                // Reassigning the layout params requests a new layout, so the box follows the
                // finger.
                box.layoutParams = lp
                lastX = event.x
                lastY = event.y
            }
        }
        // Consumes every event, so the MOVE events following DOWN keep coming.
        return true
    }

    /**
     * 把框选区域换算到原图坐标，打码图片或视频，结束后调用 action
     */
    fun captureRegionBoxImages(action: () -> Unit) {
        val box = regionBox ?: return
        val drawable = mBinding.ivPreview.drawable ?: return
        // ivPreview 以 fitCenter 显示，先求出图像在框选容器中的显示区域
        val values = FloatArray(9)
        // The matrix holds scale at indices 0 and 4 and translation at 2 and 5, relative to
        // ivPreview; adding the view offsets moves that into container coordinates.
        mBinding.ivPreview.imageMatrix.getValues(values)
        val left = values[2] + mBinding.ivPreview.left - mBinding.regionBoxContainer.left
        val top = values[5] + mBinding.ivPreview.top - mBinding.regionBoxContainer.top
        val shown = RectF(left, top, left + drawable.intrinsicWidth * values[0], top + drawable.intrinsicHeight * values[4])
        val (sourceWidth, sourceHeight) = sourceSize()
        // Scale from displayed pixels to source pixels; a 3000 px wide source shown 1000 px wide
        // gives sx = 3, so a box edge 300 px right of shown.left maps to x = 900.
        val sx = sourceWidth / shown.width()
        val sy = sourceHeight / shown.height()
        // 取布局参数而非 left/top，刚拖动过的框还未重新布局
        val lp = box.layoutParams as FrameLayout.LayoutParams
        // Each edge is clamped to the source bounds, so a box dragged partly off the image keeps
        // only its inside part.
        val rect = Rect(
            ((lp.leftMargin - shown.left) * sx).toInt().coerceIn(0, sourceWidth),
            ((lp.topMargin - shown.top) * sy).toInt().coerceIn(0, sourceHeight),
            ((lp.leftMargin + lp.width - shown.left) * sx).toInt().coerceIn(0, sourceWidth),
            ((lp.topMargin + lp.height - shown.top) * sy).toInt().coerceIn(0, sourceHeight)
        )
        // The box is removed before masking starts, so the next tap on tvAnnualExpand creates a
        // new one.
        mBinding.regionBoxContainer.removeView(box)
        regionBox = null
        // A box lying fully outside the image collapses to an empty rect; nothing is masked and
        // the action runs at once.
        if (rect.isEmpty) {
            action()
            return
        }
        autoFrameInfo = AutoFrameInfo(rect, null, "mosaic")
        // Stays true until a Glide target or the video path clears it.
        isEdit = true
        showLoading()
        if (isVideo) {
            lifecycleScope.launch(Dispatchers.IO) { RegionEditActivityActionVideo(this@RegionEditActivity, action)() }
        } else {
            // The Glide target chain masks path first and then wmpath, and it clears loading and
            // isEdit before running the action.
            Glide.with(this).asBitmap().load(path).into(RegionEditActivityPathCaptureTarget(this, action))
        }
    }

    // 原图（或视频画面）的宽高
    private fun sourceSize(): Pair<Int, Int> {
        if (isVideo) {
            val info = AppUtil.analyzeVideoInfo(path!!)
            // At 90 or 270 degrees the displayed frame is the stored frame turned sideways, so
            // width and height swap to match the preview.
            val rotated = info.rotate == 90 || info.rotate == 270
            return if (rotated) Pair(info.height, info.width) else Pair(info.width, info.height)
        }
        // Decodes only the header, so the size is read without loading the pixels.
        val options = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        File(path!!).inputStream().use { android.graphics.BitmapFactory.decodeStream(it, null, options) }
        return Pair(options.outWidth, options.outHeight)
    }

    fun <T> safeJniCallSync(callName: String, block: () -> T?): T? {
        return try {
            // Runs the block on the shared JNI executor and blocks the calling thread until it
            // returns or the timeout passes.
            GlobalJNIExecutor.submit(block).get(JNI_CALL_TIMEOUT_MS, java.util.concurrent.TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            // Timeout, interruption and any exception thrown by the block all end up here and
            // yield null.
            LogUtils.e("RegionEditActivity: JNI调用异常 - $callName: ${e.message}")
            null
        }
    }

    private fun extractVideoThumbnails(videoPath: String) {
        lifecycleScope.launch {
            val frames = withContext(Dispatchers.IO) {
                try {
                    // 首尾及中间共 5 帧，用 FFmpeg 截取
                    val duration = AppUtil.analyzeVideoInfo(videoPath).duration
                    (0 until 5).mapNotNull {
                        val out = File(cacheDir, FileUtil.generateTempImageFileName())
                        // Five evenly spaced times over duration minus 0.1 s; a 10.1 s video gives
                        // 0, 2.5, 5, 7.5 and 10.0 s. Locale.US keeps the decimal point a dot for
                        // FFmpeg.
                        val time = String.format(java.util.Locale.US, "%.3f", (duration - 0.1).coerceAtLeast(0.0) * it / 4)
                        FFmpegKit.execute("-y -ss $time -i \"$videoPath\" -frames:v 1 \"${out.path}\"")
                        // If FFmpeg wrote nothing, mapNotNull drops this frame, so the list may
                        // hold fewer than five.
                        val bitmap = if (out.exists()) out.inputStream().use { input -> android.graphics.BitmapFactory.decodeStream(input) } else null
                        out.delete()
                        bitmap
                    }
                } catch (e: Exception) {
                    LogUtils.e("extractVideoThumbnails 失败: ${e.message}")
                    null
                }
            }
            // Null only when the whole extraction threw; an empty list still takes the normal
            // path.
            if (frames == null) {
                showVideoThumbnailsLoadFailure()
                return@launch
            }
            // Cleared first, so a repeat call after finishVideoEdit replaces the strip instead of
            // adding to it.
            videoThumbnails.clear()
            videoThumbnails.addAll(frames)
            updateVideoThumbnailsUi()
        }
    }

    fun displayThumbnails() {
        mBinding.llThumbnails.removeAllViews()
        for (bitmap in videoThumbnails) {
            val imageView = ImageView(this).apply {
                // Zero width with weight 1 gives every thumbnail an equal share of the row.
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                scaleType = ImageView.ScaleType.CENTER_CROP
                setImageBitmap(bitmap)
            }
            mBinding.llThumbnails.addView(imageView)
        }
    }

    /**
     * 视频需要先转换格式（旋转或非 yuv420p）时，转换后再打码
     */
    fun damaFfmpegAction(algoFile: File, videoInfo: VideoMediaInfo, action: () -> Unit) {
        val convertedFile = File(cacheDir, FileUtil.generateConvertedFileName(path!!))
        // A non-empty converted file left by an earlier run under the same generated name is
        // reused without converting again.
        var success = convertedFile.exists() && convertedFile.length() > 0
        if (!success) {
            // The conversion reports through a callback, so the latch holds this thread until the
            // callback sets success.
            val latch = CountDownLatch(1)
            AppUtil.convertVideoWithHDRSupport(
                path!!, convertedFile.path, videoInfo.bitrate.toString(), videoInfo.duration,
                videoInfo.pixelFormat, { isTaskCancelled }, { p, _ -> runDamaFfmpegProgress(p) },
                { ok ->
                    success = ok == true
                    latch.countDown()
                })
            latch.await()
        }
        if (!success) {
            // Any partial output is deleted so the reuse check above can't pick it up next time.
            convertedFile.delete()
            runDamaActionResult(false, 0, "格式转换失败", path!!, algoFile, videoInfo, action, false, null, null)
            return
        }
        val convertedInfo = AppUtil.analyzeVideoInfo(convertedFile.path)
        // Masks the converted file with the source bitrate, and passes the original media's
        // realPath as the origin.
        damaAction(convertedFile.path, algoFile, mediaPath?.realPath, videoInfo.bitrate.toInt(), convertedInfo, action)
    }

    /**
     * 逐帧对框选区域打码：FFmpeg 解出 NV21 帧，打码后再编码为 algoFile
     */
    fun damaAction(
        filePath: String,
        algoFile: File,
        originFile: String?,
        bitRate: Int,
        videoInfo: VideoMediaInfo,
        action: () -> Unit
    ) {
        val start = System.currentTimeMillis()
        val width = videoInfo.width
        val height = videoInfo.height
        // NV21 stores a full Y plane plus interleaved quarter-size VU, 1.5 bytes per pixel;
        // 1920x1080 gives 3,110,400 bytes per frame.
        val frameSize = width * height * 3 / 2
        val rawIn = File(cacheDir, FileUtil.generateTempFileName() + ".nv21")
        val rawOut = File(cacheDir, FileUtil.generateTempFileName() + ".nv21")
        var success = false
        try {
            val decoded = FFmpegKit.execute("-y -i \"$filePath\" -map 0:v:0 -f rawvideo -pix_fmt nv21 \"${rawIn.path}\"")
            if (ReturnCode.isSuccess(decoded.returnCode) && frameSize > 0) {
                // Integer division drops any trailing partial frame.
                val total = (rawIn.length() / frameSize).toInt()
                DataInputStream(FileInputStream(rawIn).buffered()).use { input ->
                    FileOutputStream(rawOut).buffered().use { output ->
                        for (index in 0 until total) {
                            if (isTaskCancelled) break
                            val frame = ByteArray(frameSize)
                            input.readFully(frame)
                            val bgr = mBlurCode.nv21ToBgrData(frame, width, height)
                            // isDimensity = true 时输出 NV21，与解出的帧格式一致
                            val masked = bgr?.let {
                                safeJniCallSync("autoMaskNv21Data") {
                                    // Mode 2 with the given frame index and total; the result is
                                    // taken only if it is exactly one NV21 frame long.
                                    mBlurCode.autoMaskNv21Data(it, width, height, 2, true, autoFrameInfo!!, index, total)
                                }
                            }
                            // Falling back to the unmasked frame keeps the output frame count and
                            // timing equal to the input.
                            output.write(if (masked != null && masked.size == frameSize) masked else frame)
                        }
                    }
                }
                // Uses a hardware encoder when one is chosen for this file, otherwise libx264.
                val encoder = AppUtil.selectBestHardwareEncoder(filePath)?.encoderName ?: "libx264"
                val fps = if (videoInfo.fps > 0) videoInfo.fps else 30.0
                val encoded = FFmpegKit.execute(
                    "-y -f rawvideo -pix_fmt nv21 -s ${width}x$height -r $fps -i \"${rawOut.path}\" " +
                        "-c:v $encoder -b:v $bitRate -pix_fmt yuv420p \"${algoFile.path}\""
                )
                // A cancelled loop stops early and leaves a short raw file, so cancellation counts
                // as failure even if encoding succeeded.
                success = !isTaskCancelled && ReturnCode.isSuccess(encoded.returnCode)
            }
        } catch (e: Exception) {
            LogUtils.e("RegionEditActivity: 视频打码失败 ${e.message}")
        } finally {
            // The raw frame files are large and removed however the pass ends.
            rawIn.delete()
            rawOut.delete()
        }
        // Called on every outcome, with success false after any exception, so the caller always
        // learns the result.
        runDamaActionResult(
            success, System.currentTimeMillis() - start, null, originFile ?: filePath, algoFile, videoInfo, action,
            false, width, height
        )
    }

    /**
     * 按订单状态决定是否加水印：已付费直接用打码结果，未付费加水印后作为 wmpath
     */
    fun processVideoWithWatermark(
        outputPath: String,
        duration: Double,
        width: Int,
        height: Int,
        bitrate: Long,
        action: () -> Unit
    ) {
        // LiveData observers must be added on the main thread, hence the switch.
        runOnUiThread {
            // Set before the order check, so path holds the masked output whether or not a
            // watermark is added.
            path = outputPath
            mViewModel.getDaMaOrderState(mDamaId).observe(this) { orderState ->
                if (orderState != null && orderState.state == "PAID" && !orderState.need_free_pay) {
                    finishVideoEdit(outputPath, action)
                    return@observe
                }
                // Watermark language comes from the app setting, then the system setting, then
                // "en"; the image is cached per language in cacheDir.
                val language = DataStoreManager.getData("app_language", "")
                    .ifEmpty { DataStoreManager.getData("system_language", "en") }
                val waterFile = File(cacheDir, "${language}_quavoria_water.png")
                if (waterFile.exists()) {
                    addWater(outputPath, waterFile.path, duration, width, height, bitrate, action)
                } else {
                    mViewModel.getWaterParams(this).observe(this) { bitmap ->
                        if (bitmap == null) {
                            // With no watermark image available, the unwatermarked output becomes
                            // wmpath.
                            finishVideoEdit(outputPath, action)
                        } else {
                            FileOutputStream(waterFile).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                            addWater(outputPath, waterFile.path, duration, width, height, bitrate, action)
                        }
                    }
                }
            }
        }
    }

    private fun addWater(
        outputPath: String, waterPath: String, duration: Double, width: Int, height: Int, bitrate: Long,
        action: () -> Unit
    ) {
        val waterOutput = File(cacheDir, FileUtil.generateVideoFileName("water"))
        AppUtil.videoAddWater(
            outputPath, waterOutput.path, waterPath, duration, width, height, 270, 126, bitrate.toInt(),
            { isTaskCancelled }, null,
            { ok -> runOnUiThread { finishVideoEdit(if (ok) waterOutput.path else outputPath, action) } }
        )
    }

    private fun finishVideoEdit(wmOutput: String, action: () -> Unit) {
        // Resets the editing state and refreshes the preview from the new wmpath before running
        // the caller's action.
        wmpath = wmOutput
        hideLoading()
        isEdit = false
        showResult()
        action()
    }

    override fun onDestroy() {
        // Set before teardown so running conversions and frame loops see it and stop.
        isTaskCancelled = true
        super.onDestroy()
    }
}
