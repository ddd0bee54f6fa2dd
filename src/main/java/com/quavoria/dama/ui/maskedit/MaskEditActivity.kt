/*
 * Runs the masking editor screen. It reads the media, scan targets and scene key from the Intent,
 * shows a still preview or an ExoPlayer video, and lets the user pick all targets or some of them
 * and a style from tool fragments shown in fragmentContainer. agreeStyle commits the choice into
 * scanStyleMap; for cartoon styles it first polls a server-side generation task. Saving turns
 * scanStyleMap into an Identity list that flows through createOrder, generateDamaRecord,
 * getAlgorithmDetail and the style image downloads, in that order, each started from the previous
 * observer. The results are grouped by imageId range and applied to a bitmap through BlurCode
 * calls, or prepared for per-frame use in processVideoStreaming, which decodes, masks and
 * re-encodes with MediaCodec and MediaMuxer. The shared isTaskCancelled flag is read by every
 * observer and loop, so cancelling the progress dialog stops the chain.
 */
package com.quavoria.dama.ui.maskedit

import android.os.Build
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.hjq.toast.Toaster
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.config.Config
import com.quavoria.dama.databinding.ActivityMaskEditBinding
import com.quavoria.dama.lib.BlurCode
import com.quavoria.dama.lib.BlurCodeManager
import com.quavoria.dama.models.CartoonBean
import com.quavoria.dama.models.GroupBean
import com.quavoria.dama.models.GroupResponse
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.models.ScanList
import com.quavoria.dama.models.ScanListStyle
import com.quavoria.dama.ui.dialog.BlurringProgressDialog
import com.quavoria.dama.ui.dialog.CartoonBlurringProgressDialog
import com.quavoria.dama.ui.maskedit.adapter.ScanListAdapter
import com.quavoria.dama.ui.maskedit.fragment.ToolbarFragment
import com.quavoria.dama.utils.BurialHelper
import com.quavoria.dama.utils.FileUtil
import com.quavoria.dama.utils.GlobalJNIExecutor
import com.quavoria.dama.utils.PictureMimeType
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Locale
import java.util.concurrent.ExecutorService
import android.content.Intent
import androidx.media3.common.MediaItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.lxj.xpopup.XPopup
import com.quavoria.dama.ui.dialog.ConfirmDialog
import com.quavoria.dama.ui.feedback.FeedbackActivity
import com.quavoria.dama.utils.clickNoRepeat
import java.util.HashMap
import kotlinx.coroutines.launch
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import androidx.lifecycle.asFlow
import com.quavoria.dama.models.GroupsResponse
import com.quavoria.dama.ui.maskedit.fragment.BlurFragment
import com.quavoria.dama.ui.maskedit.fragment.CartoonFragment
import com.quavoria.dama.ui.maskedit.fragment.CustomizeMaskFragment
import com.quavoria.dama.ui.maskedit.fragment.MosaicFragment
import com.quavoria.dama.ui.maskedit.fragment.StickerFragment
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.first
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import java.util.ArrayList
import androidx.core.view.isVisible
import com.quavoria.dama.models.CartoonFaceInfoBean
import com.quavoria.dama.ui.dialog.ExitDialog
import com.quavoria.dama.ui.dialog.FaceMaskSizeDialog
import com.quavoria.dama.ui.dialog.ReverseSelectionDialog
import com.quavoria.dama.models.AlgorithmDetailRespone
import com.quavoria.dama.models.CreateOrderResponse
import com.quavoria.dama.models.DamaRecordRequest
import com.quavoria.dama.models.DamaRecordResponse
import com.quavoria.dama.models.Identity
import kotlinx.coroutines.CoroutineScope
import android.content.Context
import com.quavoria.dama.models.AlgorithmDetail
import com.quavoria.dama.models.AlgorithmDetailUpload
import com.quavoria.dama.models.AlgorithmParams
import com.quavoria.dama.models.CombinedResult
import com.quavoria.dama.models.StyleBitmapParam
import android.graphics.Bitmap
import com.quavoria.dama.models.PlateDataVideoItem
import com.quavoria.dama.models.PrivacyDataResult
import com.quavoria.dama.utils.HDRUtils
import java.io.File
import com.quavoria.dama.models.VideoMediaInfo
import com.quavoria.dama.utils.AppUtil
import java.util.concurrent.CountDownLatch
import android.graphics.ImageFormat
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import com.blankj.utilcode.util.RomUtils
import com.king.libyuv.LibYuv
import com.quavoria.dama.utils.ChipDetectionUtils
import com.quavoria.dama.utils.getIntegerOrDefault
import com.quavoria.dama.utils.getLongOrDefault
import com.quavoria.dama.utils.getStringOrDefault
import com.quavoria.dama.utils.toSeconds
import java.util.concurrent.TimeUnit
import android.text.TextUtils
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.MarkDamaResultRequest
import com.quavoria.dama.utils.LibYuvUtil
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeoutException
import com.quavoria.dama.models.ChatScanInfoItem
import com.quavoria.dama.models.PlateDataItem
import com.quavoria.dama.models.PrivacyDataItem
import com.quavoria.dama.utils.BitmapUtil
import com.quavoria.dama.ui.maskedit.fragment.FaceFragment
import java.util.concurrent.CancellationException

/**
 * Keeps the editing session in activity fields, not in the ViewModel: the target list, the
 * selection mode (isAll plus selectedScanItem), the committed choices in scanStyleMap, generated
 * cartoon faces in cartoonScanItem, and one visibility flag per tool panel. mViewModel only
 * returns LiveData for the network and download steps, and each observer here starts the next
 * step.
 */
class MaskEditActivity : BaseActivity<ActivityMaskEditBinding>(ActivityMaskEditBinding::inflate) {

    companion object {
        /**
         * Key for the LocalMedia parcelable. start() writes the same literal and initData reads it
         * through this constant, so the two values must stay equal.
         */
        const val EXTRA_LOCAL_MEDIA = "extra_local_media"

        /**
         * Packs every launch argument into the Intent under fixed keys that initData reads back.
         * The ScanList extra is required later (initData dereferences it with !!), while path is
         * optional.
         */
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
            // The cast needs the caller's list to really be an ArrayList at runtime; any other
            // List implementation throws ClassCastException here, before the activity starts.
            intent.putExtra("ScanList", list as ArrayList<ScanList>)
            intent.putExtra("scene_key", sceneKey)
            intent.putExtra("Scanid", scanId)
            intent.putExtra("sceneList", sceneList)
            // When path is null, no "path" extra is written, so getStringExtra returns null and
            // the preview and player fall back to the paths stored in localMedia.
            if (path != null) {
                intent.putExtra("path", path)
            }
            // width and height become imageWidth and imageHeight, which are passed only to
            // putImages when cartoon faces are uploaded.
            intent.putExtra("width", width)
            intent.putExtra("height", height)
            context.startActivity(intent)
        }
    }

    /**
     * Raw scene key from the Intent. initData finishes the activity when it is null or empty, and
     * every later branch compares the lowercased copy in cachedSceneKey instead.
     */
    private var scene_key: String? = null // 场景key
    /**
     * Set from the generateDamaRecord response in publishMaskTask. markDamaResult,
     * getDaMaOrderState and MaskCompleteActivity all read it, so it is only meaningful after that
     * call succeeds.
     */
    internal var mDamaId: Int = 0
    /**
     * Scan task id from the Intent; 0 when missing. A zero value stops both the save button and
     * agreeStyle from opening the video/image masking dialog. It is also sent with the order,
     * record and cartoon requests.
     */
    private var mScanId: Int = 0
    /**
     * The same list instance is given to ScanListAdapter, and the default-list observer in
     * initData clears and refills it in place before calling setData, so adapter and activity see
     * the same targets.
     */
    private var mScanList: MutableList<ScanList> = mutableListOf<ScanList>()
    internal var localMedia: LocalMedia? = null
    internal var path: String? = null
    /**
     * Targets picked while isAll is false. The list click stores the clicked item under the
     * callback's first argument, and the reverse-selection dialog stores items under their
     * imageId. updateStyle reads only the values, and it is cleared whenever the selection
     * changes.
     */
    private val selectedScanItem: HashMap<Int, ScanList> = HashMap()
    /**
     * Committed style per imageId: the chosen GroupBean plus the category string.
     * generateIdentityList, combineData and the banner list in showBlurringProgressDialog read it.
     * agreeStyle rewrites it, and the "all" button clears it when leaving single mode.
     */
    val scanStyleMap: MutableMap<Int, Pair<GroupBean, String>> = mutableMapOf()  // 扫描项与样式的映射
    /**
     * Cartoon results keyed as "imageId&styleId", for example "3&12" for image 3 in style 12. A
     * present key means that face was already generated in that style, so agreeStyle skips it.
     * getUrlByBitmap swaps in the bean's algo_url.
     */
    internal val cartoonScanItem: HashMap<String, CartoonBean> = HashMap()
    private var adapter: ScanListAdapter? = null
    internal var blurringProgressDialog: BlurringProgressDialog? = null
    internal var carttonblurringProgressDialog: CartoonBlurringProgressDialog? = null
    /**
     * At most one of these six flags is true at a time, because every show method runs
     * hideAllFragments before setting its own flag. onBackPressed and notifyAllFragmentsShown
     * branch on them.
     */
    private var isMosaicFragmentVisible = false
    private var isFaceFragmentVisible = false
    private var isBlurFragmentVisible = false
    private var isCartoonFragmentVisible = false
    private var isCustomizeMaskFragmentVisible = false
    private var isStickerFragmentVisible = false
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0
    /**
     * Polling loop started by startCartoonJob. A new call cancels the old loop first, and
     * onDestroy cancels it because it runs in a scope not bound to the lifecycle.
     */
    private var mCartoonJob: Job? = null
    internal var finalPath: String? = null
    internal var finalWmPath: String? = null

    /**
     * progressUpdateJob drives the seek bar. fakeProgressJob is shared by the image fake progress
     * and the cartoon segment progress, so stopFakeProgressUpdate and onPause cancel whichever of
     * the two is running.
     */
    private var progressUpdateJob: Job? = null
    private var fakeProgressJob: Job? = null
    /**
     * Steps taken inside the current cartoon progress segment. It is reset to 0 whenever a new
     * completed step arrives, so each segment restarts from its own base.
     */
    internal var segmentFakeProgress = 0
    /**
     * Turns the uppercase scene key into the damaObject label sent to the server. Lookup uses the
     * raw key, so a key outside these five leaves cachedDamaObject null, and
     * preloadFragmentDataAndShowToolbar then returns without building the toolbar.
     */
    private val mapping: Map<String, String> = mapOf(
        "PERSON" to "人脸",
        "PLATE" to "车牌",
        "CHAT" to "微信隐私",
        "PRIVACY" to "隐私部位",
        "SENSITIVE" to "重要信息",
    )
    /**
     * Lowercased with Locale.ROOT, so the checks against "person", "plate", "chat" and "privacy"
     * do not change with the device locale.
     */
    internal var cachedSceneKey: String? = null
    private var cachedDamaObject: String? = null
    /**
     * File size read once in initData; the zero check keeps a second initData call from reading it
     * again.
     */
    private var totalSize: Long = 0L
    /**
     * Replaced by a fresh ToolbarFragment on each showToolbarFragment call. The list click uses it
     * to show or hide the face tab.
     */
    private var toolbarFragment: ToolbarFragment? = null

    // 实时时间监听相关
    private var currentTimeColorSpan: ForegroundColorSpan? = null
    /**
     * Span objects created on first use and reused for every progress tick. onDestroy nulls them,
     * together with the cached time strings.
     */
    private var totalTimeColorSpan: ForegroundColorSpan? = null
    private var playerListener: Player.Listener? = null
    /**
     * Last texts written to tvTime. updateProgress rebuilds the spannable only when one of them
     * changes, which happens about once per second even though it polls every 200 ms.
     */
    private var lastCurrentTimeStr: String = ""
    private var lastTotalTimeStr: String = ""

    // 打码任务相关
    internal var damaPutUrl: String? = null
    /**
     * Set when createOrder succeeds. jumpToComplete dereferences it with !!, so reaching the
     * completion page requires a successful order first.
     */
    internal var orderId: String? = null

    // 创建ViewModel
    internal val mViewModel: MaskEditViewModel by viewModels()

    // LiveData引用
    private var putLiveData: androidx.lifecycle.LiveData<*>? = null

    /**
     * Reads the BlurCodeManager instance on every access instead of caching it in a field.
     */
    private val mBlurCode: BlurCode
        get() = BlurCodeManager.getInstance()

    val scope: LifecycleCoroutineScope
        get() = lifecycleScope

    // 视频播放相关
    private var exoPlayer: ExoPlayer? = null
    /**
     * Passed to MaskCompleteActivity and to faceFacesVideoMask. processVideoStreaming counts
     * frames in a local variable of the same name, so that loop does not advance this field.
     */
    internal var frameCount = 0
    /**
     * Frame size choice for faces; publishMaskTask turns it into isBig = (selectedOption == 0),
     * and the size dialog writes it.
     */
    private var selectedOption = 0 // 0:大 1:中


    /**
     * True while the chosen style applies to every target. Clicking a single target, or confirming
     * the reverse-selection dialog, sets it to false; the "all" button sets it back.
     */
    internal var isAll = true
    /**
     * Decided once in initData from duration and mime type. It selects the player or image
     * preview, the save behaviour, and the branch taken in processFilteredResults.
     */
    private var isVideo: Boolean = false
    /**
     * True while the user drags the seek bar. It blocks updateProgress from moving the thumb and
     * lets onProgressChanged seek the player.
     */
    private var isSeeking = false
    /**
     * Reset in initVideoPlayer. It makes the READY handler seek to 0 only once; without it, the
     * seek itself would lead to another READY and another seek.
     */
    private var hasSeekedToStart = false

    // 当前选中的样式组
    var currentGroupBean: GroupBean? = null

    // 上一次使用的样式组
    private var lastGroupBean: GroupBean? = null

    // 更新样式前的状态
    private var beforeUpdateStyleState: BeforeUpdateStyleState? = null
    /**
     * -1 so that the first progress report, with complete_num 0, already counts as a new step.
     */
    private var lastCompletedNum = -1

    // 从Intent接收的场景列表
    var sceneList: MutableList<Int> = mutableListOf()

    /**
     * Tool data per type name ("Blur", "Mosaic", "Sticker", "Cartoon", "Customize"). Each show
     * method hands its entry to setData every time the panel opens.
     */
    internal val preloadedFragmentData: MutableMap<String, GroupResponse?> = mutableMapOf()

    // YUV / BGR 帧数据的复用池
    private val yuvDataPool by lazy { ByteArrayPool(3110400, 3) }
    /**
     * Lazily built pools, each holding up to 3 arrays. recycle keeps only arrays whose length
     * equals the pool's maxSize, so frames of other sizes are dropped instead of pooled.
     */
    private val bgrDataPool by lazy { ByteArrayPool(6220800, 3) }

    /**
     * Process-wide executor shared with other screens; onDestroy does not shut it down. Every
     * FutureTask in processFrame and safeJniCallSync runs on it.
     */
    private val jniExecutor: ExecutorService = GlobalJNIExecutor.executor
    internal val jniDispatcher: CoroutineDispatcher by lazy { jniExecutor.asCoroutineDispatcher() }
    /**
     * Default timeout for both JNI wrappers. processFrame uses its own literal 5-second waits.
     */
    private val JNI_CALL_TIMEOUT_MS = 5000L

    /**
     * 安全的JNI调用包装函数，添加超时控制
     * 在Dispatchers.IO中执行
     * @param callName 调用名称，用于日志和错误上报
     * @param timeoutMs 超时时间（毫秒）
     * @param block JNI调用代码块
     * @return JNI调用结果，如果超时或异常则返回null
     */
    private suspend fun <T> safeJniCall(
        callName: String,
        timeoutMs: Long = JNI_CALL_TIMEOUT_MS,
        block: () -> T?
    ): T? = withContext(Dispatchers.IO) {
        try {
            withTimeoutOrNull(timeoutMs) {
                block()
            } ?: run {
                LogUtils.e("MaskEditActivity: JNI调用超时 - $callName")
                BurialHelper.track("打码页#JNI超时", callName)
                null
            }
        } catch (e: Exception) {
            LogUtils.e("MaskEditActivity: JNI调用异常 - $callName: ${e.message}")
            null
        }
    }

    /**
     * 在专用线程池中执行JNI调用（同步版本，带超时）
     * @param callName 调用名称，用于日志
     * @param timeoutMs 超时时间（毫秒）
     * @param block JNI调用代码块
     * @return JNI调用结果，如果超时或异常则返回null
     */
    private fun <T> safeJniCallSync(
        callName: String,
        timeoutMs: Long = JNI_CALL_TIMEOUT_MS,
        block: () -> T?
    ): T? {
        return try {
            val task = java.util.concurrent.FutureTask<T?> { block() }
            jniExecutor.execute(task)
            task.get(timeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS)
        } catch (e: java.util.concurrent.TimeoutException) {
            LogUtils.e("MaskEditActivity: JNI调用超时 - $callName")
            BurialHelper.track("打码页#JNI超时", callName)
            null
        } catch (e: Exception) {
            LogUtils.e("MaskEditActivity: JNI调用异常 - $callName: ${e.message}")
            null
        }
    }

    /**
     * Returns the adapter's temporary styles keyed by imageId, or null once onDestroy has cleared
     * adapter.
     */
    fun getImageStyles(): Map<Int, ScanListStyle>? {
        return adapter?.tempStyles
    }

    fun getIsAll(): Boolean {
        return isAll
    }

    // 样式按钮不可见时视为全部扫描
    fun getAllScan(): Boolean {
        // Derived only from the visibility of ivStyle, which updateStyle shows in all-mode with a
        // real style and hides otherwise.
        return mBinding.ivStyle.visibility != View.VISIBLE
    }

    // 封装的方法，用于更新scanStyleMap并同步到adapter
    fun removeStyleFromScanStyleMap(styleId: Int) {
        // 找到使用了该样式的所有图片
        val imagesToRemove = getImageStyles()?.filter { (_, pair) ->
            pair.id == styleId
        }

        // 移除scanStyleMap中的记录
        val updatedMap = mutableMapOf<Int, ScanListStyle?>()
        imagesToRemove?.forEach { (imageId, _) ->
            updatedMap[imageId] = null
            LogUtils.i("移除样式映射: imageId=$imageId, styleId=$styleId")
        }

        // updatedMap holds only the matching ids, each with a null value. An empty filter result
        // passes an empty map.
        adapter?.setTempStyles(updatedMap)
        // 清空当前组信息
        if (currentGroupBean?.id == styleId) {
            currentGroupBean = null
            if (isAll) {
                mBinding.ivStyle.visibility = View.GONE
            }
        }
        LogUtils.i("移除样式后的scanStyleMap: ${GsonUtils.toJson(adapter?.tempStyles)}")
    }

    /**
     * Order matters: extras are read and checked first, then the preview mode is chosen, then the
     * list, toolbar preload and scene styling. An early finish() return skips all UI setup.
     */
    override fun initData() {
        LogUtils.i("MaskEditActivity: ========== 开始初始化 ==========")
        localMedia = intent.getParcelableExtra(EXTRA_LOCAL_MEDIA)
        path = intent.getStringExtra("path")
        scene_key = intent.getStringExtra("scene_key")
        // Both derived values are computed once here; every later scene check uses these cached
        // copies, not scene_key.
        cachedSceneKey = scene_key?.lowercase(Locale.ROOT)
        cachedDamaObject = scene_key?.let { mapping[it] }
        mScanId = intent.getIntExtra("Scanid", 0)
        imageWidth = intent.getIntExtra("width", 0)
        imageHeight = intent.getIntExtra("height", 0)
        // The typed getter is used from TIRAMISU on and the deprecated one below it. The !! makes
        // a missing "ScanList" extra crash here instead of later.
        mScanList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableArrayListExtra("ScanList", ScanList::class.java)!!
        } else {
            intent.getParcelableArrayListExtra<ScanList>("ScanList")!!
        }
        // Optional extra; a missing list leaves sceneList empty, and it is later handed on to
        // MaskCompleteActivity.
        intent.getIntegerArrayListExtra("sceneList")?.let {
            sceneList.addAll(it)
        }
        LogUtils.i(
            "MaskEditActivity: 获取参数 - scene_key: $scene_key, mScanId: $mScanId" +
                    ", scanListSize: ${mScanList.size}, sceneListSize: ${sceneList.size}"
        )
        LogUtils.i("MaskEditActivity: localMedia信息: ${GsonUtils.toJson(localMedia)}")
        // Without media there is nothing to preview or mask, so the screen closes after a toast.
        if (localMedia == null) {
            LogUtils.e("MaskEditActivity: localMedia 为空，初始化失败")
            Toaster.showShort(getString(R.string.resource_fetch_failed))
            finish()
            return
        }
        if (scene_key.isNullOrEmpty()) {
            LogUtils.e("MaskEditActivity: scene_key 为空，初始化失败")
            Toaster.showShort(getString(R.string.resource_fetch_failed))
            finish()
            return
        }
        // Cleared so a value left over from an earlier session is not reused; getUrlByBitmap sets
        // it again after the style images download.
        Config.lastAlgorithmDetail = null
        if (totalSize == 0L) {
            totalSize = FileUtil.getFileSize(localMedia!!)
        }
        localMedia?.let { media ->
            isVideo = media.duration > 0 && PictureMimeType.isHasVideo(media.mimeType)
            if (isVideo) {
                mBinding.ivPreview.visibility = View.GONE
                mBinding.videoContainer.visibility = View.VISIBLE
                mBinding.tvSave.text = getString(R.string.execution)
                initVideoPlayer()
            } else {
                mBinding.tvSave.text = getString(R.string.submit)
                mBinding.ivPreview.visibility = View.VISIBLE
                mBinding.videoContainer.visibility = View.GONE
                loadPreviewImage()
            }
        }
        // initRecyclerView dereferences scene_key with !!, which the empty check above guarantees.
        initRecyclerView()
        mBinding.fragmentContainer.visibility = View.GONE
        preloadFragmentDataAndShowToolbar()
        isAll = true
        if (cachedSceneKey == "person") {
            mBinding.tvAll.setImageResource(R.mipmap.icon_face_all)
            mBinding.tvAll.setBackgroundResource(R.drawable.bg_4db9f7_20)
            mBinding.ivStyle.setBackgroundResource(R.drawable.bg_4db9f7_10)
        } else {
            mBinding.tvAll.setImageResource(R.mipmap.icon_plate_all)
            mBinding.tvAll.setBackgroundResource(R.drawable.bg_4db9f7_8_1)
            mBinding.ivStyle.setBackgroundResource(R.drawable.bg_4db9f7_4)
            // 非车牌、非隐私部位场景，从接口拉取默认扫描列表
            if (cachedSceneKey != "plate" && cachedSceneKey != "privacy") {
                val damaObject = if (cachedSceneKey == "chat") "微信隐私" else "重要信息"
                mViewModel.getDefaultScanList(damaObject).observe(this) { response ->
                    if (response != null && response.error == null) {
                        mScanList.clear()
                        for (bean in response.data) {
                            // The localized URL is tried before the en_ one; entries missing both
                            // URLs or an identity are left out, so the list can shrink.
                            val resultFaceUrl = bean.result_face_url ?: bean.en_result_face_url
                            if (resultFaceUrl != null && bean.identity != null) {
                                mScanList.add(
                                    ScanList(
                                        resultFaceUrl,
                                        bean.identity,
                                        bean.box,
                                        name = bean.name
                                    )
                                )
                            }
                        }
                        adapter?.setData(mScanList)
                    }
                }
            }
        }
        mBinding.tvFaceSize.visibility = if (cachedSceneKey == "person") View.VISIBLE else View.GONE
        // Computed from the Intent list at this point; the default-list observer above may refill
        // mScanList later without re-running this check. With one target or none, the invert
        // button stays hidden.
        mBinding.linInvert.visibility =
            if (mScanList.isNotEmpty() && mScanList.size > 1) View.VISIBLE else View.GONE
        mBinding.tvFaceSize.text = if (selectedOption == 0) {
            getString(R.string.face_masking_size_large)
        } else {
            getString(R.string.face_masking_size_middle)
        }
        // This final assignment decides the label actually shown, replacing the text set in the
        // media branch above.
        if (isVideo) {
            mBinding.tvSave.text = "开始打码"
        } else {
            mBinding.tvSave.text = getString(R.string.save)
        }
    }






    override fun initListener() {
        // clickNoRepeat is the project's click helper used for every button here.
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
        // Going back to all-mode drops the single-target styles first (adapter temp styles,
        // scanStyleMap and currentGroupBean), then tells the visible panel to redisplay with that
        // cleared state.
        mBinding.tvAll.clickNoRepeat {
            BurialHelper.track("处理页#切换打码目标","全选") 
            if (!isAll) {
                adapter?.clearALL()
                scanStyleMap.clear()
                currentGroupBean = null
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
        // Video saving needs a nonzero mScanId and opens the progress dialog that drives the order
        // and processing chain. Image saving instead runs saveMaskData in lifecycleScope.
        mBinding.tvSave.clickNoRepeat {
            BurialHelper.track("处理页#保存")
            LogUtils.i("MaskEditActivity: ========== 保存按钮点击 ==========")
            LogUtils.i("MaskEditActivity: 保存参数 - isVideo: $isVideo, mScanId: $mScanId")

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
                // Only drags by the user seek the player. Programmatic updates from updateProgress
                // have fromUser false and are ignored.
                override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
                    if (fromUser && isSeeking) {
                        updateVideoProgress(progress)
                    }
                }

                // Pausing on touch makes the drag a scrub; playback does not resume on release, so
                // the user restarts it with the play button.
                override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {
                    isSeeking = true
                    exoPlayer?.pause()
                }

                override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {
                    isSeeking = false
                }
            })
        }
    }


    /**
     * Builds a horizontal list of targets whose click handler switches to single-target mode and
     * restores that target's style into currentGroupBean.
     */
    private fun initRecyclerView() {
        LogUtils.i(GsonUtils.toJson(mScanList))
        mBinding.scanList.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL, false
        )

        // scene_key!! cannot fail because initData finishes earlier when it is empty.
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
            // Leaving all-mode discards the all-mode style (adapter temp styles, scanStyleMap and
            // the preview) so it does not carry over to the single target.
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
                currentGroupBean = null
                notifyAllFragmentsShown()
            } else {
                // 存在一个就可以了
                if (styleInfo != null) {
                    // 优先从 scanStyleMap 获取
                    currentGroupBean = styleInfo.first
                } else if (imageStyle != null) {
                    // 其次从图片样式中获取
                    currentGroupBean = (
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

    /**
     * Picks the first non-null of: the Intent path, localMedia.path, realPath, originalPath. An
     * empty or missing result leaves the view unchanged. agreeStyle calls it again to show the
     * unmasked image.
     */
    private fun loadPreviewImage() {
        // 优先使用Activity接收到的path参数，如果没有则使用localMedia中的路径
        val localMedia = this.localMedia
        if (localMedia != null) {
            val imagePath: String? = path ?: localMedia.path ?: localMedia.realPath ?: localMedia.originalPath
            
            val displayPath = imagePath as? String
            if (!displayPath.isNullOrEmpty()){
                Glide.with(this)
                    .load(displayPath)
                    .into(mBinding.ivPreview)
            }
        }
    }

    /**
     * Requires either path or localMedia.realPath; when both are null, the !! throws. The player
     * is created paused and only seeks to the start once it is READY.
     */
    private fun initVideoPlayer() {
        val localMedia = this.localMedia
        if (localMedia != null) {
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
                                val durationInSeconds = duration / 1000.0

                                LogUtils.i("VideoPlayer", "视频准备就绪，时长: ${durationInSeconds}秒 (${duration}ms)")
                                LogUtils.i("VideoPlayer", "视频路径: $displayPath")

                                // The first READY seeks to 0 so the first frame renders as a
                                // preview. The flag stops the READY that follows the seek from
                                // seeking again.
                                if (!hasSeekedToStart) {
                                    exoPlayer?.seekTo(0L)
                                    hasSeekedToStart = true
                                    LogUtils.d("VideoPlayer", "首次跳转到开头，渲染首帧预览")
                                }

                                // Called on every READY; startProgressUpdate cancels any earlier
                                // polling job, so repeated READY events never stack loops.
                                startProgressUpdate()
                                updatePlayPauseButton()
                            }
                            Player.STATE_ENDED -> {
                                LogUtils.i("VideoPlayer", "播放结束")
                                // After the end, the player rewinds and pauses instead of
                                // stopping, so it can be played again without a new prepare.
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

                    // Playback errors are ignored; the button and seek bar just stay in their last
                    // state.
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
                        // playWhenReady false keeps the video paused after prepare; playback
                        // starts only through togglePlayPause.
                        player.playWhenReady = false  // 不自动播放，保持暂停状态
                        LogUtils.d("VideoPlayer", "开始准备视频...")
                        player.prepare()
                        mBinding.playerView.player = player
                        LogUtils.d("VideoPlayer", "播放器已绑定到PlayerView")

                        // 添加监听器
                        playerListener?.let {
                            // The listener object is kept in playerListener so onPause can remove
                            // it and onResume can add the same instance again.
                            player.addListener(it)
                            LogUtils.d("VideoPlayer", "监听器已添加")
                        }
                    }

                exoPlayer = player
                LogUtils.i("VideoPlayer", "播放器初始化完成")
            }
        }
    }

    /**
     * Shows a confirm popup; confirm runs action and cancel only dismisses.
     */
    private fun showSwitchScanConfirmDialog(action: () -> Unit) {
        val dialog = ConfirmDialog(this).apply {
            message = getString(R.string.switch_scan_desc)
            cancelText = getString(R.string.switch_scan_cancel)
            confirmText = getString(R.string.switch_scan_ok)
            onCancel = {
                dismiss()
            }
            onConfirm = {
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
        // The button is refreshed right away and again by onIsPlayingChanged, so the icon follows
        // even when play() has to buffer first.
        exoPlayer?.let {
            if (it.isPlaying) {
                it.pause()
            } else {
                it.play()
            }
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
        // Seeks to 0, pauses and stops polling. The seek brings the player back to READY, and that
        // handler starts polling again.
        exoPlayer?.let { player ->
            LogUtils.w("VideoPlayer", "重置视频到开头")
            LogUtils.w("VideoPlayer", "当前播放状态: isPlaying=${player.isPlaying}, playWhenReady=${player.playWhenReady}")
            player.seekTo(0)
            player.pause()
            LogUtils.w("VideoPlayer", "重置后播放状态: isPlaying=${player.isPlaying}, playWhenReady=${player.playWhenReady}")
            updatePlayPauseButton()
            // 停止进度更新
            stopProgressUpdate()
        }
    }







    /**
     * Polls on lifecycleScope every 200 ms until cancelled. Ticks are skipped while dragging or
     * after the player is released.
     */
    private fun startProgressUpdate() {
        stopProgressUpdate()
        progressUpdateJob = scope.launch {
            while (isActive) {
                if (!isSeeking && exoPlayer != null) {
                    updateProgress()
                }
                delay(200)
            }
        }
    }

    private fun stopProgressUpdate() {
        progressUpdateJob?.cancel()
        progressUpdateJob = null
    }

    /**
     * Returns early while the player is absent, and skips live or unknown durations, for which
     * duration is not positive.
     */
    private fun updateProgress() {
        val duration = exoPlayer?.duration ?: return
        val position = exoPlayer?.currentPosition ?: return

        if (duration > 0 && !isSeeking) {
            // Per-mille position: 30000 ms into 120000 ms gives 30000 * 1000 / 120000 = 250.
            val progress = (position * 1000 / duration).toInt()
            mBinding.seekBar.progress = progress
            val currentTime = formatTime(position)
            val totalTime = formatTime(duration)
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
        // Reverse of updateProgress: progress 250 of 120000 ms seeks to 250 * 120000 / 1000 =
        // 30000 ms. coerceIn keeps the target inside 0..duration.
        val player = exoPlayer ?: return
        val duration = player.duration
        if (duration > 0) {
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
        // Whole seconds truncated, minutes not capped: 125000 ms becomes "02:05", and 3725000 ms
        // becomes "62:05".
        val totalSeconds = (timeMs / 1000).toInt()
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * 设置时间文本，当前时间使用蓝色
     */
    private fun setTimeTextWithColor(currentTime: String, totalTime: String) {
        // For "00:30 / 02:00" the blue span covers characters 0 to 5, and the gray span covers the
        // rest, " / 02:00", up to length 13.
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
        // Same layout as setTimeTextWithColor but reuses the two cached span objects. It runs from
        // the polling loop, and only when the text changed.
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
        // Without a damaObject label the method exits before showLoading, so neither the loading
        // view nor the toolbar appears.
        val damaObject = cachedDamaObject ?: return
        showLoading(getString(R.string.processing))

        // 在后台线程预加载数据
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // asFlow().first() suspends until the type-list LiveData emits its first value; a
                // null or error response takes the fallback path on the main thread.
                val typeListResponse = mViewModel.getDamaTypeList(damaObject).asFlow().first()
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
                // One async load per type runs concurrently in this IO coroutine. awaitAll returns
                // results in the same order as typeList, and a failure in any load reaches the
                // catch below.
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
            override fun onBlurClick(groupsResponse: GroupsResponse?) { groupsResponse?.let { onToolButtonClick("Blur", it) } }
            override fun onMosaicClick(groupsResponse: GroupsResponse?) { groupsResponse?.let { onToolButtonClick("Mosaic", it) } }
            override fun onStickerClick(groupsResponse: GroupsResponse?) { groupsResponse?.let { onToolButtonClick("Sticker", it) } }
            override fun onCartoonClick(groupsResponse: GroupsResponse?) { groupsResponse?.let { onToolButtonClick("Cartoon", it) } }
            // The face tab's callback uses the type name "WechatFace", which onToolButtonClick
            // maps to FaceFragment.
            override fun onFaceClick(groupsResponse: GroupsResponse?) { groupsResponse?.let { onToolButtonClick("WechatFace", it) } }
            override fun onCustomizeMaskClick(groupsResponse: GroupsResponse?) { groupsResponse?.let { onToolButtonClick("Customize", it) } }
            override fun onTypeListLoaded(typeList: GroupsResponse?) {}
        })
        // 设置 damaObject
        cachedDamaObject?.let {
            toolbarFragment?.setDamaObject(it)
        }
        // 在 commit 之前直接设置预加载数据
        groupsResponse?.let {
            toolbarFragment?.setPreloadedData(it)
        }
        supportFragmentManager.beginTransaction()
            .replace(mBinding.bottomTools.id, toolbarFragment!!, "ToolbarFragment")
            .commitAllowingStateLoss()
    }

    /**
     * 预加载所有 Fragment（添加后隐藏）
     */
    internal fun preloadFragments(typeList: GroupsResponse) {
        val fragmentManager = supportFragmentManager
        val damaObject = cachedDamaObject ?: return

        // 根据 typeList 预加载对应的 Fragment
        typeList.data.forEach { bean ->
            val type = bean.type
            when (type) {
                "Blur" -> {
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









    /**
     * Toggles a panel: closed panels open after every other panel is hidden, and an open panel
     * closes. Types other than these six do nothing.
     */
    private fun onToolButtonClick(type: String, groupsResponse: GroupsResponse) {
        when (type) {
            "Cartoon" -> {
                if (!isCartoonFragmentVisible) {
                    hideAllFragments()
                    showCartoonFragment(groupsResponse)
                } else {
                    hideCartoonFragment()
                }
            }
            "Mosaic" -> {
                if (!isMosaicFragmentVisible) {
                    hideAllFragments()
                    showMosaicFragment(groupsResponse)
                } else {
                    hideMosaicFragment()
                }
            }

            "Blur" -> {
                if (!isBlurFragmentVisible) {
                    hideAllFragments()
                    showBlurFragment(groupsResponse)
                } else {
                    hideBlurFragment()
                }
            }

            "Customize" -> {
                if (!isCustomizeMaskFragmentVisible) {
                    hideAllFragments()
                    showCustomizeMaskFragment(groupsResponse)

                } else {
                    hideCustomizeMaskFragment()
                }
            }

            "WechatFace" -> {
                if (!isFaceFragmentVisible) {
                    hideAllFragments()
                    showFaceFragment(groupsResponse)
                } else {
                    hideFaceFragment()
                }
            }

            "Sticker" -> {
                if (!isStickerFragmentVisible) {
                    hideAllFragments()
                    showStickerFragment(groupsResponse)
                } else {
                    hideStickerFragment()
                }
            }
        }
    }

    /**
     * 隐藏所有已显示的 Fragment
     */
    private fun hideAllFragments() {
        mBinding.bottomTools.visibility = View.VISIBLE
        mBinding.fragmentContainer.visibility = View.GONE

        if (isStickerFragmentVisible) hideStickerFragment()
        if (isBlurFragmentVisible) hideBlurFragment()
        if (isMosaicFragmentVisible) hideMosaicFragment()
        if (isCustomizeMaskFragmentVisible) hideCustomizeMaskFragment()
        if (isCartoonFragmentVisible) hideCartoonFragment()
        if (isFaceFragmentVisible) hideFaceFragment()
    }

    /**
     * 显示贴纸 Fragment 并加载数据
     */
    private fun showStickerFragment(groupsResponse: GroupsResponse) {
        if (isStickerFragmentVisible) return
        hideAllFragments()
        isStickerFragmentVisible = true

        mBinding.bottomTools.visibility = View.INVISIBLE
        mBinding.fragmentContainer.visibility = View.VISIBLE

        val fm = supportFragmentManager
        var f = fm.findFragmentByTag("StickerFragment") as? StickerFragment
        val wasCreated: Boolean
        if (f == null) {
            wasCreated = true
            // cachedDamaObject!! holds because the toolbar that reaches this method is only built
            // when that label exists.
            f = StickerFragment.newInstance(localMedia, cachedDamaObject!!, "Sticker", groupsResponse)
            fm.beginTransaction()
                .add(mBinding.fragmentContainer.id, f, "StickerFragment")
                .commitAllowingStateLoss()
        } else {
            wasCreated = false
            fm.beginTransaction()
                .show(f)
                .commitAllowingStateLoss()
        }
        f.setOnHeightUpdatedListener(object : StickerFragment.OnHeightUpdatedListener {
            override fun onHeightUpdated(height: Int) {
            }
        })
        val data = preloadedFragmentData["Sticker"]
        if (data != null) {
            f.setData(data)
        }

        // A newly added fragment has no view until the transaction runs. The two posts delay
        // onFragmentShown until after that, and a still-null view skips the call. An existing
        // fragment is notified at once.
        if (wasCreated) {
            mBinding.root.post {
                f.view?.post { f.onFragmentShown() }
            }
        } else {
            f.onFragmentShown()
        }
    }


    /**
     * 替换风格时根据操作重置遮罩
     */
    fun deleteStyle() {
        val state = beforeUpdateStyleState

        if (state != null) {
            LogUtils.i("5:" + GsonUtils.toJson(state))

            // In all-mode the snapshot holds a single entry under key -1 (see agreeStyle), from
            // which the current group is rebuilt.
            if (isAll) {
                // 处于“全部应用”模式：恢复到调用此次之前状态（包括群组）
                adapter?.clearTempStyles()
                adapter?.setHideAllStyles(false)
                adapter?.setTempStyles(state.adapterGroups as MutableMap<Int, ScanListStyle?>)

                // 恢复 currentGroupBean（如果之前保存过，则重建，否则置空）
                val s = state.adapterGroups?.get(-1)
                val groupBean = s?.let { GroupBean(it.id, it.display_url,it.is_selected,it.face_coding_size,it.isCartoon) }
                currentGroupBean = groupBean

                // 恢复左侧预览图视图
                if (state.ivStyleVisible && !state.ivStyleDisplayUrl.isNullOrEmpty()) {

                    // 10 dp corners for the person scene and 4 dp otherwise, the same split
                    // initData uses for the backgrounds.
                    val roundedCorners = if (cachedSceneKey=="person") {
                        RoundedCorners(SizeUtils.dp2px(10f))
                    } else {
                        RoundedCorners(SizeUtils.dp2px(4f))
                    }
                    Glide.with(this)
                        .load(state.ivStyleDisplayUrl)
                        .transform(roundedCorners)
                        .into(mBinding.ivStyle)
                    mBinding.ivStyle.visibility = View.VISIBLE
                } else {
                    mBinding.ivStyle.visibility = View.GONE
                }
            } else {
                // 单图模式：仅恢复指定图片的 style（覆盖默认新选风格）
                adapter?.clearTempStyles()
                adapter?.setHideAllStyles(false)
                adapter?.setTempStyles(state.adapterGroups as MutableMap<Int, ScanListStyle?>)

                // 尝试恢复左侧预览图
                if (state.ivStyleVisible && !state.ivStyleDisplayUrl.isNullOrEmpty()) {

                    val roundedCorners = if (cachedSceneKey=="person") {
                        RoundedCorners(SizeUtils.dp2px(10f))
                    } else {
                        RoundedCorners(SizeUtils.dp2px(4f))
                    }
                    Glide.with(this)
                        .load(state.ivStyleDisplayUrl)
                        .transform(roundedCorners)
                        .into(mBinding.ivStyle)
                    mBinding.ivStyle.visibility = View.VISIBLE
                } else {
                    mBinding.ivStyle.visibility = View.GONE
                }
            }
        } else {
            // 没有记录时恢复为“空/最小状态”
            currentGroupBean = null
            adapter?.clearTempStyles()
            LogUtils.i("6:"+ GsonUtils.toJson(adapter?.tempStyles))
            adapter?.setHideAllStyles(false)
            mBinding.ivStyle.visibility = View.GONE
        }
    }


    //替换风格
    fun updateStyle(item: GroupBean, category: String) {

        if (item.id == -11) {
            BurialHelper.track("处理页#选择打码类型")
            // In all-mode the -11 item hides all styles and the preview. In single mode it writes
            // a null temp style for each selected image.
            if (isAll) {
                adapter?.setHideAllStyles(true)
                mBinding.ivStyle.visibility = View.GONE
                adapter?.clearTempStyles()
            } else {
                adapter?.setHideAllStyles(false)
                val tempStyles = mutableMapOf<Int, ScanListStyle?>()

                selectedScanItem.entries.forEach {
                    tempStyles[it.value.imageId] = null
                }

                adapter?.setTempStyles(tempStyles)
                mBinding.ivStyle.visibility = View.GONE
            }

        } else {
            // lastGroupBean is what getUrlByBitmap later matches against downloaded results to
            // fill Config.lastAlgorithmDetail.
            lastGroupBean = item
            BurialHelper.track("处理页#选择打码类型",item.id.toString())
            LogUtils.i("isall:$isAll")

            // All-mode shows the style in ivStyle instead of on each list item, which is why
            // setHideAllStyles(true) is called.
            if (isAll) {
                adapter?.setHideAllStyles(true)
                val roundedCorners = if ( cachedSceneKey =="person") {
                    RoundedCorners(SizeUtils.dp2px(10f))
                } else {
                    RoundedCorners(SizeUtils.dp2px(4f))
                }
                Glide.with(this)
                    .load(item.display_url)
                    .transform(roundedCorners)
                    .into(mBinding.ivStyle)
                mBinding.ivStyle.visibility = View.VISIBLE
                adapter?.clearTempStyles()
            } else {
                adapter?.setHideAllStyles(false)

                if (cachedSceneKey == "chat") {

                     // In the chat scene, when a selected target has id -13 or -15 and the style
                     // has wechat_chat_aggregation set, the style goes to every -13/-15 target in
                     // mScanList, selected or not.
                     val scanlist=selectedScanItem.values.find { it.imageId==-13||it.imageId==-15 }
                    if (scanlist!=null&&item.wechat_chat_aggregation){
                        val tempStyles = mutableMapOf<Int, ScanListStyle?>()
                        val chatItems= mScanList.filter { it.imageId==-13||it.imageId==-15 }
                        chatItems.forEach {
                            val style = ScanListStyle(
                                it.imagePath,it.imageId,it.box,it.originPath,
                                item.id,
                                item.display_url,
                                item.is_selected,
                                item.face_coding_size,
                                item.isCartoon
                            )
                            tempStyles[it.imageId] = style
                        }
                        adapter?.setTempStyles(tempStyles)
                    }else{
                        val tempStyles = mutableMapOf<Int, ScanListStyle?>()

                        selectedScanItem.entries.forEach {
                            val style = ScanListStyle(
                                it.value.imagePath,it.value.imageId,it.value.box,it.value.originPath,
                                item.id,
                                item.display_url,
                                item.is_selected,
                                item.face_coding_size,
                                item.isCartoon
                            )
                            tempStyles[it.value.imageId] = style
                        }

                        adapter?.setTempStyles(tempStyles)
                    }

                } else {
                    val tempStyles = mutableMapOf<Int, ScanListStyle?>()

                    // Each selected target gets a ScanListStyle that combines its own geometry and
                    // paths with the chosen style fields.
                    selectedScanItem.entries.forEach {
                        val style = ScanListStyle(
                            it.value.imagePath,it.value.imageId,it.value.box,it.value.originPath,
                            item.id,
                            item.display_url,
                            item.is_selected,
                            item.face_coding_size,
                            item.isCartoon
                        )
                        tempStyles[it.value.imageId] = style
                    }

                    adapter?.setTempStyles(tempStyles)
                }

                mBinding.ivStyle.visibility = View.GONE
            }
        }
    }










    /**
     * Commits the pending choice in two phases. First it snapshots the state into
     * beforeUpdateStyleState for deleteStyle. Then it fills scanStyleMap, running the cartoon
     * generation dialog first when a chosen style is cartoon. For an image with a nonzero mScanId,
     * committing also opens the masking dialog; for a video it only enables save.
     */
    fun agreeStyle(category: String) {
        LogUtils.i("开始${GsonUtils.toJson(adapter?.tempStyles)}")
        if (isAll) {
            // A non-cartoon all-mode style is snapshotted now. A cartoon one keeps the previous
            // snapshot until generation finishes, so a cancel rolls back to the state before this
            // style.
            if (currentGroupBean?.isCartoon == false) {
                beforeUpdateStyleState = null

                val previewState = mBinding.ivStyle.isVisible
                val previewPath = if (mBinding.ivStyle.isVisible && currentGroupBean != null) {
                    currentGroupBean?.display_url
                } else {
                    null
                }
                // The !! calls are covered by the branch condition: isCartoon == false can only be
                // true when currentGroupBean is non-null.
                val styleState = mapOf(-1 to ScanListStyle("-1", -1, null, "", id = currentGroupBean!!.id, display_url = currentGroupBean!!.display_url, is_selected = currentGroupBean!!.is_selected, face_coding_size = currentGroupBean!!.face_coding_size))
                beforeUpdateStyleState = BeforeUpdateStyleState(styleState, previewState, ivStyleDisplayUrl = previewPath)
            } else if (currentGroupBean == null) {
                beforeUpdateStyleState = null
            }
        } else {
            // Single mode copies the temporary styles into the adapter's committed groups before
            // anything else reads groups.
            adapter?.setGroups(adapter?.tempStyles as MutableMap<Int, ScanListStyle?>, true)
            LogUtils.i("接受${GsonUtils.toJson(adapter?.groups)}")
            val cartoons = adapter?.groups?.filter { it.value.isCartoon } // 已经选择过卡通化的图片
            // A snapshot is taken only when no committed entry is a cartoon; otherwise it is set
            // after generation, in the dialog callback below.
            if (cartoons == null || cartoons.isEmpty()) {
                beforeUpdateStyleState = null
                beforeUpdateStyleState = BeforeUpdateStyleState(adapter?.groups, false)
            }
        }

        LogUtils.i(GsonUtils.toJson(beforeUpdateStyleState).toString())
        adapter?.setHideAllStyles(false)

        if (isAll) {
            LogUtils.i(GsonUtils.toJson(currentGroupBean).toString())

            // Id -11 means nothing is applied: the map is emptied, save is disabled and the
            // unmasked image is shown again.
            if (currentGroupBean?.id == -11) {
                scanStyleMap.clear()
                mBinding.tvSave.isEnabled = false
                if (!isVideo) {
                    loadPreviewImage()
                }

                return
            }

            if (currentGroupBean?.isCartoon == true) {
                val listFace = mutableListOf<CartoonFaceInfoBean>()

                // Only targets with a box and an originPath that are not yet cached for this style
                // (key "imageId&groupId") are sent for generation.
                mScanList.forEach { scan ->
                    if (!cartoonScanItem.containsKey("${scan.imageId}&${currentGroupBean!!.id}") &&
                        scan.box != null &&
                        scan.originPath != null
                    ) {
                        listFace.add(CartoonFaceInfoBean(scan.imageId, scan.imagePath, scan.originPath!!, scan.box!!))
                    }
                }
                if (listFace.isNotEmpty()) {
                    // The callback runs only after startCartoonJob gets a finished result. Until
                    // then, scanStyleMap stays unchanged and save remains in its prior state.
                    showCartoonBlurringProgressDialog(listFace) {
                        val previewState = mBinding.ivStyle.isVisible
                        val previewPath = if (mBinding.ivStyle.isVisible && currentGroupBean != null) {
                            currentGroupBean?.display_url
                        } else {
                            null
                        }
                        val styleState = mapOf(-1 to ScanListStyle("-1", -1, null, "", id = currentGroupBean!!.id, display_url = currentGroupBean!!.display_url, is_selected = currentGroupBean!!.is_selected, face_coding_size = currentGroupBean!!.face_coding_size, isCartoon = true))
                        beforeUpdateStyleState = BeforeUpdateStyleState(styleState, previewState, ivStyleDisplayUrl = previewPath)
                        mScanList.forEach {
                            scanStyleMap[it.imageId] = Pair(currentGroupBean!!, category)
                        }
                        if (isVideo) {
                            mBinding.tvSave.isEnabled = true
                        } else if (mScanId != 0) {
                            showBlurringProgressDialog()
                        }
                    }
                } else {
                    // Every face already has a cartoon for this style, so the commit happens at
                    // once without a dialog.
                    val previewState = mBinding.ivStyle.isVisible
                    val previewPath = if (mBinding.ivStyle.isVisible && currentGroupBean != null) {
                        currentGroupBean?.display_url
                    } else {
                        null
                    }
                    val styleState = mapOf(-1 to ScanListStyle("-1", -1, null, "", id = currentGroupBean!!.id, display_url = currentGroupBean!!.display_url, is_selected = currentGroupBean!!.is_selected, face_coding_size = currentGroupBean!!.face_coding_size, isCartoon = true))
                    beforeUpdateStyleState = BeforeUpdateStyleState(styleState, previewState, ivStyleDisplayUrl = previewPath)
                    mScanList.forEach {
                        scanStyleMap[it.imageId] = Pair(currentGroupBean!!, category)
                    }
                    if (isVideo) {
                        mBinding.tvSave.isEnabled = true
                    } else if (mScanId != 0) {
                        showBlurringProgressDialog()
                    }
                }
            } else if (currentGroupBean != null) {
                mScanList.forEach {
                    scanStyleMap[it.imageId] = Pair(currentGroupBean!!, category)
                }
                if (isVideo) {
                    mBinding.tvSave.isEnabled = true
                } else if (mScanId != 0) {
                    showBlurringProgressDialog()
                }
            }
        } else {
            // A null or empty groups map disables save and restores the plain preview (at the end
            // of this method).
            val size = adapter?.groups?.values?.size
            if (size != null && size > 0) {
                val cartoons = adapter?.groups?.filter { it.value.isCartoon } // 已经选择过卡通化的图片
                if (cartoons == null || cartoons.isEmpty()) {
                    scanStyleMap.clear()
                    adapter?.groups?.forEach {
                        scanStyleMap[it.value.imageId] = Pair(
                            GroupBean(
                                id = it.value.id,
                                display_url = it.value.display_url,
                                is_selected = it.value.is_selected,
                                face_coding_size = it.value.face_coding_size,
                                isCartoon = it.value.isCartoon
                            ),
                            category
                        )
                    }
                    if (isVideo) {
                        mBinding.tvSave.isEnabled = true
                    } else if (mScanId != 0) {
                        showBlurringProgressDialog()
                    }
                } else {
                    val hasList = mutableListOf<CartoonFaceInfoBean>()

                    // Collects cartoon entries not yet generated for their own style id; each gets
                    // style_id so one dialog can cover mixed styles.
                    cartoons.forEach {
                        if (!cartoonScanItem.containsKey("${it.key}&${it.value.id}")) {
                            val scan = mScanList.find { scan -> scan.imageId == it.key }
                            if (scan != null && scan.box != null && scan.originPath != null) {
                                hasList.add(CartoonFaceInfoBean(scan.imageId, scan.imagePath!!, scan.originPath!!, scan.box!!, style_id = it.value.id))
                            }
                        }
                    }

                    if (hasList.isNotEmpty()) {
                        val groups = adapter?.groups

                        showCartoonBlurringProgressDialog(hasList) {
                            val newGroups = mutableMapOf<Int, ScanListStyle>()

                            // Rebuilds the committed map so each cartoon entry with a cached
                            // result shows that result's algo_url. Entries without a cached
                            // result, and non-cartoon entries, keep their own values.
                            groups?.forEach {
                                if (it.value.isCartoon) {
                                    val filter = cartoonScanItem.filter { itMap ->
                                        itMap.key == "${it.value.imageId}&${it.value.id}" // 已在当前接受下，做过卡通化的图片
                                    }
                                        .toList()
                                    if (filter.isNotEmpty()) {
                                        val first = filter.first()
                                        newGroups[it.key] = ScanListStyle(
                                            it.value.imagePath,
                                            it.value.imageId,
                                            it.value.box,
                                            it.value.originPath,
                                            id = it.value.id,
                                            display_url = first.second.algo_url,
                                            is_selected = it.value.is_selected,
                                            face_coding_size = it.value.face_coding_size,
                                            isCartoon = it.value.isCartoon,
                                        )
                                    } else {
                                        newGroups[it.key] = ScanListStyle(
                                            it.value.imagePath,
                                            it.value.imageId,
                                            it.value.box,
                                            it.value.originPath,
                                            id = it.value.id,
                                            display_url = it.value.display_url,
                                            is_selected = it.value.is_selected,
                                            face_coding_size = it.value.face_coding_size,
                                            isCartoon = it.value.isCartoon,
                                        )
                                    }
                                } else {
                                    newGroups[it.key] = it.value
                                }
                            }
                            adapter?.setTempStyles(newGroups)
                            beforeUpdateStyleState = BeforeUpdateStyleState(newGroups, false)

                            adapter?.setGroups(adapter?.tempStyles as MutableMap<Int, ScanListStyle?>, true)
                            LogUtils.i(GsonUtils.toJson(beforeUpdateStyleState).toString())
                            scanStyleMap.clear()
                            // scanStyleMap is filled from groups as captured before the dialog, so
                            // it keeps the style display_url, not the generated algo_url.
                            groups?.forEach {
                                scanStyleMap[it.value.imageId] = Pair(
                                    GroupBean(
                                        id = it.value.id,
                                        display_url = it.value.display_url,
                                        is_selected = it.value.is_selected,
                                        face_coding_size = it.value.face_coding_size,
                                        isCartoon = it.value.isCartoon
                                    ),
                                    category
                                )
                            }
                            if (isVideo) {
                                mBinding.tvSave.isEnabled = true
                            } else if (mScanId != 0) {
                                showBlurringProgressDialog()
                            }
                        }
                    } else {
                        // Same rebuild as the dialog callback, done at once because every cartoon
                        // face is already cached.
                        val newGroups = adapter?.groups?.mapValues {
                            if (it.value.isCartoon) {
                                val filter = cartoonScanItem.filter { itMap ->
                                    itMap.key == "${it.value.imageId}&${it.value.id}" // 已在当前接受下，做过卡通化的图片
                                }
                                    .toList()
                                if (filter.isNotEmpty()) {
                                    val first = filter.first()
                                    ScanListStyle(
                                        it.value.imagePath,
                                        it.value.imageId,
                                        it.value.box,
                                        it.value.originPath,
                                        id = it.value.id,
                                        display_url = first.second.algo_url,
                                        is_selected = it.value.is_selected,
                                        face_coding_size = it.value.face_coding_size,
                                        isCartoon = it.value.isCartoon,
                                    )
                                } else {
                                    ScanListStyle(
                                        it.value.imagePath,
                                        it.value.imageId,
                                        it.value.box,
                                        it.value.originPath,
                                        id = it.value.id,
                                        display_url = it.value.display_url,
                                        is_selected = it.value.is_selected,
                                        face_coding_size = it.value.face_coding_size,
                                        isCartoon = it.value.isCartoon,
                                    )
                                }
                            } else {
                                it.value
                            }
                        }
                        adapter?.setTempStyles(newGroups as MutableMap<Int, ScanListStyle?>)
                        beforeUpdateStyleState = BeforeUpdateStyleState(newGroups, false)
                        LogUtils.i(GsonUtils.toJson(beforeUpdateStyleState).toString())
                        adapter?.setGroups(adapter?.tempStyles as MutableMap<Int, ScanListStyle?>, true)
                        LogUtils.i(GsonUtils.toJson(beforeUpdateStyleState).toString())
                        scanStyleMap.clear()
                        adapter?.groups?.forEach {
                            scanStyleMap[it.value.imageId] = Pair(
                                GroupBean(
                                    id = it.value.id,
                                    display_url = it.value.display_url,
                                    is_selected = it.value.is_selected,
                                    face_coding_size = it.value.face_coding_size,
                                    isCartoon = it.value.isCartoon
                                ),
                                category
                            )
                        }
                        if (isVideo) {
                            mBinding.tvSave.isEnabled = true
                        } else if (mScanId != 0) {
                            showBlurringProgressDialog()
                        }
                    }
                }
            } else {
                mBinding.tvSave.isEnabled = false
                if (!isVideo) {
                    loadPreviewImage()
                }
            }
        }
    }



    /**
     * The chosen option drives the label and is pushed to the open tool fragments. It takes effect
     * on masking through isBig in publishMaskTask.
     */
    private fun showFaceMaskSizeDialog() {
        // 构造弹窗
        val popup = FaceMaskSizeDialog(this@MaskEditActivity).apply {
            setSelectedOption(this@MaskEditActivity.selectedOption)
            onSizeSelected = { option ->
                BurialHelper.track("处理页#选择打码尺寸",if(option ==0)"大码" else"标准码")
                this@MaskEditActivity.selectedOption = option
                if(this@MaskEditActivity.selectedOption == 0){
                    mBinding.tvFaceSize.text =  getString(R.string.face_masking_size_large)
                }else{
                    mBinding.tvFaceSize.text = getString(R.string.face_masking_size_middle)
                }
                updateFragmentsOption(this@MaskEditActivity.selectedOption)
            }
        }

        XPopup.Builder(this@MaskEditActivity)
            .asCustom(popup)
            .show()
    }

    /**
     * Pushes the option to four panels by tag: Blur, Mosaic, Sticker and CustomizeMask. Cartoon
     * and Face fragments are not updated, and panels not yet created are skipped by the safe
     * casts.
     */
    private fun updateFragmentsOption(option: Int) {
        // 更新 BlurFragment
        val blurFragment = supportFragmentManager.findFragmentByTag("BlurFragment") as? BlurFragment
        blurFragment?.updateOption(option)
        // 同样更新 MosaicFragment
        val mosaicFragment = supportFragmentManager.findFragmentByTag("MosaicFragment") as? MosaicFragment
        mosaicFragment?.updateOption(option)
        // 更新 StickerFragment
        val stickerFragment = supportFragmentManager.findFragmentByTag("StickerFragment") as? StickerFragment
        stickerFragment?.updateOption(option)
        val customizeMaskFragment = supportFragmentManager.findFragmentByTag("CustomizeMaskFragment") as? CustomizeMaskFragment
        customizeMaskFragment?.updateOption(option)
    }

    /**
     * Re-runs onFragmentShown only for open panels, so they redisplay currentGroupBean; closed
     * panels refresh when they next open. FaceFragment is not part of this list.
     */
    private fun notifyAllFragmentsShown() {
        if (isStickerFragmentVisible) {
            val fragment = supportFragmentManager.findFragmentByTag("StickerFragment") as? StickerFragment
            fragment?.onFragmentShown()
        }
        if (isBlurFragmentVisible) {
            val fragment = supportFragmentManager.findFragmentByTag("BlurFragment") as? BlurFragment
            fragment?.onFragmentShown()
        }
        if (isMosaicFragmentVisible) {
            val fragment = supportFragmentManager.findFragmentByTag("MosaicFragment") as? MosaicFragment
            fragment?.onFragmentShown()
        }
        if(isCartoonFragmentVisible){
            val fragment = supportFragmentManager.findFragmentByTag("CartoonFragment") as? CartoonFragment
            fragment?.onFragmentShown()
        }
        if(isCustomizeMaskFragmentVisible){
            val fragment = supportFragmentManager.findFragmentByTag("CustomizeMaskFragment") as? CustomizeMaskFragment
            fragment?.onFragmentShown()
        }
    }

    /**
     * Anchors the exit popup to the close icon, shifted 14 dp left and 28 dp up; exiting finishes
     * the activity without cancelling running work.
     */
    private fun showCloseDialog() {
        val popup = ExitDialog(this@MaskEditActivity)
            .apply {
                onExit = { finish() }
            }

        XPopup.Builder(this@MaskEditActivity)
            .atView(mBinding.ivClose)
            .offsetX((-SizeUtils.dp2px(14f)))
            .offsetY((-SizeUtils.dp2px(28f)))
            .asCustom(popup).show()
    }

    //反选
    private fun showReverseSelecrDialog() {
        val dialog = ReverseSelectionDialog(this@MaskEditActivity)
        dialog.setFaceImages(mScanList)
        val initSelect = if (isAll) mScanList.map { it.imageId } else selectedScanItem.values.map { it.imageId }
        dialog.setInitialSelection(initSelect)
        dialog.onSelectionConfirmed = { selectedIndices ->
            LogUtils.i(GsonUtils.toJson(selectedIndices))
            selectedScanItem.clear()
            for (index in selectedIndices) {
                val scanItem = mScanList.find { it.imageId == index }
                if (scanItem != null) {
                    selectedScanItem[index] = scanItem
                }
            }
            isAll = false
            mBinding.tvAll.background = null
            mBinding.ivStyle.visibility = View.GONE
            LogUtils.i(GsonUtils.toJson(selectedScanItem.values))
            adapter?.setSelect(selectedScanItem.values.toList())
            adapter?.notifyDataSetChanged()
            // 判断选中的项目数量
            when {
                // With several targets or none, no single style can be shown, so currentGroupBean
                // is cleared. With exactly one, its committed or temporary style is restored.
                selectedScanItem.size  > 1 -> {
                    // 多个人：禁用对应的 Fragment
                    currentGroupBean = null
                    notifyAllFragmentsShown()
                }
                selectedScanItem.size  == 1 -> {
                    // 单个人：启用对应的 Fragment
                    val imageId = selectedScanItem.keys.first()
                    val groupBean = scanStyleMap[imageId]
                    val scanListStyle = getImageStyles()?.get(imageId)

                    if (groupBean == null && scanListStyle == null) {
                        currentGroupBean = null
                    } else {
                        if (groupBean != null) {
                            currentGroupBean = groupBean.first
                        } else if (scanListStyle != null) {
                            // This GroupBean is built without an isCartoon argument, so its value
                            // is whatever GroupBean defaults to.
                            currentGroupBean = (
                                GroupBean(
                                    id = scanListStyle.id,
                                    display_url = scanListStyle.display_url,
                                    is_selected = scanListStyle.is_selected,
                                    face_coding_size = scanListStyle.face_coding_size
                                )
                            )
                        }
                    }
                    notifyAllFragmentsShown()
                }
                selectedScanItem.isEmpty() -> {
                    // 没有选中项：所有 Fragment 均禁用
                    currentGroupBean = null
                    notifyAllFragmentsShown()
                }
            }
        }
        XPopup.Builder(this@MaskEditActivity)
            .asCustom(dialog)
            .show()
    }


    /** ---------------------------------------- CARTOON ---------------------------------------- */

    private fun showCartoonBlurringProgressDialog(faceInfos: List<CartoonFaceInfoBean>, action: () -> Unit) {
        BurialHelper.track("处理页#开始打码")
        var position = 0
        carttonblurringProgressDialog = CartoonBlurringProgressDialog(this)
        carttonblurringProgressDialog?.progress = 0
        val scanListStyles = mutableListOf<ScanListStyle>()
        faceInfos.forEach {
            val scanStyle = if (isAll){
                // In all-mode a null currentGroupBean skips every face and leaves the banner
                // empty. The lambda parameter named scanStyleMap is a GroupBean, not the field.
                if(currentGroupBean == null){
                    return@forEach
                } else {
                    currentGroupBean?.let { scanStyleMap ->
                        position = scanStyleMap.id
                        ScanListStyle(
                            imagePath = it.result_face_oss_name,
                            imageId = it.identity,
                            box = it.box,
                            originPath = it.result_face_oss_name_origin,
                            id = scanStyleMap.id,
                            display_url = scanStyleMap.display_url,
                            is_selected = scanStyleMap.is_selected,
                            face_coding_size = scanStyleMap.face_coding_size
                        )
                    }
                }
            } else {
                adapter?.groups?.get(it.identity)?.let {  scanStyleMap ->
                    position = scanStyleMap.id
                    ScanListStyle(
                        imagePath = it.result_face_oss_name,
                        imageId = it.identity,
                        box = it.box,
                        originPath = it.result_face_oss_name_origin,
                        id = scanStyleMap.id,
                        display_url = scanStyleMap.display_url,
                        is_selected = scanStyleMap.is_selected,
                        face_coding_size = scanStyleMap.face_coding_size
                    )
                }

            }
            if (scanStyle != null) {
                scanListStyles.add(scanStyle)
            }
        }
        carttonblurringProgressDialog?.setBannerItems(scanListStyles)

        // Reset before any request is made, so a cancel from an earlier run does not silence this
        // one's observers.
        isTaskCancelled = false // 重置取消标记

        carttonblurringProgressDialog?.onCancel = {
            BurialHelper.track("处理页#打码取消","手动取消")
            cancelPublishCartoonMaskTask()
        }


        XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(carttonblurringProgressDialog)
            .show()

        LogUtils.i("生成的 Identity 列表: ${GsonUtils.toJson(faceInfos)}")

        val data = mViewModel.putImages(this, faceInfos, isVideo, imageWidth, imageHeight)
        putLiveData = data

        data.observe(this) {
            // A cancel after the upload was sent makes the late response a no-op;
            // cancelPublishCartoonMaskTask also removes this observer.
            if (isTaskCancelled) {
                return@observe
            }
            if(it != null){
                publishCartoon(it, position, action)
            }else{
                BurialHelper.track("处理页#打码取消","创建订单失败")
                carttonblurringProgressDialog?.dismiss()
            }
        }
    }



    /**
     * References kept so cancelPublishMaskTask and onDestroy can detach the three observers of the
     * masking chain.
     */
    private var getAlgorithmDetailLiveData: LiveData<AlgorithmDetailRespone?>? = null
    private var generateDamaRecordLiveData: LiveData<DamaRecordResponse?>? = null
    private var createOrderLiveData: LiveData<CreateOrderResponse?>? = null


    /**
     * Entry point of the masking chain: it fills the banner, opens an uncancellable-by-touch
     * dialog and creates the order. On success, publishMaskTask continues with the same identity
     * list.
     */
    private fun showBlurringProgressDialog() {
        BurialHelper.track("处理页#开始打码")
        blurringProgressDialog = BlurringProgressDialog(this)
        blurringProgressDialog?.progress = 0

        if (isAll) {
            val list = mutableListOf<ScanListStyle>()
            mScanList.forEach { scan ->
                val (group, _) = scanStyleMap[scan.imageId] ?: return@forEach
                val bean = cartoonScanItem["${scan.imageId}&${group.id}"]
                val imageUrl = bean?.image_url ?: scan.imagePath
                val identity = bean?.identity ?: scan.imageId
                list.add(ScanListStyle(imageUrl,identity,scan.box,scan.originPath,group.id,group.display_url,group.is_selected,group.face_coding_size))
            }
            blurringProgressDialog?.setBannerItems(list)
        } else {
            // Single mode needs adapter and its groups to be non-null here; the !! throws
            // otherwise.
            val list = adapter?.groups?.values!!.toList()
            blurringProgressDialog?.setBannerItems(list)

        }

        // 重置取消标志位
        isTaskCancelled = false

        // 设置取消监听器
        blurringProgressDialog?.onCancel = {
            BurialHelper.track("处理页#打码取消","手动取消")
            cancelPublishMaskTask()
        }
        XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(blurringProgressDialog).show()
        // Built once from scanStyleMap and reused for the order and record requests, so both
        // describe the same targets.
        val identityList = generateIdentityList()
        LogUtils.i("生成的 Identity 列表: " + GsonUtils.toJson(identityList))
        // Duration is sent in seconds: 15500 ms becomes 15.5. It is null only when localMedia is
        // null.
        createOrderLiveData = mViewModel.createOrder(null,localMedia?.duration?.div(1000.0),identityList,mScanId)
        createOrderLiveData?.observe(this) {
            if (isTaskCancelled) return@observe
            LogUtils.i("订单创建完成" + GsonUtils.toJson(it)+"========")
            it?.let { order ->
                if (order.error == null) {
                    orderId = order.order_id
                    // An order without an id still continues, with an empty string as orderId,
                    // while the field keeps the null.
                    publishMaskTask(identityList, order.order_id ?: "")
                } else {
                    BurialHelper.track("处理页#打码取消",order.error)
                    Toaster.showShort(order.error)
                    blurringProgressDialog?.dismiss()
                }
            } ?: run {
                BurialHelper.track("处理页#打码取消","创建订单失败")

                blurringProgressDialog?.dismiss()
            }

        }
    }

    /**
     * Submits the uploaded faces under one style id. A response without error starts polling; an
     * error or null response closes the dialog, and only an error shows a toast.
     */
    private fun publishCartoon(faceList: List<CartoonFaceInfoBean>, styleId: Int,updataCartoon:()->Unit) {
        val records = mViewModel.publishCartoonTask(styleId, null, faceList, mScanId)
        records.observe(this) {
            if (isTaskCancelled) {
                LogUtils.i("卡通任务已取消，忽略发布响应")
                return@observe
            }
            it?.let {
                if(it.error != null) {
                    carttonblurringProgressDialog?.dismiss()
                    Toaster.showLong(it.error)
                } else {
                    startCartoonJob(it.task_id,styleId,updataCartoon)
                }
            } ?: run {
                carttonblurringProgressDialog?.dismiss()
            }
        }
    }


    /**
     * 启动卡通任务轮询
     * @param task_id 任务ID
     * @param styleId 风格ID
     */
    private fun startCartoonJob(task_id: String?, styleId: Int,updataCartoon:()->Unit) {
        // A new run cancels any previous poller and resets the step tracking, so its progress
        // starts from segment zero.
        mCartoonJob?.cancel()
        lastCompletedNum = -1  // 设为-1，这样第一次遇到completed_num=0时就会触发
        segmentFakeProgress = 0
        
        // 卡通进度不主动计算进度，完全由进度回调更新
        
        mCartoonJob = CoroutineScope(Dispatchers.Main).launch {
            var isFinished = false
            while (!isFinished) {
                // 检查任务是否已取消
                if (isTaskCancelled) {
                    LogUtils.i("卡通任务已取消，停止轮询")
                    isFinished = true
                    mCartoonJob?.cancel()
                    fakeProgressJob?.cancel()
                    carttonblurringProgressDialog?.dismiss()
                    break
                }
                
                val records = mViewModel.getCartoonResult(task_id.orEmpty())
                records.observe(this@MaskEditActivity) { result ->
                    records.removeObservers(this@MaskEditActivity)
                    if (isFinished) return@observe
                    if (isTaskCancelled) {
                        LogUtils.i("卡通任务已取消，忽略响应")
                        return@observe
                    }
                    if(result != null) {
                        // A reply without error is treated as finished. Its faces are cached under
                        // "identity&style_id" before updataCartoon runs, so the commit code in
                        // agreeStyle finds them.
                        if (result.error == null) {
                            // 任务完成，取消轮询和所有相关协程
                            fakeProgressJob?.cancel()
                            carttonblurringProgressDialog?.dismiss()
                            isFinished = true
                            // 取消轮询协程
                            mCartoonJob?.cancel()
                            result.cartoon_faces.forEach {
                                val key = "${it.identity}&${it.style_id}"
                                cartoonScanItem[key] = it
                            }
                            LogUtils.i("风格：" + result.cartoon_faces)
                            LogUtils.i("风格：" + cartoonScanItem.toString())
                            updataCartoon()
                        } else if(result.tranfer_progress != null){
                            LogUtils.i("卡通进度: " + GsonUtils.toJson(result.tranfer_progress))
                            val progress = result.tranfer_progress
                            
                            // 检查是否有新的步骤完成，如果有则启动分段进度条
                            if (progress.complete_num > lastCompletedNum) {
                                lastCompletedNum = progress.complete_num
                                segmentFakeProgress = 0
                                startSegmentFakeProgress(progress.all_num, progress.complete_num, progress.name)
                            }
                        } else {
                            // 进度更新失败，取消所有任务
                            fakeProgressJob?.cancel()
                            carttonblurringProgressDialog?.dismiss()
                            Toaster.showShort(result.error)
                            isFinished = true
                            mCartoonJob?.cancel()
                        }
                    } else {
                        // 网络请求失败，取消所有任务
                        fakeProgressJob?.cancel()
                        carttonblurringProgressDialog?.dismiss()
                        isFinished = true
                        mCartoonJob?.cancel()
                    }
                }
                delay(2000L) // 每2秒轮询一次
            }
        }
    }

    /**
     * 启动分段进度条，仅在有完成步骤时启动
     * @param allNum 总步骤数
     * @param completedNum 当前完成步骤数
     * @param stepName 当前步骤名称
     */
    private fun startSegmentFakeProgress(allNum: Int, completedNum: Int, stepName: String) {
        fakeProgressJob?.cancel() // 取消之前的分段进度条
        
        if (allNum <= 0) return
        
        fakeProgressJob = CoroutineScope(Dispatchers.Main).launch {
            // 每段占总进度的等份，段内逐步推进，不越过下一段起点
            val segmentSize = 100 / allNum
            val baseProgress = completedNum * segmentSize
            while (segmentFakeProgress < segmentSize - 1) {
                delay(300L)
                segmentFakeProgress++
                carttonblurringProgressDialog?.updateProgress(baseProgress + segmentFakeProgress, stepName)
            }
        }
    }

    /**
     * 发布打码任务
     * @param identityList 身份信息列表
     * @param hasWatermark 是否有水印，默认为false
     */
    private fun publishMaskTask(identityList: List<Identity>, orderId: String, hasWatermark: Boolean = false) {
        BurialHelper.track("处理页#开始打码")
        LogUtils.i("MaskEditActivity: ========== 开始发布打码任务 ==========")
        LogUtils.i("MaskEditActivity: 发布任务参数 - orderId: $orderId, hasWater: $hasWatermark, identities: ${GsonUtils.toJson(identityList)}")
        
        // 再次检查取消标志位
        if (isTaskCancelled) {
            LogUtils.w("MaskEditActivity: 任务已取消，停止发布")
            return
        }
        
        generateDamaRecordLiveData = mViewModel.generateDamaRecord(DamaRecordRequest(mScanId, orderId, identityList, ""))
        generateDamaRecordLiveData?.observe(this) {

            LogUtils.i("MaskEditActivity: 生成打码记录响应: ${GsonUtils.toJson(it)}")
            // 检查任务是否已取消
            if (isTaskCancelled) {
                return@observe
            }

            LogUtils.i(("本地算法获取打码任务" + GsonUtils.toJson(it)))
            it?.let { damaRecord ->
                if(damaRecord.error == null) {
                    // mDamaId must be set before the later result and order-state calls, which all
                    // read it.
                    mDamaId = damaRecord.dama_id
                    LogUtils.i("MaskEditActivity: 打码记录创建成功 - dama_id: $mDamaId")
                    
                    val styleIds = identityList.map { it.style_id }
                    LogUtils.i("MaskEditActivity: 获取风格请求参数 - style_ids: ${GsonUtils.toJson(styleIds)}")
                    
                    getAlgorithmDetailLiveData = mViewModel.getAlgorithmDetail(
                        identityList.map { it.style_id }
                    )
                    getAlgorithmDetailLiveData?.observe(this) {

                        if(isTaskCancelled) return@observe
                        LogUtils.i(("本地算法获取风格" + GsonUtils.toJson(it)))

                        it?.let { algo ->
                            val isBig = selectedOption == 0
                            
                            getUrlByBitmap(this, algo.data, isBig, hasWatermark, identityList)
                        } ?: run {
                            BurialHelper.track("处理页#打码取消","获取风格详情失败")
                            blurringProgressDialog?.dismiss()
                            Toaster.showShort(getString(R.string.masking_failed_retry))
                        }
                    }
                } else {
                    BurialHelper.track("处理页#打码取消","标记打码记录失败")
                    blurringProgressDialog?.dismiss()
                    Toaster.showShort(getString(R.string.masking_failed_retry))
                }

            } ?: run {
                BurialHelper.track("处理页#打码取消","标记打码记录失败")
                blurringProgressDialog?.dismiss()
                Toaster.showShort(getString(R.string.masking_failed_retry))
            }
        }
    }







    /**
     * Sets the shared flag first, so every observer and processing loop that checks it stops. Then
     * it detaches the three chain observers and closes the dialog. Work already handed to JNI or
     * MediaCodec stops only at its own flag checks.
     */
    private fun cancelPublishMaskTask() {
        BurialHelper.track("处理页#打码取消")
        // 设置取消标志
        isTaskCancelled = true

        stopFakeProgressUpdate() // 停止假的进度更新

        // 取消所有LiveData的观察
        createOrderLiveData?.also {
            it.removeObservers(this) // 移除所有观察者
        }
        generateDamaRecordLiveData?.also {
            it.removeObservers(this) // 移除所有观察者
        }
        getAlgorithmDetailLiveData?.also {
            it.removeObservers(this) // 移除所有观察者
        }

        // 清空引用
        createOrderLiveData = null
        generateDamaRecordLiveData = null
        getAlgorithmDetailLiveData = null

        // 关闭加载对话框
        blurringProgressDialog?.dismiss()
    }

    /**
     * Same cancel for the cartoon path, plus deleteStyle to roll the adapter back to the last
     * snapshot. The polling loop sees the flag on its next pass and stops.
     */
    private fun cancelPublishCartoonMaskTask() {
        BurialHelper.track("处理页#打码取消")
        // 设置取消标志
        isTaskCancelled = true

        stopFakeProgressUpdate() // 停止假的进度更新

        // 取消所有LiveData的观察
        putLiveData?.also {
            it.removeObservers(this) // 移除所有观察者
        }
        putLiveData = null

        // 关闭加载对话框
        carttonblurringProgressDialog?.dismiss()
        deleteStyle()
    }


    /**
     * Turns each identity into an upload entry whose params use the cached cartoon algo_url when
     * one exists. Identities without a matching style detail are left out. It then downloads the
     * style images and combines them with the source bitmap.
     */
    private fun getUrlByBitmap(
        context: Context,
        data: List<AlgorithmDetail>,
        isBig: Boolean = false,
        hasWater: Boolean = false,
        identities: List<Identity>,
    ) {
        //整理参数
        val list = arrayListOf<AlgorithmDetailUpload>()
        identities.forEach {
            val detail = data.find { item ->
                item.style_id == it.style_id
            }
            if (detail != null && cartoonScanItem["${it.id}&${detail.style_id}"] != null) {
                val params = AlgorithmParams(
                    expand_box = detail.params.expand_box,
                    eyes_center = detail.params.eyes_center,
                    image_url = cartoonScanItem["${it.id}&${detail.style_id}"]!!.algo_url,
                    mouth_corners_similarity = detail.params.mouth_corners_similarity,
                    profile_two_sides_similarity = detail.params.profile_two_sides_similarity,
                    scale = detail.params.scale,
                    nicknames = detail.params.nicknames,
                    sticker_oss_urls = detail.params.sticker_oss_urls

                )
                // Also writes algo_url into the shared detail object, so the data list passed on
                // to combineData carries the changed params.
                detail.params.image_url = cartoonScanItem["${it.id}&${detail.style_id}"]!!.algo_url
                list.add(
                    AlgorithmDetailUpload(
                        category = detail.category,
                        dama_object = detail.dama_object,
                        params = params,
                        style = detail.style,
                        style_id = detail.style_id,
                        imageId = it.id
                    )
                )

            } else if (detail != null) {
                list.add(
                    AlgorithmDetailUpload(
                        category = detail.category,
                        dama_object = detail.dama_object,
                        params = detail.params,
                        style = detail.style,
                        style_id = detail.style_id,
                        imageId = it.id
                    )
                )
            }

        }
        LogUtils.i("风格图：${GsonUtils.toJson(identities)}")
        LogUtils.i("风格图：${GsonUtils.toJson(cartoonScanItem)}")
        LogUtils.i("风格图：${GsonUtils.toJson(list)}")
        // An empty or null download result is only tracked; nothing below runs.
        mViewModel.downloadAndSaveImages(context, list).observe(this) { results ->
            if (!results.isNullOrEmpty()) {
                LogUtils.d(
                    GsonUtils.toJson(results)
                )

                // Remembers the result for the last style picked in updateStyle; it stays null
                // when that style is not among the results.
                val real = results.find {
                    lastGroupBean != null && lastGroupBean!!.id == it.style_id
                }
                Config.lastAlgorithmDetail = real
                // A video gets no bitmap requirement: the check below lets it through even when
                // resource is null.
                mViewModel.downloadImageToBitmap(this, path ?: localMedia!!.realPath)
                    .observe(this) { resource ->
                        // 图片需要位图，视频不需要
                        if ((!isVideo && resource != null) || isVideo) {
                            // 封装成新的结构
                            val combinedResults =
                                combineData(results, data)

                            if (combinedResults.isNotEmpty()) {
                                // 按 imageId 范围分组
                                val filteredResults = filterCombinedResults(combinedResults)
                                // 调用函数处理组合后的结果
                                processFilteredResults(
                                    filteredResults,
                                    resource,
                                    isVideo,
                                    isBig,
                                    hasWater,
                                )
                            }
                        }
                    }

            } else {
                // 处理下载失败的情况
                BurialHelper.track("处理页#打码取消", "下载风格详情图片失败")
            }
        }
    }

    /**
     * Walks scanStyleMap rather than the identity list, pairing each committed target with its
     * downloaded style bitmap (matched on both style_id and imageid) and its style detail. Targets
     * missing either one are dropped.
     */
    private fun combineData(
        results: List<StyleBitmapParam>,
        data: List<AlgorithmDetail>,
    ): List<CombinedResult> {
        val combinedResults = mutableListOf<CombinedResult>()

        // 遍历scanStyleMap，取出每项对应的风格
        scanStyleMap.forEach { (key, index) ->
            val id = index.first.id
            val bean = cartoonScanItem["$key&$id"]
            LogUtils.i(GsonUtils.toJson(bean))

            // boxOri and boxFmt are null when there is no cartoon entry or face_box has fewer than two
            // elements.
            val boxOri = bean?.face_box?.getOrNull(0)
            val boxFmt = bean?.face_box?.getOrNull(1)
            // 找到相应的 StyleBitmapParam
            val result = results.find { it.style_id == id && it.imageid == key }
            // 找到相应的 AlgorithmDetail
            val detailList = data.find { it.style_id == id }
            if (result != null && detailList != null) {
                // 创建 CombinedResult 对象并添加到列表中
                combinedResults.add(
                    CombinedResult(
                        imageId = key,
                        bitmap = result.bitmap,
                        category = detailList.category,
                        dama_object = detailList.dama_object,
                        style = detailList.style,
                        style_id = detailList.style_id,
                        expand_box = detailList.params.expand_box,
                        eyes_center = detailList.params.eyes_center,
                        mouth_corners_similarity = detailList.params.mouth_corners_similarity,
                        profile_two_sides_similarity = detailList.params.profile_two_sides_similarity,
                        box_ori = boxOri,
                        box_fmt = boxFmt,
                        scale = detailList.params.scale,
                        bitmaps = result.bitmaps,
                        nicknames = result.nicknames,


                        )
                )
            }
        }
        return combinedResults
    }

    /**
     * Every integer imageId falls into exactly one bucket. For example, -13 and -1 go to
     * LessThanNegativeTenOrNegativeOne, -5 to NegativeTwoToNegativeTen, 500 to
     * ZeroToNineHundredNinetyNine, 1500 to ThousandToTwoThousand, and 2500 to
     * GreaterThanTwoThousand.
     */
    private fun filterCombinedResults(combinedResults: List<CombinedResult>): Map<String, List<CombinedResult>> {
        val filteredMap = mutableMapOf<String, List<CombinedResult>>()

        // 筛选在 -10 到 -2 之间的 imageId
        filteredMap["NegativeTwoToNegativeTen"] = combinedResults.filter {
            it.imageId in -10..-2
        }

        // 筛选在 0 到 999 之间的 imageId
        filteredMap["ZeroToNineHundredNinetyNine"] = combinedResults.filter {
            it.imageId in 0..999
        }

        // 筛选在 1000 到 2000 之间的 imageId
        filteredMap["ThousandToTwoThousand"] = combinedResults.filter {
            it.imageId in 1000..2000
        }

        // 筛选小于 -10 或等于 -1 的 imageId
        filteredMap["LessThanNegativeTenOrNegativeOne"] = combinedResults.filter {
            it.imageId < -10 || it.imageId == -1
        }

        // 筛选大于 2000 的 imageId
        filteredMap["GreaterThanTwoThousand"] = combinedResults.filter {
            it.imageId > 2000
        }

        return filteredMap
    }





    /**
     * Images are masked in place, one BlurCode call per non-empty bucket. Video only passes the
     * bucket data to BlurCode's prepare calls and leaves the per-frame work to the encoding
     * pipeline.
     */
    private fun processFilteredResults(
        filteredResults: Map<String, List<CombinedResult>>,
        resource: Bitmap?,
        isVideo: Boolean,
        isBig: Boolean,
        hasWater: Boolean,
    ) {
        if (!isVideo && resource != null) {

            // The fake bar covers the masking calls, which report no progress of their own;
            // sendProgress stops it updating once the task is cancelled.
            startFakeProgressUpdate()

            //开个子线程处理
            scope.launch(Dispatchers.Default) {
                try {
                    // Each stage checks whether the activity is going away and returns silently,
                    // so finishFilteredResults is not called on a dead screen.
                    if (isDestroyed || isFinishing) {
                        return@launch
                    }
                    
                    var saveBitmap: Bitmap = resource // 保存当前有效的Bitmap
                    var faceMasked = saveBitmap
                    // The order is fixed: faces, plates, chat, privacy, area. Each stage masks the
                    // previous stage's output, and a failed stage returns its input, so later
                    // stages still run.
                    if (filteredResults["ZeroToNineHundredNinetyNine"]?.isNotEmpty() == true) {
                        faceMasked = handleStyleIdInRangeZeroToNineHundredNinetyNine(
                            filteredResults["ZeroToNineHundredNinetyNine"]!!,
                            faceMasked,
                            isBig
                        )
                        saveBitmap = faceMasked
                    }
                    
                    // 检查Activity是否已销毁
                    if (isDestroyed || isFinishing) {
                        return@launch
                    }
                    
                    var plateMasked = faceMasked
                    if (filteredResults["ThousandToTwoThousand"]?.isNotEmpty() == true) {
                        plateMasked = handleStyleIdInRangeThousandToTwoThousand(
                            filteredResults["ThousandToTwoThousand"]!!,
                            plateMasked
                        )
                        saveBitmap = plateMasked
                    }
                    
                    // 检查Activity是否已销毁
                    if (isDestroyed || isFinishing) {
                        return@launch
                    }
                    
                    var chatMasked = plateMasked
                    if (filteredResults["LessThanNegativeTenOrNegativeOne"]?.isNotEmpty() == true) {
                        chatMasked = handleStyleIdLessThanNegativeTen(
                            filteredResults["LessThanNegativeTenOrNegativeOne"]!!,
                            chatMasked
                        )
                        saveBitmap = chatMasked
                    }
                    
                    // 检查Activity是否已销毁
                    if (isDestroyed || isFinishing) {
                        return@launch
                    }
                    
                    var privacyMasked = chatMasked
                    if (filteredResults["NegativeTwoToNegativeTen"]?.isNotEmpty() == true) {
                        privacyMasked = handleStyleIdInRangeNegativeTwoToNegativeTen(
                            filteredResults["NegativeTwoToNegativeTen"]!!,
                            privacyMasked
                        )
                        saveBitmap = privacyMasked
                    }
                    
                    // 检查Activity是否已销毁
                    if (isDestroyed || isFinishing) {
                        return@launch
                    }
                    
                    var areaMasked = privacyMasked
                    if (filteredResults["GreaterThanTwoThousand"]?.isNotEmpty() == true) {
                        areaMasked = handleStyleIdGreaterThanTwoThousand(
                            filteredResults["GreaterThanTwoThousand"]!!,
                            areaMasked
                        )
                        saveBitmap = areaMasked
                    }
                    
                    // 检查Activity是否已销毁
                    if (isDestroyed || isFinishing) {
                        return@launch
                    }
                    
                    withContext(Dispatchers.Main) {
                        // Switches to Main for finishFilteredResults, which receives the last
                        // successful bitmap.
                        finishFilteredResults(saveBitmap, hasWater)
                    }
                } catch (e: Exception) {
                    // 捕获所有异常，避免崩溃
                    LogUtils.e("图片处理异常: ${e.message}")
                }
            }

        } else {

            //将文件名加上算法处理后缀
            var algoProcessedFile = File(
                cacheDir,
                FileUtil.generateVideoFileName("algo")
            )
            // An empty file is created in cacheDir now, and the encoding steps later write into it
            // via finishAlgoProcessing.
            algoProcessedFile.createNewFile()
            //开个子线程处理
            scope.launch(Dispatchers.Default) {
                val hdrInfo = HDRUtils.detectHDR(localMedia!!.realPath)
                if (filteredResults["ZeroToNineHundredNinetyNine"]?.isNotEmpty() == true) {
                    // A missing scale becomes 0f. The per-face geometry is handed to
                    // prepareFaceMasking once, for use on the later frames.
                    var faceMasks = filteredResults["ZeroToNineHundredNinetyNine"]!!.map {
                        return@map PrivacyDataResult(
                            it.imageId,
                            bitmap = it.bitmap,
                            maskType = it.style,
                            expand_box = it.expand_box,
                            eyes_center = it.eyes_center,
                            mouth_corners_similarity = it.mouth_corners_similarity,
                            profile_two_sides_similarity = it.profile_two_sides_similarity,
                            box_ori = it.box_ori,
                            box_fmt = it.box_fmt,
                            scale = it.scale ?: 0f
                        )
                    }.toTypedArray<PrivacyDataResult?>()
                    LogUtils.i("人脸打码数据传输" + GsonUtils.toJson(faceMasks))
                    safeJniCallSync("prepareFaceMasking") {
                        mBlurCode.prepareFaceMasking(
                            faceMasks,
                            isBig
                        )
                    }
                }

                if (filteredResults["ThousandToTwoThousand"]?.isNotEmpty() == true) {
                    val plateDataVideoItem =
                        filteredResults["ThousandToTwoThousand"]!!.map {
                            // Looks up per-id frame data cached by the scan; ids without an entry
                            // become null elements of the array.
                            var plateInfo = FileUtil.plateVideoCache[it.imageId]
                            plateInfo?.let {
                                LogUtils.e("帧数：${it.frames.size}")
                            }

                            plateInfo?.let { info ->
                                PlateDataVideoItem(
                                    frames = info.frames,
                                    id = it.imageId,
                                    bitmap = it.bitmap,
                                    maskType = it.style
                                )
                            }
                        }.toTypedArray()
                    LogUtils.i("车牌打码数据传输" + GsonUtils.toJson(plateDataVideoItem))
                    safeJniCallSync("platePlatesPrepareMask") {
                        mBlurCode.platePlatesPrepareMask(plateDataVideoItem as Array<PlateDataVideoItem>)
                    }
                }
                var paddleDetectedInfoList = mutableListOf<PrivacyDataResult>()
                paddleDetectedInfoList.clear()
                if (filteredResults["LessThanNegativeTenOrNegativeOne"]?.isNotEmpty() == true) {
                    // The chat model is initialised from the app assets. The chat entries are kept
                    // in paddleDetectedInfoList and passed per frame, not prepared once.
                    safeJniCallSync("chatVideoInit") {
                        mBlurCode.chatVideoInit(assets)
                    }
                    val paddleDetectedInfo =
                        filteredResults["LessThanNegativeTenOrNegativeOne"]?.map {
                            PrivacyDataResult(
                                it.imageId,
                                bitmap = it.bitmap,
                                maskType = it.style
                            )
                        }
                    paddleDetectedInfoList.addAll(paddleDetectedInfo!!.toMutableList())
                    LogUtils.i("聊天打码数据传输" + GsonUtils.toJson(paddleDetectedInfoList))
                }


                if (filteredResults["GreaterThanTwoThousand"]?.isNotEmpty() == true) {
                    val areaDataVideoItem =
                        filteredResults["GreaterThanTwoThousand"]!!.map {
                            var areaInfo = FileUtil.areaVideoCache[it.imageId]
                            areaInfo?.let {
                                LogUtils.e("帧数：${it.frames.size}")
                            }

                            areaInfo?.let { info ->
                                PlateDataVideoItem(
                                    frames = info.frames,
                                    id = it.imageId,
                                    bitmap = it.bitmap,
                                    maskType = it.style
                                )
                            }
                        }.toTypedArray()
                    LogUtils.i("车牌打码数据传输" + GsonUtils.toJson(areaDataVideoItem))
                    safeJniCallSync("areaPrepareMask") {
                        mBlurCode.areaPrepareMask(areaDataVideoItem as Array<PlateDataVideoItem>)
                    }
                }


                withContext(Dispatchers.IO) {
                    // Runs on IO because the work it starts blocks; it receives the output file,
                    // the chat list and the watermark flag.
                    finishAlgoProcessing(algoProcessedFile, paddleDetectedInfoList, hasWater)


                }


            }
        }
    }

    /**
     * FFmpeg 转码（离线打码）
     * @param algoFile 算法文件
     * @param chatList 区域列表
     * @param hasWater 是否需要水印
     * @param videoInfo 视频信息
     */
    internal fun damaFfmpegAction(
        algoFile: File,
        chatList: List<PrivacyDataResult>,
        hasWater: Boolean,
        videoInfo: VideoMediaInfo,
    ) {
        //原始视频
        val sourcePath = this.path ?: localMedia!!.realPath
        LogUtils.i("========== damaFfmpegAction 原始视频: $sourcePath ==========")
        LogUtils.i("========== damaFfmpegAction 原始视频时长: ${videoInfo.duration}秒 ==========")

        val videoDecoders = AppUtil.getAndroidMediaCodecInfo()["video_decoders"]

        if (videoDecoders.isNullOrEmpty()) {
            BurialHelper.track("处理页#打码取消", "打码失败，请稍后重试")
            Toaster.showShort("打码失败，请稍后重试")
            return
        }

        // 计算目标比特率
        var targetBitRate = videoInfo.bitrate.toInt()
        if (targetBitRate == 0) {
            val widthInt = videoInfo.width
            val heightInt = videoInfo.height
            val highFrame = videoInfo.fps.toInt()

            // 根据分辨率和帧率计算最优码率
            targetBitRate = AppUtil.getOptimalBitrate(widthInt, heightInt, highFrame)
        }

        //检查原视频是否已经有转码生成的视频
        //转换后的文件名，同一个视频格式相同
        val convertedFileName =
            FileUtil.generateConvertedFileName(sourcePath)
        val convertedFile = File(cacheDir, convertedFileName)
        // A non-empty converted file from an earlier run is reused, which skips conversion.
        // originFile is still localMedia.realPath.
        if (convertedFile.exists() && convertedFile.length() > 0) { // 已经格式转换过，直接解码
            LogUtils.i("本打算法打码，已有格式转换视频，开始解码，========")
            //解析视频信息
            val chVideoInfo = AppUtil.analyzeVideoInfo(convertedFile.path)
            LogUtils.i(
                "========== 已转换视频: ${convertedFile.path}, 时长=${chVideoInfo.duration}秒 =========="
            )
            // Clearing isFirstDecoder disables processVideoStreaming's first-frame bail-out, since
            // a converted file is expected to decode into supported frames.
            isFirstDecoder = false
            // 解码处理
            damaAction(convertedFile.path, algoFile, localMedia!!.realPath, chatList ,targetBitRate, hasWater, true,chVideoInfo,
                resetAction = {
                    isTaskCancelled = true
                    stopFakeProgressUpdate() // 停止假进度更新
                    blurringProgressDialog?.dismiss()
                })
            return
        } else {
            LogUtils.i("本打算法打码，视频格式转换")
        }

        var conversionSuccess = false
        val latch = CountDownLatch(1)
        // checkCancelled lets the converter stop when the user cancels; onComplete releases the
        // latch in both outcomes.
        AppUtil.convertVideoWithHDRSupport(
            this.path ?: localMedia!!.realPath,
            convertedFile.path,
            targetBitRate.toString(),
            videoInfo.duration,
            videoInfo.pixelFormat,
            checkCancelled = { isTaskCancelled },
            onProgress = { progress, currentTime ->
                // 更新转换进度
                scope.launch {
                    if (!isTaskCancelled) {
                        LogUtils.i("格式转换进度: $progress")
                        sendProgress(progress.toInt(), getString(R.string.masking_in_progress))
                    }
                }
            },
            onComplete = { success ->
                conversionSuccess = success == true
                latch.countDown()
            })
        latch.await()
        LogUtils.i("文件转换后的缓存路径: ${convertedFile.path}")
        if (conversionSuccess) {
            isFirstDecoder = false
            val chVideoInfo = AppUtil.analyzeVideoInfo(convertedFile.path)
            LogUtils.i("========== 格式转换完成: ${convertedFile.path}, 时长=${chVideoInfo.duration}秒 ==========")
            damaAction(convertedFile.path, algoFile, localMedia!!.realPath, chatList ,targetBitRate, hasWater, true,chVideoInfo,
                resetAction = {
                    isTaskCancelled = true
                    stopFakeProgressUpdate() // 停止假进度更新
                    blurringProgressDialog?.dismiss()
                })

        } else {
            // 清理未完成的文件
            if (convertedFile.exists()) {
                convertedFile.delete()
            }
            BurialHelper.track("处理页#打码取消", getString(R.string.masking_failed_retry))
            Toaster.showShort(getString(R.string.masking_failed_retry))
        }
    }

    /**
     * Checks the flag and dialog both before and after the switch to Main, because a cancel or
     * onDestroy can happen while the switch is pending.
     */
    suspend fun sendProgress(percent: Int, name: String) {
        if (isTaskCancelled || blurringProgressDialog == null){
            return
        }
        withContext(Dispatchers.Main) {                              // 切到主线程
            if (isTaskCancelled || blurringProgressDialog == null){
                return@withContext
            }
            // 现在可以直接更新 UI
            blurringProgressDialog?.updateProgress(percent, name)
        }

    }
    /**
     * 视频打码主函数
     * @param filePath 视频路径
     * @param algoFile 算法文件
     * @param originFile 原始视频路径
     * @param chatList 区域列表
     * @param bitRate 比特率
     * @param hasWater 是否需要水印
     * @param istransf 是否是经过视频格式转换后生成在cache的待打码文件
     * @param videoInfo 视频信息
     * @param resetAction 重置按钮状态
     */
    internal fun damaAction(
        filePath: String,
        algoFile: File,
        originFile: String,
        chatList: List<PrivacyDataResult>? = null,
        bitRate: Int,
        hasWater: Boolean = false,
        istransf: Boolean,
        videoInfo: VideoMediaInfo,
        resetAction: () -> Unit,
    ) {
        // The muxer writes straight into algoFile's absolute path.
        val outputPath = algoFile.absolutePath
        processVideoStreaming(
            inputPath = filePath,
            outputPath = outputPath,
            originFile = originFile,
            lists = chatList,
            bitRate = bitRate,
            hasWater = hasWater,
            istransf = istransf,
            pix = videoInfo.pixelFormat,
            resetAction = resetAction,
            callback = { currentTime, isDone, outputFile, frameRects, width, height, needCrop ->
                // 1. 检查任务是否已取消
                if (isTaskCancelled) {
                    LogUtils.i("任务已取消，停止后续处理")
                    return@processVideoStreaming
                }
                // 2. 安全检查完成后，执行实际的进度更新
                scope.launch {
                    // A callback that is not done reports a failure: it stops the fake progress,
                    // closes the dialog and shows an error. The final callback stops the fake
                    // progress, closes the dialog and hands the result on.
                    if (!isDone) {
                        stopFakeProgressUpdate()
                        blurringProgressDialog?.dismiss()
                        Toaster.showShort(getString(R.string.masking_failed_retry))
                        return@launch
                    }
                    stopFakeProgressUpdate()
                    blurringProgressDialog?.dismiss()
                    LogUtils.i("打码完成: $filePath, 算法文件=${algoFile.path}, 原视频=$originFile, 时长=${videoInfo.duration}秒, 裁剪=$needCrop, 尺寸=${width}x$height")
                    handleDamaAction(true, filePath, algoFile, videoInfo, originFile, needCrop, width, height)
                }
            })
    }

    /**
     * True until a YUV_420_888 frame has been decoded. While true, an unreadable first frame
     * releases everything and calls resetAction instead of continuing.
     */
    var isFirstDecoder = true
    /**
     * Shared by all masking and cartoon steps: set by the cancel handlers and resetAction, reset
     * only when a new progress dialog opens.
     */
    var isTaskCancelled = false
    /**
     * Every dequeue waits up to 100000 µs (100 ms), which bounds how long one loop pass can block
     * on a codec.
     */
    private val TIMEOUT_USEC = 100000L
    private val STUCK_DETECTION_TIMEOUT_MS = 5000L

    /**
     * 流式视频处理主流程
     * 1. 初始化解码器、编码器、混合器
     * 2. 循环读取帧，调用processFrame处理，编码输出
     * 3. 监听任务取消、卡顿检测、资源释放
     * 4. 回调处理进度和结果
     */
   fun processVideoStreaming(
        inputPath: String,
        outputPath: String,
        originFile: String,
        lists: List<PrivacyDataResult>?,
        bitRate: Int, hasWater: Boolean, istransf: Boolean,
        pix: String,
        resetAction: () -> Unit,
        callback: (Long, Boolean, String?, MutableList<String>?, Int?, Int?, Boolean) -> Unit
    ) {
        // Only logged; no branch depends on it.
        val isLowEnd = AppUtil.isLowEndDevice(this)
        LogUtils.i("MaskEdit: 低端设备检测: $isLowEnd")
        // --- 变量声明 ---
        var decoderWrapper: MediaCodec? = null
        var encoderWrapper: MediaCodec? = null
        var muxer: MediaMuxer? = null
        var muxerStarted = false
        var extractor: MediaExtractor? = null
        var frameCount = 0
        var outputTrackIndex = -1
        // 资源是否已释放，避免重复释放
        var released = false

        try {
            val mediaExtractor = MediaExtractor()
            mediaExtractor.setDataSource(inputPath)
            extractor = mediaExtractor

            // 1. 解码器初始化
            val trackIndex = AppUtil.selectVideoTrack(extractor)
            if (trackIndex == null) {
                LogUtils.i("获取视频轨道失败，解码失败")
                BurialHelper.track("处理页#打码取消", "获取视频轨道失败，解码失败")
                // No video track: reported as failure through the callback; the extractor is
                // released in finally.
                callback(0L, false, "", null, null, null, false)
                return
            }
            extractor.selectTrack(trackIndex)
            val format = extractor.getTrackFormat(trackIndex)
            val width = format.getInteger(MediaFormat.KEY_WIDTH)
            val height = format.getInteger(MediaFormat.KEY_HEIGHT)

            // 获取芯片检测结果和视频尺寸
            val isGoogle = RomUtils.isGoogle()
            val isDimensity7000Chip = ChipDetectionUtils.isDimensityChipAbove7000Cached()
            val chip = ChipDetectionUtils.isDimensityChipCached()
            // Alignment is 16 unless RomUtils.isGoogle() or the chip check is true, in which case
            // it is 128. The value sizes the encoder and is passed to processFrame.
            val needsSpecialHandling = !isGoogle && !chip
            val alignment = if (needsSpecialHandling) 16 else 128
            val alignedWidth = AppUtil.align(width, alignment)
            val alignedHeight = AppUtil.align(height, alignment)
            // Duration in microseconds becomes milliseconds and defaults to 0; frame rate defaults
            // to 30 and mime to AVC when the format lacks them.
            val durationMs = TimeUnit.MICROSECONDS.toMillis(format.getLongOrDefault(MediaFormat.KEY_DURATION, 0L))
            val frameRate = format.getIntegerOrDefault(MediaFormat.KEY_FRAME_RATE, 30)
            val mimeType = format.getStringOrDefault(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC)
            // Only used for the progress percentage: 30 fps over 10 seconds gives 300 frames.
            val totalFrames = (frameRate * durationMs.toSeconds()).toInt()

            LogUtils.e(GsonUtils.toJson(format))

            LogUtils.i("========== processVideoStreaming 输入视频: $inputPath ==========")
            LogUtils.i("========== processVideoStreaming 输入时长: ${durationMs.toSeconds()}秒 (${durationMs}ms) ==========")
            LogUtils.i("========== processVideoStreaming 输出视频: $outputPath ==========")

            // No surface is given, so decoded frames are read as Image objects from the output
            // buffers.
            val decoder = MediaCodec.createDecoderByType(mimeType)
            decoder.configure(format, null, null, 0)
            decoder.start()
            decoderWrapper = decoder

            // 2. 混合器初始化，编码器在首帧到达时创建
            val muxerRef = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            muxer = muxerRef

            val decoderBufferInfo = MediaCodec.BufferInfo()
            val encoderBufferInfo = MediaCodec.BufferInfo()
            var decoderInputDone = false
            var decoderOutputDone = false
            var encoderInputDone = false
            var encoderOutputDone = false
            // -1 lets the first frame keep its own timestamp: a pts of 0 is not <= -1, so it is
            // used as is.
            var lastPresentationTimeUs: Long = -1L
            var noOutputCounter = 0
            var needsCrop = false

            // 卡顿检测相关变量
            var lastFrameProcessedTime = System.currentTimeMillis()
            var lastProcessedFramesCount = 0

            // 检测HDR格式
            val hdrFormat = HDRUtils.detectHDR(originFile)

            while (!encoderOutputDone) {
                // 检查任务是否被取消
                if (isTaskCancelled) {
                    LogUtils.i("视频处理任务已取消，停止处理")
                    released = true
                    safeReleaseResources(extractor, decoderWrapper, encoderWrapper, muxer, muxerStarted)
                    callback(0L, false, "任务已取消", null, null, null, false)
                    return
                }

                val currentTime = System.currentTimeMillis()

                // 检测卡顿：如果超过一段时间没有处理任何帧，认为卡顿
                if (currentTime - lastFrameProcessedTime > STUCK_DETECTION_TIMEOUT_MS) {
                    if (frameCount == lastProcessedFramesCount) {
                        LogUtils.e("视频处理卡住")
                        BurialHelper.track("处理页#打码取消", "视频处理卡住")
                        callback(0L, false, "", null, null, null, false)
                        return
                    }
                }

                // 1. 发送数据到解码器
                if (!decoderInputDone) {
                    val inputBufferIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC)
                    if (inputBufferIndex >= 0) {
                        val decoderInputBuffer = decoder.getInputBuffer(inputBufferIndex)!!
                        val sampleSize = extractor.readSampleData(decoderInputBuffer, 0)
                        val sampleFlags = extractor.sampleFlags
                        var flags = 0
                        if ((sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC) != 0) flags = flags or MediaCodec.BUFFER_FLAG_KEY_FRAME
                        if ((sampleFlags and MediaExtractor.SAMPLE_FLAG_PARTIAL_FRAME) != 0) flags = flags or MediaCodec.BUFFER_FLAG_PARTIAL_FRAME
                        if (sampleSize > 0) {
                            decoder.queueInputBuffer(inputBufferIndex, 0, sampleSize, extractor.sampleTime, flags)
                            extractor.advance()
                        } else {
                            decoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            decoderInputDone = true
                        }
                    }
                }

                // 2. 处理解码器输出
                var outputBufferIndex = decoder.dequeueOutputBuffer(decoderBufferInfo, TIMEOUT_USEC)
                // Drains every ready decoder output in this pass, waiting up to 100 ms for each
                // one.
                while (outputBufferIndex >= 0) {
                    // At decoder EOS, the encoder gets EOS if it exists. encoderInputDone is set
                    // either way, and the forced-finish counter below covers an EOS that could not
                    // be queued.
                    if (decoderBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        LogUtils.i("解码器输出结束")
                        decoderOutputDone = true
                        if (!encoderInputDone) {
                            encoderWrapper?.let {
                                LogUtils.i("解码器输出结束1")
                                signalEncoderEOS(it)
                            }
                            encoderInputDone = true
                        }
                    }

                    // 处理解码后的帧
                    val image = AppUtil.safeGetOutputImage(decoder, outputBufferIndex)
                    if (image != null) {
                        image.use { img ->
                            if (img.format != ImageFormat.YUV_420_888) {
                                // 首帧格式不支持，释放资源并重置
                                if (isFirstDecoder) {
                                    released = true
                                    safeReleaseResources(extractor, decoderWrapper, encoderWrapper, muxer, muxerStarted)
                                    resetAction.invoke()
                                    return
                                }
                            } else {
                                isFirstDecoder = false
                                var yuvData: ByteArray? = null
                                // I420 is made from the image and then converted to NV21. The
                                // finally offers the NV21 array to yuvDataPool, which keeps it
                                // only if its length equals the pool size.
                                val proByte = try {
                                    val i420Data = LibYuv.imageToI420(img, 0)
                                    val nv21Data = LibYuv.i420ToNv21(i420Data, img.width, img.height)
                                    yuvData = nv21Data
                                    // The post-increment passes 0 for the first frame, which
                                    // processFrame treats as the first frame for the chat model.
                                    val processed = processFrame(alignment, nv21Data, img.width, img.height, frameCount++, lists, null, isDimensity7000Chip)
                                    LogUtils.i("芯片：$isDimensity7000Chip::$chip")
                                    processed
                                } finally {
                                    yuvData?.let { yuvDataPool.recycle(it) }
                                }

                                if (isTaskCancelled) {
                                    LogUtils.i("视频处理任务已取消，停止处理")
                                    released = true
                                    safeReleaseResources(extractor, decoderWrapper, encoderWrapper, muxer, muxerStarted)
                                    callback(0L, false, "任务已取消", null, null, null, false)
                                    return
                                }

                                // 发送打码进度通知（每10帧及最后一帧发送一次，避免过于频繁）
                                if (frameCount % 10 == 0 || frameCount == totalFrames) {
                                    // 按估算的总帧数计算进度
                                    scope.launch {
                                        val percentage = AppUtil.calculatePercentage(frameCount, totalFrames)
                                        sendProgress(percentage, getString(R.string.masking_in_progress))
                                    }
                                }

                                // 首帧到达时创建编码器，尺寸未按对齐值对齐时使用对齐尺寸
                                var encoder = encoderWrapper
                                // The encoder is sized from the source dimensions: 1920x1080 with
                                // alignment 16 fails the check (1080 % 16 = 8), so the aligned
                                // size is used and needsCrop is true.
                                if (encoder == null) {
                                    val encoderWidth: Int
                                    val encoderHeight: Int
                                    if (width % alignment == 0 && height % alignment == 0) {
                                        encoderWidth = width
                                        encoderHeight = height
                                        needsCrop = false
                                        LogUtils.e("编码器配置: ${encoderWidth}x${encoderHeight} (原始尺寸)，对齐尺寸: ${alignedWidth}x${alignedHeight}:$bitRate")
                                    } else {
                                        encoderWidth = alignedWidth
                                        encoderHeight = alignedHeight
                                        needsCrop = true
                                        LogUtils.e("编码器配置: ${encoderWidth}x${encoderHeight} (对齐尺寸，需要FFmpeg裁剪)，原始尺寸: ${width}x${height}:$bitRate")
                                    }

                                    val outputFormat = MediaFormat.createVideoFormat(mimeType, encoderWidth, encoderHeight)
                                    outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
                                    outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
                                    // One-second key-frame interval; the bitrate and frame rate
                                    // come from the caller and the source track.
                                    outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
                                    LogUtils.i("pix::$pix")
                                    AppUtil.setColorFormatFor10Bit(outputFormat, pix)

                                    // When HDR is detected, its color info is converted for
                                    // MediaFormat; if that fails, BT.709 limited-range SDR values
                                    // are written instead.
                                    if (hdrFormat != null) {
                                        try {
                                            val(colorStandard, colorTransfer, colorRange) = HDRUtils.convertFFmpegColorInfoToMediaFormat(hdrFormat.colorSpace, hdrFormat.colorTransfer, hdrFormat.colorPrimaries)
                                            outputFormat.setInteger(MediaFormat.KEY_COLOR_STANDARD, colorStandard)
                                            outputFormat.setInteger(MediaFormat.KEY_COLOR_TRANSFER, colorTransfer)
                                            outputFormat.setInteger(MediaFormat.KEY_COLOR_RANGE, colorRange)
                                            LogUtils.i("编码器色彩设置完成 - Standard: $colorStandard, Transfer: $colorTransfer, Range: $colorRange")
                                        } catch (e: Exception) {
                                            LogUtils.e("设置编码器色彩信息失败", e)
                                            // 使用默认的BT.709设置
                                            outputFormat.setInteger(MediaFormat.KEY_COLOR_STANDARD, MediaFormat.COLOR_STANDARD_BT709)
                                            outputFormat.setInteger(MediaFormat.KEY_COLOR_TRANSFER, MediaFormat.COLOR_TRANSFER_SDR_VIDEO)
                                            outputFormat.setInteger(MediaFormat.KEY_COLOR_RANGE, MediaFormat.COLOR_RANGE_LIMITED)
                                        }
                                    }

                                    // Google 设备使用的编码参数
                                    if (isGoogle) {
                                        outputFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh)
                                        outputFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel42)
                                        outputFormat.setInteger("vendor.qti-ext-enc-preprocess-mode", 1)
                                        outputFormat.setInteger("vendor.qti-ext-enc-caps-ltr.max-count", 0)
                                    }

                                    // The encoder is always AVC, even when the decoder used
                                    // another mime type.
                                    encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
                                    encoderWrapper = encoder
                                    // A configure or start failure ends the run through
                                    // resetAction, after releasing everything.
                                    try {
                                        encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                                        encoder.start()
                                    } catch (e: Exception) {
                                        LogUtils.i("报错了啊${GsonUtils.toJson(e)}")
                                        released = true
                                        safeReleaseResources(extractor, decoderWrapper, encoderWrapper, muxer, muxerStarted)
                                        resetAction.invoke()
                                        return
                                    }
                                }

                                // 送入编码器
                                val encoderInputBufferIndex = encoder.dequeueInputBuffer(TIMEOUT_USEC)
                                if (encoderInputBufferIndex >= 0) {
                                    val encoderInputBuffer = encoder.getInputBuffer(encoderInputBufferIndex)
                                    if (encoderInputBuffer != null) {
                                        encoderInputBuffer.clear()
                                        val yuvSize = alignedWidth * alignedHeight * 3 / 2
                                        LogUtils.e("alignedWidth::$alignedWidth</div>alignedHeight</div>$alignedHeight</div>width::$width::height::$height::img.width:${img.width},img.height:${img.height}")
                                        // The copy is capped at the buffer capacity, so a frame
                                        // larger than the buffer is cut off, never overflowed.
                                        val size = minOf(encoderInputBuffer.capacity(), proByte.size)
                                        encoderInputBuffer.put(proByte, 0, size)
                                        val pts = decoderBufferInfo.presentationTimeUs
                                        // Timestamps must rise: a negative pts becomes 0, and a
                                        // repeated or earlier one becomes the last plus 33333 µs,
                                        // so 1000000 after 1000000 becomes 1033333.
                                        val validPts = when {
                                            pts < 0 -> 0L
                                            pts <= lastPresentationTimeUs -> lastPresentationTimeUs + 33333
                                            else -> pts
                                        }
                                        lastPresentationTimeUs = validPts
                                        encoder.queueInputBuffer(encoderInputBufferIndex, 0, size, validPts, 0)
                                    }
                                }

                                // 处理成功，更新卡顿检测时间
                                lastFrameProcessedTime = System.currentTimeMillis()
                                lastProcessedFramesCount = frameCount
                            }
                        }
                    } else {
                        // A missing image on the first frame aborts like an unsupported format;
                        // later missing images are only counted.
                        if (isFirstDecoder) {
                            released = true
                            safeReleaseResources(extractor, decoderWrapper, encoderWrapper, muxer, muxerStarted)
                            resetAction.invoke()
                            return
                        }
                        frameCount++
                    }
                    // No surface means nothing to render, so each output buffer is simply handed
                    // back to the decoder.
                    decoder.releaseOutputBuffer(outputBufferIndex, false)
                    outputBufferIndex = decoder.dequeueOutputBuffer(decoderBufferInfo, TIMEOUT_USEC)
                }

                // 3. 处理编码器输出
                val encoder = encoderWrapper
                // One encoder output is taken per pass; the loop ends when that output carries
                // EOS, or by force.
                if (encoder != null) {
                    val encoderOutputBufferIndex = encoder.dequeueOutputBuffer(encoderBufferInfo, TIMEOUT_USEC)
                    if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        try {
                            val newFormat = encoder.outputFormat
                            LogUtils.i("编码器输出格式: $newFormat")
                            // The encoder's format is cleaned by FileUtil before it becomes the
                            // muxer track; a failure here ends the run through resetAction.
                            FileUtil.removeDolbyVisionParameters(newFormat)
                            outputTrackIndex = muxer.addTrack(newFormat)
                            if (!muxerStarted) {
                              muxer.start()
                              muxerStarted = true
                          }
                        } catch (e: Exception) {
                            LogUtils.e("添加轨道失败: ${e.message}")
                            released = true
                            safeReleaseResources(extractor, decoderWrapper, encoderWrapper, muxer, muxerStarted)
                            resetAction.invoke()
                            return
                        }
                    } else if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // 编码器卡住检测：解码已完成但编码器长时间无输出时强制结束
                        noOutputCounter++
                        LogUtils.d("编码器超时等待: $noOutputCounter/50")
                        // More than 50 empty polls in a row after decoder EOS (each up to 100 ms)
                        // end the loop without an encoder EOS. The short sleep keeps the polling
                        // from spinning once input has ended.
                        if (decoderOutputDone && encoderInputDone && noOutputCounter > 50) {
                            LogUtils.w("强制结束：解码已完成但编码器长时间无响应")
                            encoderOutputDone = true
                        }
                        if (decoderInputDone && !encoderOutputDone) {
                            Thread.sleep(5L)
                        }
                    } else if (encoderOutputBufferIndex in 0 until Int.MAX_VALUE) {
                        try {
                            val encodedData = encoder.getOutputBuffer(encoderOutputBufferIndex)
                            if (encodedData != null) {
                                // Buffers are written only after the muxer has started and only
                                // when they carry data; the offset and limit select the encoded
                                // bytes.
                                if (muxerStarted && encoderBufferInfo.size > 0) {
                                    encodedData.position(encoderBufferInfo.offset)
                                    encodedData.limit(encoderBufferInfo.offset + encoderBufferInfo.size)
                                    muxer.writeSampleData(outputTrackIndex, encodedData, encoderBufferInfo)
                                }
                                if (encoderBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                                    LogUtils.d("Sent EOS to encoder2")
                                    encoderOutputDone = true
                                }
                            }
                        } catch (e: Exception) {
                            LogUtils.e("写入样本数据失败: ${e.message}")
                        } finally {
                            // The buffer goes back to the encoder even when writing failed;
                            // noOutputCounter is reset after each real buffer.
                            encoder.releaseOutputBuffer(encoderOutputBufferIndex, false)
                        }
                        noOutputCounter = 0
                    }
                }
            }
            try {
                LogUtils.i("========== processVideoStreaming 完成: 输出时长=${AppUtil.analyzeVideoInfo(outputPath).duration}秒, 处理帧数=$frameCount ==========")
            } catch (e: Exception) {
                LogUtils.e("无法分析输出视频: ${e.message}")
            }
            // The success callback runs here, before the finally block below stops the muxer and
            // releases the codecs.
            callback(durationMs, true, outputPath, null, width, height, needsCrop)
        } catch (e: Exception) {
            LogUtils.e("本地算法打码报错：${GsonUtils.toJson(e)}")
            BurialHelper.track("处理页#打码取消", "本地算法打码报错:${e.message}")
            // Only non-converted input takes the resetAction path; the calls from damaFfmpegAction
            // pass istransf true, so their errors reach the callback instead.
            if(!istransf){
                LogUtils.i("可走服务器")
                if (!released) {
                    released = true
                    safeReleaseResources(extractor, decoderWrapper, encoderWrapper, muxer, muxerStarted)
                }
                resetAction.invoke()
            } else {
                callback(0L, false, e.message, null, null, null, false)
            }
        } finally {
            if (!released) {
                safeReleaseResources(extractor, decoderWrapper, encoderWrapper, muxer, muxerStarted)
            }
        }
    }





    /**
     * 处理完成结果
     */
    internal fun processDamaResult(
        outputPath: String,
        actions: ArrayList<String>? = null,
        previewDuration: Double,
        width: Int,
        height: Int,
        bitrate: Long,
        originFile: String,
    ) {
        LogUtils.i("========== processDamaResult 输入: $outputPath ==========")
        try {
            val actualInfo = AppUtil.analyzeVideoInfo(outputPath)
            LogUtils.i("========== processDamaResult 输入时长: ${actualInfo.duration}秒, 预期时长: ${previewDuration}秒 ==========")
        } catch (e: Exception) {
            LogUtils.e("无法分析processDamaResult输入视频: ${e.message}")
        }
        runOnUiThread {
            val videoInfo = AppUtil.analyzeVideoInfo(originFile)
            val identityList = generateIdentityList()
            // The identity list and the source video info (as JSON) are sent with mDamaId; a null
            // result stops the flow here.
            mViewModel.markDamaResult(
                mDamaId, request = MarkDamaResultRequest(
                    identityList, "", "multipart/form-data", GsonUtils.toJson(videoInfo)
                )
            ).observe(this) { result ->
                LogUtils.d("本地算法打码任务完成" + GsonUtils.toJson(result))
                if (result != null) {
                    damaPutUrl = result.put_url

                    mViewModel.getDaMaOrderState(mDamaId).observe(this) { orderState ->
                        if (orderState != null && orderState.state == "PAID" && !orderState.need_free_pay) {
                            jumpToComplete(outputPath, actions, outputPath)
                        } else {
                            // The app language wins when set; otherwise the system language is
                            // used, and "en" is the last default.
                            val language =
                                if (TextUtils.isEmpty(DataStoreManager.getData("app_language", ""))) {
                                    DataStoreManager.getData(
                                        "system_language", "en"
                                    )
                                } else {
                                    DataStoreManager.getData("app_language", "en")
                                }
                            // A watermark image cached for this language is used directly;
                            // otherwise the bitmap is fetched, and a null bitmap skips the
                            // watermark.
                            if (File(
                                    cacheDir, "${language}_quavoria_water.png"
                                ).exists()
                            ) {
                                videoAddWater(
                                    outputPath,
                                    previewDuration,
                                    width,
                                    height,
                                    bitrate,
                                    actions,
                                    File(cacheDir, "${language}_quavoria_water.png").path
                                )
                            } else {
                                mViewModel.getWaterParams(this).observe(this) { bitmap ->
                                    if (bitmap != null) {
                                        lifecycleScope.launch {
                                            addWaterMark(
                                                context = this@MaskEditActivity,
                                                bitmap = bitmap,
                                                language = language,
                                                outputPath = outputPath,
                                                previewDuration = previewDuration,
                                                width = width,
                                                height = height,
                                                bitrate = bitrate,
                                                actions = actions
                                            )
                                        }
                                    } else {
                                        jumpToComplete(outputPath, actions, outputPath)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 为视频添加水印，完成后跳转到完成页
     */
    fun videoAddWater(
        outputPath: String,
        previewDuration: Double,
        width: Int,
        height: Int,
        bitrate: Long,
        actions: ArrayList<String>? = null,
        bitmap: String?
    ) {
        val outputFile = File(cacheDir, FileUtil.generateVideoFileName("water"))
        AppUtil.videoAddWater(
            outputPath,
            outputFile.path,
            bitmap!!,
            previewDuration,
            width,
            height,
            270,
            126,
            bitrate.toInt(),
            checkCancelled = { isTaskCancelled },
            onProgress = { progress, _ ->
                scope.launch {
                    sendVideoAddWaterProgress(this@MaskEditActivity, progress)
                }
            },
            onComplete = {
                if (it) {
                    jumpToComplete(outputFile.path, actions, outputPath)
                } else {
                    outputFile.delete()
                    jumpToComplete(outputPath, actions, outputPath)
                }
            }
        )
    }

    /**
     * 向MediaCodec发送EOS信号，正式终止编码器
     */
    private fun signalEncoderEOS(encoder: MediaCodec) {
        val inputBufferIndex = encoder.dequeueInputBuffer(TIMEOUT_USEC)
        if (inputBufferIndex >= 0) {
            encoder.queueInputBuffer(
                inputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM
            )
            LogUtils.d("Sent EOS to encoder")
        }
    }

    /**
     * 处理单帧
     */
    private fun processFrame(
        format: Int,
        frame: ByteArray,
        width: Int,
        height: Int,
        count: Int,
        lists: List<PrivacyDataResult>? = null,
        water: Bitmap?,
        isDimensity: Boolean
    ): ByteArray {
        var processedData: ByteArray? = null
        try {
            // 每个JNI调用都在专用线程执行，并设置5秒超时避免卡死
            val bgrTask = FutureTask { mBlurCode.nv21ToBgrData(frame, width, height) }
            jniExecutor.execute(bgrTask)
            processedData = bgrTask.get(5, TimeUnit.SECONDS)
            if (processedData == null) {
                LogUtils.i("本打算法打码，nv21转bgr 失败========")
                return frame
            }
            val firstFrame = count == 0

            // Only one scene block can match, since cachedSceneKey holds one value. A null result
            // from that scene's call keeps the unmasked BGR data.
            if (cachedSceneKey == "person") {
                val task = FutureTask {
                    // faceFacesVideoMask gets the frame index and the activity's frameCount field,
                    // not the loop's local counter.
                    mBlurCode.faceFacesVideoMask(
                        processedData!!, width, height, count, frameCount
                    )
                }
                jniExecutor.execute(task)
                processedData = task.get(5, TimeUnit.SECONDS) ?: processedData
            }

            if (cachedSceneKey == "plate") {
                val task = FutureTask {
                    mBlurCode.plateVideoMask(processedData!!, width, height, count)
                }
                jniExecutor.execute(task)
                processedData = task.get(5, TimeUnit.SECONDS) ?: processedData
            }

            if (cachedSceneKey == "chat") {
                val task = FutureTask {
                    mBlurCode.chatVideoMask(
                        lists.orEmpty().toTypedArray(), processedData!!, width, height, firstFrame
                    )
                }
                jniExecutor.execute(task)
                processedData = task.get(5, TimeUnit.SECONDS) ?: processedData
            }

            if (cachedSceneKey == "privacy") {
                val task = FutureTask {
                    mBlurCode.areaVideoMask(processedData!!, width, height, count)
                }
                jniExecutor.execute(task)
                processedData = task.get(5, TimeUnit.SECONDS) ?: processedData
            }

            val bgrData = processedData
            if (bgrData == null) {
                LogUtils.i("本打算法打码，bgr数据为空========")
                return frame
            }

            // 优先使用 libyuv 转换，失败回退 C++
            val convertTask = FutureTask {
                if (isDimensity) {
                    LibYuvUtil.rgbToNv21(bgrData, width, height, format)
                        ?: mBlurCode.bgrToNv21Data(
                            bgrData, width, height, format, isDimensity
                        )
                } else {
                    LibYuvUtil.bgrToNv12(bgrData, width, height, format)
                        ?: mBlurCode.bgrToNv21Data(
                            bgrData, width, height, format, isDimensity
                        )
                }
            }
            jniExecutor.execute(convertTask)
            val nv21Frame = convertTask.get(5, TimeUnit.SECONDS)
            if (nv21Frame == null) {
                LogUtils.i("本打算法打码，bgr转nv21 失败========")
                return frame
            }
            return nv21Frame
        } catch (e: TimeoutException) {
            LogUtils.e("MaskEditActivity: JNI调用超时 - processFrame")
            BurialHelper.track("打码页#JNI超时", "processFrame")
            return frame
        } catch (e: Exception) {
            LogUtils.e("MaskEditActivity: JNI调用异常 - processFrame: ${e.message}")
            return frame
        } finally {
            // 释放对帧数据的引用
            processedData = null
        }
    }

    /**
     * 安全释放所有资源 - 顺序：停止muxer -> 释放所有资源
     */
    private fun safeReleaseResources(
        extractor: MediaExtractor?,
        decoder: MediaCodec?,
        encoder: MediaCodec?,
        muxer: MediaMuxer?,
        muxerStarted: Boolean
    ) {
        try {
            // 1. 停止并释放muxer
            if (muxerStarted && muxer != null) {
                try {
                    // The failure is logged and release continues, so a stop error does not keep
                    // the muxer from being released.
                    muxer.stop()
                } catch (e: Exception) {
                    LogUtils.e("停止 muxer 出错", e)
                }
            }

            // 各资源单独释放，忽略释放时的异常
            try {
                muxer?.release()
            } catch (e: Exception) {
            }

            // 2. 释放codec，按编、解码器顺序
            try {
                encoder?.release()
            } catch (e: Exception) {
            }

            try {
                decoder?.release()
            } catch (e: Exception) {
            }

            // 3. 释放extractor
            try {
                extractor?.release()
            } catch (e: Exception) {
            }

        } catch (e: Exception) {
            LogUtils.e("释放资源出错", e)
        }
    }


    /**
     * 跳转到打码完成页
     */
    private fun jumpToComplete(
        path: String,
        actions: ArrayList<String>? = null,
        originFile: String
    ) {
        runOnUiThread {
            BurialHelper.track("处理页#保存")
            // 确保ProgressDialog在跳转前被可靠地清理
            blurringProgressDialog?.dismiss()
            MaskCompleteActivity.start(
                this,
                localMedia!!,
                path,
                originFile,
                sceneList as ArrayList<Int>,
                frameCount,
                orderId!!,
                mDamaId,
                damaPutUrl,
                cachedSceneKey
            )
            hideAllFragments()
            // 记录处理完成
            LogUtils.i("MaskEditActivity: ========== MaskEditActivity流程完成 ==========")
        }
    }




    //图片结果处理
    fun processImageResult(sourceBitmap: Bitmap, hasWater: Boolean) {
        mViewModel.getDaMaOrderState(mDamaId).observe(this) { orderState ->
            if (orderState != null && orderState.state == "PAID" && !orderState.need_free_pay) {
                lifecycleScope.launch { savePaidImage(sourceBitmap) }
            } else {
                val cachedWaterParam = mViewModel.getWaterParams(this@MaskEditActivity)
                cachedWaterParam.observe(this@MaskEditActivity) { watermarkBitmap ->
                    if (watermarkBitmap != null) {
                        // Both !! calls require the BGRA conversion and bgrWater to return
                        // non-null; a null there throws inside the observer.
                        val watermarkedBitmap = mBlurCode.bgrWater(
                            sourceBitmap,
                            BitmapUtil.bitmapToBgraByteArray(watermarkBitmap)!!,
                            watermarkBitmap.width,
                            watermarkBitmap.height
                        )
                        lifecycleScope.launch { saveWatermarkedImage(watermarkedBitmap!!, sourceBitmap) }
                    } else {
                        lifecycleScope.launch { saveUnwatermarkedImage(sourceBitmap) }
                    }
                }
            }
        }
    }

    /**
     * 处理隐私信息打码的情况
     */
    private fun handleStyleIdInRangeNegativeTwoToNegativeTen(
        processedResults: List<CombinedResult>,
        resource: Bitmap
    ): Bitmap {
        val privacyDataList = processedResults.map { result ->
            PrivacyDataResult(
                result.imageId,
                result.bitmap,
                result.style,
            )
        }
        LogUtils.i(
            GsonUtils.toJson(
                privacyDataList
            )
        )
        LogUtils.i(GsonUtils.toJson(FileUtil.privateCache))
        val scanInfo = FileUtil.privateCache
        if (scanInfo != null) {
            var privacyMaskBitmap: Bitmap? = safeJniCallSync("privatePrivateMask") {
                mBlurCode.privatePrivateMask(
                    resource,
                    PrivacyDataItem(
                        scanInfo,
                        privacyDataList
                    )
                )
            }
            if (privacyMaskBitmap != null) LogUtils.d("本地算法隐私信息打码成功")
            return privacyMaskBitmap ?: resource
        }

        LogUtils.d("本地算法隐私信息数据丢失")
        return resource
    }


    /**
     * 处理styleId大于2000的情况
     */
    private fun handleStyleIdGreaterThanTwoThousand(
        processedResults: List<CombinedResult>,
        resource: Bitmap
    ): Bitmap {
        val areaData: Array<PlateDataItem?> = processedResults.map { result ->
            val cachedItem = FileUtil.areaCache[result.imageId]
            if (cachedItem != null) {
                PlateDataItem(
                    cachedItem.rect,
                    cachedItem.prob,
                    cachedItem.pts,
                    id = result.imageId,
                    bitmap = result.bitmap,
                    maskType = result.style
                )
            } else {
                null
            }
        }.toTypedArray()
        LogUtils.e(
            GsonUtils.toJson(
                areaData
            )
        )
        val rawDataFromAlgorithm = safeJniCallSync("AreaMask") {
            mBlurCode.AreaMask(
                resource,
                areaData as Array<PlateDataItem>
            )
        }
        var areaMaskBitmap: Bitmap? = rawDataFromAlgorithm
        if (areaMaskBitmap != null) LogUtils.d("本地算法部位打码成功")
        return areaMaskBitmap ?: resource
    }

    /**
     * 处理styleId在0到999之间的情况
     */
    private fun handleStyleIdInRangeZeroToNineHundredNinetyNine(
        processedResults: List<CombinedResult>,
        resource: Bitmap,
        isBig: Boolean
    ): Bitmap {
        val faceData = processedResults.map { result: CombinedResult ->
            PrivacyDataResult(
                result.imageId,
                result.bitmap,
                result.style,
                result.expand_box,
                result.eyes_center,
                result.mouth_corners_similarity,
                result.profile_two_sides_similarity,
                result.box_ori,
                result.box_fmt,
                result.scale ?: 0f
            )
        }
        LogUtils.i(
            GsonUtils.toJson(
                faceData
            )
        )
        // 处理返回结果中的null情况
        val rawDataFromAlgorithm: Bitmap? = safeJniCallSync(
            "faceFacesMask"
        ) {
            mBlurCode.faceFacesMask(
                resource,
                faceData.toTypedArray(),
                isBig
            )
        }
        if (rawDataFromAlgorithm != null) {
            LogUtils.d("本地算法人脸打码成功")
        }

        return rawDataFromAlgorithm ?: resource
    }

    /**
     * 处理styleId在1000到2000之间的情况
     */
    private fun handleStyleIdInRangeThousandToTwoThousand(
        processedResults: List<CombinedResult>,
        resource: Bitmap
    ): Bitmap {
        val plateData: Array<PlateDataItem?> = processedResults.map { result ->
            val cachedItem = FileUtil.plateCache[result.imageId]
            if (cachedItem != null) {
                PlateDataItem(
                    cachedItem.rect,
                    cachedItem.prob,
                    cachedItem.pts,
                    id = result.imageId,
                    bitmap = result.bitmap,
                    maskType = result.style
                )
            } else {
                null
            }
        }.toTypedArray()
        LogUtils.e(
            GsonUtils.toJson(
                plateData
            )
        )
        val rawDataFromAlgorithm = safeJniCallSync("platePlatesMask") {
            mBlurCode.platePlatesMask(
                resource,
                plateData as Array<PlateDataItem>
            )
        }

        // 处理返回结果中的null情况
        var carPlateMaskBitmap: Bitmap? = rawDataFromAlgorithm
        if (carPlateMaskBitmap != null) {
            LogUtils.d("本地算法车牌打码成功")
        }

        return carPlateMaskBitmap ?: resource
    }

    /**
     * 处理styleId小于-10的情况
     */
    private fun handleStyleIdLessThanNegativeTen(
        processedResults: List<CombinedResult>,
        originalBitmap: Bitmap
    ): Bitmap {
        val chatPrivacyData = processedResults.map { result ->
            PrivacyDataResult(
                result.imageId,
                result.bitmap,
                result.style,
                bitmaps = result.bitmaps,
                nickname = result.nicknames
            )
        }
        var processedSecretBitmap: Bitmap? = null

        val privacyData = FileUtil.chatCache
        if (privacyData != null) {
            processedSecretBitmap = safeJniCallSync("chatMask") {
                LogUtils.i(
                    GsonUtils.toJson(
                        privacyData
                    )
                )
                mBlurCode.chatMask(
                    originalBitmap,
                    ChatScanInfoItem(
                        privacyData,
                        chatPrivacyData
                    )
                )
            }
            if (processedSecretBitmap != null) {
                LogUtils.d("本地算法聊天截图打码成功")
            }
        } else {
            LogUtils.d("本地算法聊天截图扫描数据丢失")
        }

        return processedSecretBitmap ?: originalBitmap
    }

    fun generateIdentityList(): List<Identity> {
        // Images with no entry in scanStyleMap are left out, so the list can be shorter than
        // mScanList. The category is the second value of the scanStyleMap pair.
        val identityList = mScanList.mapNotNull { item ->
            val pair = scanStyleMap[item.imageId]
            // For mScanList ids [1, 2, 3] and scanStyleMap {1: (group 5, "a"), 3: (group 7, "b")},
            // the result is [Identity(1, 5, "a"), Identity(3, 7, "b")], in mScanList order.
            pair?.let {
                val group = it.first
                val customNickname = it.second
                Identity(
                    id = item.imageId,
                    style_id = group.id,
                    category = customNickname
                )
            }
        }
        return identityList
    }

    /**
     * Does nothing when the panel is closed. Otherwise it clears the flag, brings the toolbar back
     * and hides the fragment (kept for reuse).
     */
    fun hideStickerFragment() {
        if (!isStickerFragmentVisible) return
        isStickerFragmentVisible = false
        mBinding.bottomTools.visibility = View.VISIBLE
        (supportFragmentManager.findFragmentByTag("StickerFragment") as? StickerFragment)?.let {
            supportFragmentManager.beginTransaction().hide(it).commitAllowingStateLoss()
        }
        mBinding.fragmentContainer.visibility = View.GONE
    }

    /**
     * The data argument is used only when the fragment is created. Afterwards, each show reapplies
     * preloadedFragmentData["Blur"] instead.
     */
    private fun showBlurFragment(data: GroupsResponse) {
        if (isBlurFragmentVisible) return

        hideAllFragments()

        isBlurFragmentVisible = true
        mBinding.bottomTools.visibility = View.INVISIBLE
        mBinding.fragmentContainer.visibility = View.VISIBLE

        var fragment = supportFragmentManager.findFragmentByTag("BlurFragment") as? BlurFragment

        val isNewFragment = fragment == null

        if (isNewFragment) {
            fragment = BlurFragment.newInstance(
                localMedia,
                cachedDamaObject!!,
                "Blur",
                data
            )
            supportFragmentManager.beginTransaction()
                .add(
                    mBinding.fragmentContainer.id,
                    fragment!!,
                    "BlurFragment"
                )
                .commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction().show(fragment!!)
                .commitAllowingStateLoss()
        }

        fragment.setOnHeightUpdatedListener(object : BlurFragment.OnHeightUpdatedListener {
            override fun onHeightUpdated(height: Int) {
            }
        })

        preloadedFragmentData["Blur"]?.let {
            fragment.setData(it)
        }

        if (isNewFragment) {
            mBinding.root.post { // Step 1: Post to UI thread
                fragment.view?.post { // Step 2: Post again in case of delay rendering
                    fragment.onFragmentShown()
                }
            }
        } else {
            fragment.onFragmentShown()
        }
    }

    fun hideBlurFragment() {
        if (!isBlurFragmentVisible) return
        isBlurFragmentVisible = false
        mBinding.bottomTools.visibility = View.VISIBLE
        (supportFragmentManager.findFragmentByTag("BlurFragment") as? BlurFragment)?.let {
            supportFragmentManager.beginTransaction().hide(it).commitAllowingStateLoss()
        }
        mBinding.fragmentContainer.visibility = View.GONE
    }

    /**
     * Same flow as showBlurFragment, using the "MosaicFragment" tag and the "Mosaic" preload
     * entry.
     */
    private fun showMosaicFragment(data: GroupsResponse) {
        if (isMosaicFragmentVisible) return

        hideAllFragments()

        isMosaicFragmentVisible = true
        mBinding.bottomTools.visibility = View.INVISIBLE
        mBinding.fragmentContainer.visibility = View.VISIBLE

        var fragment = supportFragmentManager.findFragmentByTag("MosaicFragment") as? MosaicFragment

        val isNewFragment = fragment == null

        if (isNewFragment) {
            fragment = MosaicFragment.newInstance(
                localMedia,
                cachedDamaObject!!,
                "Mosaic",
                data
            )
            supportFragmentManager.beginTransaction()
                .add(
                    mBinding.fragmentContainer.id,
                    fragment!!,
                    "MosaicFragment"
                )
                .commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction().show(fragment!!)
                .commitAllowingStateLoss()
        }

        fragment.setOnHeightUpdatedListener(object : MosaicFragment.OnHeightUpdatedListener {
            override fun onHeightUpdated(height: Int) {
            }
        })

        preloadedFragmentData["Mosaic"]?.let {
            fragment.setData(it)
        }

        if (isNewFragment) {
            mBinding.root.post {
                fragment.view?.post {
                    fragment.onFragmentShown()
                }
            }
        } else {
            fragment.onFragmentShown()
        }
    }

    fun hideMosaicFragment() {
        if (!isMosaicFragmentVisible) return
        isMosaicFragmentVisible = false
        mBinding.bottomTools.visibility = View.VISIBLE
        (supportFragmentManager.findFragmentByTag("MosaicFragment") as? MosaicFragment)?.let {
            supportFragmentManager.beginTransaction().hide(it).commitAllowingStateLoss()
        }
        mBinding.fragmentContainer.visibility = View.GONE
    }



    /**
     * Same flow as the other panels, using the "CartoonFragment" tag and the "Cartoon" preload
     * entry.
     */
    private fun showCartoonFragment(groupsResponse: GroupsResponse) {
        if (isCartoonFragmentVisible) {
            return  // 已经显示，避免重复操作
        }
        hideAllFragments()
        isCartoonFragmentVisible = true

        // 隐藏底部工具栏
        mBinding.bottomTools.visibility = View.INVISIBLE
        mBinding.fragmentContainer.visibility = View.VISIBLE

        // 使用或创建 Fragment
        val fragmentManager = supportFragmentManager
        var fragment = fragmentManager.findFragmentByTag("CartoonFragment") as? CartoonFragment
        val isNewFragment = fragment == null

        if (isNewFragment) {
            // 创建新 Fragment
            fragment = CartoonFragment.newInstance(localMedia, cachedDamaObject!!, "Cartoon", groupsResponse)
            fragmentManager.beginTransaction()
                .add(mBinding.fragmentContainer.id, fragment, "CartoonFragment")
                .commitAllowingStateLoss()
        } else {
            // 显示已存在的 Fragment
            fragmentManager.beginTransaction()
                .show(fragment!!)
                .commitAllowingStateLoss()
        }

        // 设置高度更新监听器
        fragment.setOnHeightUpdatedListener(object : CartoonFragment.OnHeightUpdatedListener {
            override fun onHeightUpdated(height: Int) {
            }
        })

        // 如果有预加载的数据，立即设置
        val preloadedData = preloadedFragmentData["Cartoon"]
        if (preloadedData != null) {
            fragment.setData(preloadedData)
        }

        // 确保 Fragment 的视图已创建完成后再初始化 UI
        if (isNewFragment) {
            // 新创建的 Fragment，需要等待视图创建完成
            mBinding.root.post {
                fragment.view?.post {
                    fragment.onFragmentShown()
                }
            }
        } else {
            // 已存在的 Fragment，直接初始化
            fragment.onFragmentShown()
        }
    }

    /**
     * 隐藏动漫选择 Fragment，恢复底部工具栏
     */
    fun hideCartoonFragment() {
        if (!isCartoonFragmentVisible) return
        isCartoonFragmentVisible = false

        // 先恢复底部工具栏，再隐藏 Fragment
        mBinding.bottomTools.visibility = View.VISIBLE

        // 隐藏 Fragment（复用，不销毁）
        val fragmentManager = supportFragmentManager
        (fragmentManager.findFragmentByTag("CartoonFragment") as? CartoonFragment)?.let { fragment ->
            fragmentManager.beginTransaction()
                .hide(fragment)
                .commitAllowingStateLoss()
        }
        mBinding.fragmentContainer.visibility = View.GONE
    }

    /**
     * 隐藏换脸 Fragment，恢复底部工具栏
     */
    fun hideFaceFragment() {
        if (!isFaceFragmentVisible) return
        isFaceFragmentVisible = false

        // 先恢复底部工具栏，再隐藏 Fragment
        mBinding.bottomTools.visibility = View.VISIBLE

        // 隐藏 Fragment（复用，不销毁）
        val fragmentManager = supportFragmentManager
        (fragmentManager.findFragmentByTag("FaceFragment") as? FaceFragment)?.let { fragment ->
            fragmentManager.beginTransaction()
                .hide(fragment)
                .commitAllowingStateLoss()
        }
        mBinding.fragmentContainer.visibility = View.GONE
    }

    /**
     * 显示换脸 Fragment
     */
    private fun showFaceFragment(groupsResponse: GroupsResponse) {
        if (isFaceFragmentVisible) {
            return
        }
        hideAllFragments()
        isFaceFragmentVisible = true

        // 隐藏底部工具栏
        mBinding.bottomTools.visibility = View.INVISIBLE
        mBinding.fragmentContainer.visibility = View.VISIBLE

        // 使用或创建 Fragment
        val fragmentManager = supportFragmentManager
        var fragment = fragmentManager.findFragmentByTag("FaceFragment") as? FaceFragment
        val isNewFragment = fragment == null

        if (isNewFragment) {
            // 创建新 Fragment
            fragment = FaceFragment.newInstance(localMedia, cachedDamaObject!!, "wechat_chat_aggregation", groupsResponse)
            fragmentManager.beginTransaction()
                .add(mBinding.fragmentContainer.id, fragment, "FaceFragment")
                .commitAllowingStateLoss()
        } else {
            // 显示已存在的 Fragment
            fragmentManager.beginTransaction()
                .show(fragment!!)
                .commitAllowingStateLoss()
        }

        // 确保 Fragment 的视图已创建完成后再初始化 UI
        if (isNewFragment) {
            // 新创建的 Fragment，需要等待视图创建完成
            mBinding.root.post {
                fragment.view?.post {
                    fragment.onFragmentShown()
                }
            }
        } else {
            // 已存在的 Fragment，直接初始化
            fragment.onFragmentShown()
        }
    }


    /**
     * 显示自定义遮罩 Fragment
     */
    private fun showCustomizeMaskFragment(groupsResponse: GroupsResponse) {
        if (isCustomizeMaskFragmentVisible) {
            return  // 已经显示，避免重复操作
        }
        hideAllFragments()
        isCustomizeMaskFragmentVisible = true

        // 隐藏底部工具栏
        mBinding.bottomTools.visibility = View.INVISIBLE
        mBinding.fragmentContainer.visibility = View.VISIBLE

        // 使用或创建 Fragment
        val fragmentManager = supportFragmentManager
        var fragment = fragmentManager.findFragmentByTag("CustomizeMaskFragment") as? CustomizeMaskFragment
        val isNewFragment = fragment == null

        if (isNewFragment) {
            // 创建新 Fragment
            fragment = CustomizeMaskFragment.newInstance(localMedia, cachedDamaObject!!, "Customize", groupsResponse)
            fragmentManager.beginTransaction()
                .add(mBinding.fragmentContainer.id, fragment, "CustomizeMaskFragment")
                .commitAllowingStateLoss()
        } else {
            // 显示已存在的 Fragment
            fragmentManager.beginTransaction()
                .show(fragment!!)
                .commitAllowingStateLoss()
        }

        // 设置高度更新监听器
        fragment.setOnHeightUpdatedListener(object : CustomizeMaskFragment.OnHeightUpdatedListener {
            override fun onHeightUpdated(height: Int) {
            }
        })

        // 如果有预加载的数据，立即设置
        val preloadedData = preloadedFragmentData["Customize"]
        if (preloadedData != null) {
            fragment.setData(preloadedData)
        }

        // 确保 Fragment 的视图已创建完成后再初始化 UI
        if (isNewFragment) {
            // 新创建的 Fragment，需要等待视图创建完成
            mBinding.root.post {
                fragment.view?.post {
                    fragment.onFragmentShown()
                }
            }
        } else {
            // 已存在的 Fragment，直接初始化
            fragment.onFragmentShown()
        }
    }

    /**
     * 隐藏自定义遮罩 Fragment，恢复底部工具栏
     */
    fun hideCustomizeMaskFragment() {
        if (!isCustomizeMaskFragmentVisible) return
        isCustomizeMaskFragmentVisible = false

        // 先恢复底部工具栏，再隐藏 Fragment
        mBinding.bottomTools.visibility = View.VISIBLE

        // 隐藏 Fragment（复用，不销毁）
        val fragmentManager = supportFragmentManager
        (fragmentManager.findFragmentByTag("CustomizeMaskFragment") as? CustomizeMaskFragment)?.let { fragment ->
            fragmentManager.beginTransaction()
                .hide(fragment)
                .commitAllowingStateLoss()
        }
        mBinding.fragmentContainer.visibility = View.GONE
    }


    /**
     * Back closes the first open panel in this order; with none open, it shows the exit popup.
     * super.onBackPressed is not called, so leaving always goes through ExitDialog's onExit.
     */
    override fun onBackPressed() {
        if (isStickerFragmentVisible) {
            hideStickerFragment()
        } else if (isBlurFragmentVisible) {
            hideBlurFragment()
        } else if (isMosaicFragmentVisible) {
            hideMosaicFragment()
        }  else if (isCartoonFragmentVisible) {
            hideCartoonFragment()
        } else if (isCustomizeMaskFragmentVisible) {
            hideCustomizeMaskFragment()
        } else if (isFaceFragmentVisible) {
            hideFaceFragment()
        } else {
            showCloseDialog()
        }
    }


    /**
     * Pauses playback and polling, cancels whichever fake-progress job is running and detaches the
     * player listener. isTaskCancelled is not set, so chained requests continue in the background.
     */
    override fun onPause() {
        super.onPause()
        exoPlayer?.pause()
        stopProgressUpdate()

        // 取消处理任务
        fakeProgressJob?.cancel()

        // 暂停播放器监听
        exoPlayer?.let { player ->
            playerListener?.let { listener ->
                player.removeListener(listener)
            }
        }
    }

    /**
     * Reattaches the view and listener. Polling restarts here only when the player is already
     * playing; otherwise the next STATE_READY starts it.
     */
    override fun onResume() {
        super.onResume()
        if (isVideo && exoPlayer != null) {
            // 恢复播放器视图与监听
            mBinding.playerView.player = exoPlayer
            exoPlayer?.let { player ->
                playerListener?.let { listener ->
                    player.addListener(listener)
                }
            }

            if (exoPlayer?.isPlaying == true) {
                startProgressUpdate()
            }
        }
        // 注意：不恢复处理任务
    }

    /**
     * Closes both dialogs, stops every job and the player, and detaches all chain observers.
     * Background decode loops are not told to stop, since isTaskCancelled is left unchanged.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils.i("MaskEditActivity: onDestroy 开始")

        // 关闭模糊处理进度对话框
        blurringProgressDialog?.dismiss()
        blurringProgressDialog = null
        carttonblurringProgressDialog?.dismiss()
        carttonblurringProgressDialog = null

        // 停止进度更新
        stopFakeProgressUpdate()

        // 清空进度文本样式对象
        currentTimeColorSpan = null
        totalTimeColorSpan = null
        lastCurrentTimeStr = ""
        lastTotalTimeStr = ""

        stopProgressUpdate()
        // 移除播放器监听器
        exoPlayer?.let { player ->
            playerListener?.let { listener ->
                player.removeListener(listener)
            }
        }
        playerListener = null
        // 释放播放器
        exoPlayer?.release()
        exoPlayer = null

        // 取消所有协程任务
        progressUpdateJob?.cancel()
        progressUpdateJob = null
        mCartoonJob?.cancel()
        mCartoonJob = null
        fakeProgressJob?.cancel()
        fakeProgressJob = null

        //释放观察者
        createOrderLiveData?.removeObservers(this)
        createOrderLiveData = null
        putLiveData?.removeObservers(this)
        putLiveData = null
        generateDamaRecordLiveData?.removeObservers(this)
        generateDamaRecordLiveData = null
        getAlgorithmDetailLiveData?.removeObservers(this)
        getAlgorithmDetailLiveData = null

        // 清理 Adapter 和相关引用，释放内存
        adapter = null
        // 清理其他可能持有大量数据的引用
        cartoonScanItem.clear()

        // 清理对象池
        try {
            // Touching the lazy pools here creates them if they were never used; creating them
            // only builds empty deques.
            yuvDataPool.clear()
            bgrDataPool.clear()
            LogUtils.i("MaskEditActivity: 对象池已清空，释放内存")
        } catch (e: Exception) {
            LogUtils.e("MaskEditActivity: 清空对象池失败: ${e.message}")
        }

        // 注意：不在这里关闭全局 JNI 执行器
        LogUtils.i("MaskEditActivity: 使用全局 JNI 执行器，不在 Activity 中关闭")

        LogUtils.i("MaskEditActivity: onDestroy 完成")
    }



    /**
     * Climbs from 10 in steps of 2 every 200 ms: 10, 12, ..., 94, then 96 is capped to 95, which
     * is 43 updates in about 8.6 s. It then repeats 95 every 100 ms until the task is cancelled or
     * the job is cancelled.
     */
    private fun startFakeProgressUpdate() {
        fakeProgressJob = scope.launch {
            try {
                var progress = 10
                while (progress < 95 && !isTaskCancelled) {
                    // 更新显示计算中状态
                    sendProgress(progress, getString(R.string.masking_in_progress))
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

    /**
     * Also stops the cartoon segment progress, because both use the fakeProgressJob field.
     */
    internal fun stopFakeProgressUpdate() {
        fakeProgressJob?.cancel()
        fakeProgressJob = null
    }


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
            synchronized(pool) {
                // Takes the oldest pooled array, or allocates a new one of maxSize bytes when the
                // pool is empty.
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
        val ivStyleDisplayUrl: String? = null          // 显示的url
    )
}
