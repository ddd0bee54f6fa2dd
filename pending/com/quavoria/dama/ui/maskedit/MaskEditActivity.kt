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

class MaskEditActivity : BaseActivity<ActivityMaskEditBinding>(ActivityMaskEditBinding::inflate) {

    companion object {
        const val EXTRA_LOCAL_MEDIA = "extra_local_media"
    }

    private var scene_key: String? = null // 场景key
    private var mDamaId: Int = 0
    private var mScanId: Int = 0
    private var mScanList: MutableList<ScanList> = mutableListOf<ScanList>()
    private var localMedia: LocalMedia? = null
    private var path: String? = null
    private val selectedScanItem: HashMap<Int, ScanList> = HashMap()
    val scanStyleMap: MutableMap<Int, Pair<GroupBean, String>> = mutableMapOf()  // 扫描项与样式的映射
    private val cartoonScanItem: HashMap<String, CartoonBean> = HashMap()
    private var adapter: ScanListAdapter? = null
    private var blurringProgressDialog: BlurringProgressDialog? = null
    private var carttonblurringProgressDialog: CartoonBlurringProgressDialog? = null
    private var isMosaicFragmentVisible = false
    private var isFaceFragmentVisible = false
    private var isBlurFragmentVisible = false
    private var isCartoonFragmentVisible = false
    private var isCustomizeMaskFragmentVisible = false
    private var isStickerFragmentVisible = false
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0
    private var mCartoonJob: Job? = null
    private var finalPath: String? = null
    private var finalWmPath: String? = null
    private var isTaskCancelled = false

    private var progressUpdateJob: Job? = null
    private var fakeProgressJob: Job? = null
    private var segmentFakeProgress = 0
    private var isFirstDecoder = false
    private val mapping: Map<String, String> = mapOf(
        "PERSON" to "人脸",
        "PLATE" to "车牌",
        "CHAT" to "微信隐私",
        "PRIVACY" to "隐私部位",
        "SENSITIVE" to "重要信息",
    )
    private var cachedSceneKey: String? = null
    private var cachedDamaObject: String? = null
    private var totalSize: Long = 0L
    private var toolbarFragment: ToolbarFragment? = null

    // 实时时间监听相关
    private var currentTimeColorSpan: ForegroundColorSpan? = null
    private var totalTimeColorSpan: ForegroundColorSpan? = null
    private var playerListener: Player.Listener? = null
    private var lastCurrentTimeStr: String = ""
    private var lastTotalTimeStr: String = ""

    // 打码任务相关
    private var damaPutUrl: String? = null
    private var orderId: String? = null

    // 创建ViewModel
    private val mViewModel: MaskEditViewModel by viewModels()

    // LiveData引用
    private var getAlgorithmDetailLiveData: androidx.lifecycle.LiveData<*>? = null
    private var putLiveData: androidx.lifecycle.LiveData<*>? = null
    private var createOrderLiveData: androidx.lifecycle.LiveData<*>? = null
    private var generateDamaRecordLiveData: androidx.lifecycle.LiveData<*>? = null

    private val mBlurCode: BlurCode
        get() = BlurCodeManager.getInstance()

    val scope: LifecycleCoroutineScope
        get() = lifecycleScope

    // 视频播放相关
    private var exoPlayer: ExoPlayer? = null
    private var frameCount = 0
    private var selectedOption = 0 // 0:大 1:中
    private val TIMEOUT_USEC: Long = 10000 // 10毫秒超时

    private val STUCK_DETECTION_TIMEOUT_MS = 10000L // 10秒超时

    private var isAll = true
    private var isVideo: Boolean = false
    private var isSeeking = false
    private var hasSeekedToStart = false

    // 当前选中的样式组
    var currentGroupBean: GroupBean? = null

    // 上一次使用的样式组
    private var lastGroupBean: GroupBean? = null

    // 更新样式前的状态
    private var beforeUpdateStyleState: BeforeUpdateStyleState? = null
    private var lastCompletedNum = -1

    // 从Intent接收的场景列表
    var sceneList: MutableList<Int> = mutableListOf()

    private val preloadedFragmentData: MutableMap<String, GroupResponse> = mutableMapOf()

    // YUV / BGR 帧数据的复用池
    private val yuvDataPool by lazy { ByteArrayPool(3110400, 3) }
    private val bgrDataPool by lazy { ByteArrayPool(6220800, 3) }

    private val jniExecutor: ExecutorService = GlobalJNIExecutor.executor
    private val jniDispatcher: CoroutineDispatcher by lazy { jniExecutor.asCoroutineDispatcher() }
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
            // Returns null on timeout or on any exception, so callers cannot tell a failure from a
            // block that returned null itself.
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
            // The calling thread blocks for up to timeoutMs; on timeout the task is left running
            // on jniExecutor and only the wait ends.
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

    fun getImageStyles(): Map<Int, ScanListStyle>? {
        return adapter?.tempStyles
    }

    fun getIsAll(): Boolean {
        return isAll
    }

    // 样式按钮不可见时视为全部扫描
    fun getAllScan(): Boolean {
        // Derived from view state, so any change to ivStyle visibility changes this result.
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

        // With no adapter, imagesToRemove is null and nothing is sent.
        adapter?.setTempStyles(updatedMap)
        // 清空当前组信息
        if (currentGroupBean?.id == styleId) {
            currentGroupBean = null
            // Hiding ivStyle in all-scan mode makes getAllScan() return true.
            if (isAll) {
                mBinding.ivStyle.visibility = View.GONE
            }
        }
        LogUtils.i("移除样式后的scanStyleMap: ${GsonUtils.toJson(adapter?.tempStyles)}")
    }

    override fun initData() {
        LogUtils.i("MaskEditActivity: ========== 开始初始化 ==========")
        localMedia = intent.getParcelableExtra(EXTRA_LOCAL_MEDIA)
        path = intent.getStringExtra("path")
        scene_key = intent.getStringExtra("scene_key")
        // Lower-cased once for the string comparisons below, while mapping is keyed by the raw
        // value. For example, "PLATE" gives cachedSceneKey "plate" and cachedDamaObject "车牌".
        cachedSceneKey = scene_key?.lowercase(Locale.getDefault())
        cachedDamaObject = scene_key?.let { mapping[it] }
        mScanId = intent.getIntExtra("Scanid", 0)
        imageWidth = intent.getIntExtra("width", 0)
        imageHeight = intent.getIntExtra("height", 0)
        // From TIRAMISU on, the typed overload is used; the untyped one is the fallback below it.
        mScanList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The ScanList extra is required: if it is absent, !! throws here, before the
            // localMedia and scene_key checks below.
            intent.getParcelableArrayListExtra("ScanList", ScanList::class.java)!!
        } else {
            intent.getParcelableArrayListExtra<ScanList>("ScanList")!!
        }
        intent.getIntegerArrayListExtra("sceneList")?.let {
            sceneList.addAll(it)
        }
        LogUtils.i(
            "MaskEditActivity: 获取参数 - scene_key: $scene_key, mScanId: $mScanId" +
                    ", scanListSize: ${mScanList.size}, sceneListSize: ${sceneList.size}"
        )
        LogUtils.i("MaskEditActivity: localMedia信息: ${GsonUtils.toJson(localMedia)}")
        // Must run before anything that dereferences localMedia, including the file-size read and
        // the preview setup.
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
        // Cleared so that a detail from an earlier session is not reused on this page.
        Config.lastAlgorithmDetail = null
        // 0L means not yet measured, so the size is read only once. localMedia!! cannot fail here
        // because the null case returned above.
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
        initRecyclerView()
        mBinding.fragmentContainer.visibility = View.GONE
        preloadFragmentDataAndShowToolbar()
        isAll = true
        // Only "person" shows the face-size option and gets the face icons; every other scene uses
        // the plate icons.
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
                // "chat" maps to 微信隐私; "sensitive" and every other remaining key map to 重要信息.
                // These are the same values used in mapping.
                val damaObject = if (cachedSceneKey == "chat") "微信隐私" else "重要信息"
                // On success the response replaces mScanList entirely. Entries with neither
                // result_face_url nor en_result_face_url, or without identity, are dropped. On an
                // error response the intent's list is kept.
                mViewModel.getDefaultScanList(damaObject).observe(this) { response ->
                    if (response != null && response.error == null) {
                        mScanList.clear()
                        for (bean in response.data) {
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
        mBinding.linInvert.visibility =
            if (mScanList.isNotEmpty() && mScanList.size > 1) View.VISIBLE else View.GONE
        mBinding.tvFaceSize.text = if (selectedOption == 0) {
            getString(R.string.face_masking_size_large)
        } else {
            getString(R.string.face_masking_size_middle)
        }
        if (isVideo) {
            // This runs last, so it replaces the label set in the video and image branches above.
            mBinding.tvSave.text = "开始打码"
        } else {
            mBinding.tvSave.text = getString(R.string.save)
        }
    }
}
