package com.quavoria.dama.ui.maskedit

import android.graphics.Bitmap
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.databinding.ActivityMaskEditBinding
import com.quavoria.dama.models.ChatScanInfoItem
import com.quavoria.dama.models.CombinedResult
import com.quavoria.dama.models.GroupBean
import com.quavoria.dama.models.GroupResponse
import com.quavoria.dama.models.GroupsResponse
import com.quavoria.dama.models.Identity
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.models.PlateDataItem
import com.quavoria.dama.models.PrivacyDataItem
import com.quavoria.dama.models.PrivacyDataResult
import com.quavoria.dama.models.ScanList
import com.quavoria.dama.ui.maskedit.fragment.BlurFragment
import com.quavoria.dama.ui.maskedit.fragment.MosaicFragment
import com.quavoria.dama.ui.maskedit.fragment.StickerFragment
import com.quavoria.dama.utils.BitmapUtil
import com.quavoria.dama.utils.FileUtil
import kotlinx.coroutines.launch

class MaskEditActivity : BaseActivity<ActivityMaskEditBinding>() {
    //加载本地文件后的图片
    var localMedia: LocalMedia? = null
    private var mScanList: MutableList<ScanList> = mutableListOf()

    /**
     * Keyed by imageId; holds the chosen group and an optional custom nickname.
     */
    private val scanStyleMap = mutableMapOf<Int, Pair<GroupBean, String?>>()
    //大码id
    var mDamaId: Int = 0
    private var cachedDamaObject: String? = null

    private var isStickerFragmentVisible: Boolean = false

    /**
     * Keyed by "Blur" or "Mosaic"; when present, the entry is pushed to that fragment every time
     * it is shown.
     */
    val preloadedFragmentData: MutableMap<String, GroupResponse> = mutableMapOf()
    //图片结果处理
    fun processImageResult(sourceBitmap: Bitmap, hasWater: Boolean) {
        // An unwatermarked save happens only when the order is PAID and need_free_pay is false. A
        // null state, any other state, or need_free_pay true all take the watermark path.
        mViewModel.getDaMaOrderState(mDamaId).observe(this) { orderState ->
            if (orderState != null && orderState.state == "PAID" && !orderState.need_free_pay) {
                lifecycleScope.launch { savePaidImage(sourceBitmap) }
            } else {
                val cachedWaterParam = mViewModel.getWaterParams(this@MaskEditActivity)
                cachedWaterParam.observe(this@MaskEditActivity) { watermarkBitmap ->
                    if (watermarkBitmap != null) {
                        // The watermark is handed over as raw BGRA bytes with its own width and
                        // height, so those must describe watermarkBitmap and not sourceBitmap.
                        val watermarkedBitmap = mBlurCode.bgrWater(
                            sourceBitmap,
                            BitmapUtil.bitmapToBgraByteArray(watermarkBitmap),
                            watermarkBitmap.width,
                            watermarkBitmap.height
                        )
                        lifecycleScope.launch { saveWatermarkedImage(watermarkedBitmap, sourceBitmap) }
                    } else {
                        // With no watermark bitmap available, the image is still saved, just
                        // without a watermark.
                        lifecycleScope.launch { saveUnwatermarkedImage(sourceBitmap) }
                    }
                }
            }
        }
    }

    /**
     * 处理隐私信息打码的情况
     */
    private fun handleStyleIdInRangeNegativeOneToTen(
        processedResults: List<CombinedResult>,
        resource: Bitmap
    ): Bitmap {
        // Only imageId, bitmap and style are passed for privacy masking; the scan data itself
        // comes from privateCache.
        val privacyDataList = processedResults.map { result ->
            val info1 = PrivacyDataResult(
                result.imageId,
                result.bitmap,
                result.style,
            )
            info1
        }
        LogUtils.i(
            GsonUtils.toJson(
                privacyDataList
            )
        )
        LogUtils.i(GsonUtils.toJson(FileUtil.privateCache))
        val scanInfo = FileUtil.privateCache
        // Without the scan result in privateCache, no masking is attempted and the input is
        // returned unchanged.
        if (scanInfo != null) {
            val safeJniCallSync = safeJniCallSync("privatePrivateMask") {
                mBlurCode.privatePrivateMask(
                    resource,
                    PrivacyDataItem(
                        scanInfo,
                        privacyDataList
                    )
                )
            }

            // A null result from the native call falls back to the unmasked input, so callers
            // always get a bitmap back.
            var privacyMaskBitmap: Bitmap? =
                safeJniCallSync as Bitmap?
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
        // Results with no area cache entry for their imageId become null slots rather than being
        // dropped. The array stays index-aligned with processedResults, so the native call must
        // accept null entries.
        val areaData: Array<PlateDataItem?> = processedResults.map { result ->
            val cachedItem = FileUtil.areaCache[result.imageId]
            if (cachedItem != null) {
                PlateDataItem(
                    cachedItem.rect,
                    cachedItem.prob,
                    cachedItem.pts,
                    imageId = result.imageId,
                    bitmap = result.bitmap,
                    style = result.style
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
                areaData
            )
        }
        // A null result returns the input bitmap unchanged.
        var areaMaskBitmap: Bitmap? = rawDataFromAlgorithm as Bitmap?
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
        val safeJniCallSync = safeJniCallSync(
            "faceFacesMask"
        ) {
            mBlurCode.faceFacesMask(
                resource,
                faceData.toTypedArray(),
                isBig
            )
        }

        // 处理返回结果中的null情况
        val rawDataFromAlgorithm: Bitmap? = safeJniCallSync as Bitmap?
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
        // Same as the area case: a missing plate cache entry yields a null slot, keeping positions
        // aligned with processedResults.
        val plateData: Array<PlateDataItem?> = processedResults.map { result ->
            val cachedItem = FileUtil.plateCache[result.imageId]
            if (cachedItem != null) {
                PlateDataItem(
                    cachedItem.rect,
                    cachedItem.prob,
                    cachedItem.pts,
                    imageId = result.imageId,
                    bitmap = result.bitmap,
                    style = result.style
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
                plateData
            )
        }

        // 处理返回结果中的null情况
        var carPlateMaskBitmap: Bitmap? = rawDataFromAlgorithm as Bitmap?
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
            val info1 = PrivacyDataResult(
                result.imageId,
                result.bitmap,
                result.style,
                bitmaps = result.bitmaps,
                nicknames = result.nicknames
            )
            info1
        }
        var processedSecretBitmap: Bitmap? = null

        val privacyData = FileUtil.chatCache
        if (privacyData != null) {
            val safeJniCallSync = safeJniCallSync("chatMask") {
                // Logged inside the call block, so the log runs only when chatCache is present.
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
            // Stays null when chatCache is missing or the call yields nothing, and then the
            // original bitmap is returned.
            processedSecretBitmap = safeJniCallSync as Bitmap?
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
        // mScanList. The watermark is the optional custom nickname and may be null.
        val identityList = mScanList.mapNotNull { item ->
            val pair = scanStyleMap[item.imageId]
            pair?.let {
                val group = it.first
                val customNickname = it.second
                Identity(
                    id = item.imageId,
                    group = group.id,
                    watermark = customNickname
                )
            }
        }
        return identityList
    }

    fun hideStickerFragment() {
        // The flag makes a repeated hide a no-op, so the toolbar and container are only toggled
        // once.
        if (!isStickerFragmentVisible) return
        isStickerFragmentVisible = false
        mBinding.bottomTools.visibility = View.VISIBLE
        (supportFragmentManager.findFragmentByTag("StickerFragment") as? StickerFragment)?.let {
            supportFragmentManager.beginTransaction().hide(it).commitAllowingStateLoss()
        }
        mBinding.fragmentContainer.visibility = View.GONE
    }

    //=====================================================================================
    // Fragment 管理方法
    //=====================================================================================
    private var isBlurFragmentVisible: Boolean = false
    private fun showBlurFragment(data: GroupsResponse) {
        // The visibility flag makes a repeated show a no-op; the hide methods reset it.
        if (isBlurFragmentVisible) return

        // Closes any other open panel first so only one fragment occupies the container.
        hideAllFragments()

        isBlurFragmentVisible = true
        // INVISIBLE rather than GONE keeps the toolbar's layout space while the panel is open.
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
            // commitAllowingStateLoss does not throw after state is saved, but the transaction can
            // then be lost on restore.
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
            // A newly added fragment's view does not exist yet because the add is committed
            // asynchronously. The first post waits for the commit, and the second waits for the
            // fragment view's own queue. If the view is still null at that point, onFragmentShown
            // is skipped.
            mBinding.root.post { // Step 1: Post to UI thread
                fragment.view?.post { // Step 2: Post again in case of delay rendering
                    fragment.onFragmentShown()
                }
            }
        } else {
            // A reused fragment already has a view, so it is notified right away.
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

    private var isMosaicFragmentVisible: Boolean = false
    private fun showMosaicFragment(data: GroupsResponse) {
        // The flag makes a repeated show a no-op until hideMosaicFragment resets it.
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
            // Same double post as the blur panel: wait for the commit, then for the new view.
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


}
