package com.quavoria.dama.ui.maskedit

import android.content.Context
import androidx.lifecycle.LiveData
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.config.Config
import com.quavoria.dama.databinding.ActivityMaskEditBinding
import com.quavoria.dama.models.AlgorithmDetail
import com.quavoria.dama.models.AlgorithmDetailUpload
import com.quavoria.dama.models.AlgorithmParams
import com.quavoria.dama.models.CartoonBean
import com.quavoria.dama.models.CombinedResult
import com.quavoria.dama.models.GroupBean
import com.quavoria.dama.models.Identity
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.models.StyleBitmapParam
import com.quavoria.dama.ui.dialog.BlurringProgressDialog
import com.quavoria.dama.ui.dialog.CartoonBlurringProgressDialog
import com.quavoria.dama.utils.BurialHelper

class MaskEditActivity : BaseActivity<ActivityMaskEditBinding>() {
    var path: String? = null

    private var isVideo = false
    var localMedia: LocalMedia? = null

    /**
     * Maps an image id to the GroupBean chosen for it and a string.
     */
    private val scanStyleMap = mutableMapOf<Int, Pair<GroupBean, String>>()

    var blurringProgressDialog: BlurringProgressDialog? = null
    var carttonblurringProgressDialog: CartoonBlurringProgressDialog? = null

    var isTaskCancelled = false

    private var getAlgorithmDetailLiveData: LiveData<*>? = null
    private var generateDamaRecordLiveData: LiveData<*>? = null
    private var createOrderLiveData: LiveData<*>? = null
    private var lastGroupBean: GroupBean? = null

    /**
     * Keyed as "imageId&styleId".
     */
    private var cartoonScanItem = hashMapOf<String, CartoonBean>()
    /**
     * The cancel flag is set first, then every observer this activity owns on the pending LiveData
     * is removed so late results are ignored. The references are nulled, so a repeated cancel does
     * nothing to them.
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
     * This is the cartoon counterpart. It only detaches putLiveData, and it removes the applied
     * style after the dialog is dismissed.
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

    private var putLiveData: LiveData<*>? = null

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
            // Identities with no matching AlgorithmDetail are skipped. When a cartoon scan exists
            // for this image and style, its algo_url replaces the detail's image_url.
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
                // This also writes algo_url onto the shared detail.params, so later readers of
                // data see the cartoon URL.
                detail.params.image_url = cartoonScanItem["${it.id}&${detail.style_id}"]!!.algo_url
                list.add(
                    AlgorithmDetailUpload(
                        category = detail.category,
                        dama_object = detail.dama_object,
                        params = params,
                        style = detail.style,
                        style_id = detail.style_id,
                        imageid = it.id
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
                        imageid = it.id
                    )
                )
            }

        }
        LogUtils.i("风格图：${GsonUtils.toJson(identities)}")
        LogUtils.i("风格图：${GsonUtils.toJson(cartoonScanItem)}")
        LogUtils.i("风格图：${GsonUtils.toJson(list)}")
        getMViewModel().downloadAndSaveImages(context, list).observe(this) { results ->
            if (!results.isNullOrEmpty()) {
                LogUtils.d(
                    GsonUtils.toJson(results)
                )

                // This is null when lastGroupBean is null or no result has its style, and
                // Config.lastAlgorithmDetail is then cleared to null.
                val real = results.find {
                    lastGroupBean != null && lastGroupBean!!.id == it.style_id
                }
                Config.lastAlgorithmDetail = real
                // Requires either path or localMedia to be non-null, and path takes priority.
                getMViewModel().downloadImageToBitmap(this, path ?: localMedia!!.realPath)
                    .observe(this) { resource ->
                        // 图片需要位图，视频不需要
                        if ((!isVideo && resource != null) || isVideo) {
                            // 封装成新的结构
                            val combinedResults =
                                combineData(results, data)

                            // Nothing is processed when no scanned style pairs with a downloaded
                            // result.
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

    private fun combineData(
        results: List<StyleBitmapParam>,
        data: List<AlgorithmDetail>,
    ): List<CombinedResult> {
        val combinedResults = mutableListOf<CombinedResult>()

        // 遍历scanStyleMap，取出每项对应的风格
        scanStyleMap.forEach { (key, index) ->
            val id = index.first.id
            // The key must match the "id&style_id" format used in getUrlByBitmap. Here the
            // scanStyleMap key is the image id and the GroupBean id is the style id, so image 3
            // with style 12 reads "3&12".
            val bean = cartoonScanItem["$key&$id"]
            LogUtils.i(GsonUtils.toJson(bean))

            // f1 and f2 are null when there is no cartoon entry or face_box has fewer than two
            // elements.
            val f1 = bean?.face_box?.getOrNull(0)
            val f2 = bean?.face_box?.getOrNull(1)
            // 找到相应的 StyleBitmapParam
            val result = results.find { it.style_id == id && it.imageid == key }
            // 找到相应的 AlgorithmDetail
            val detailList = data.find { it.style_id == id }
            // An image whose style has no downloaded result or no AlgorithmDetail is dropped from
            // the output.
            if (result != null && detailList != null) {
                // 创建 CombinedResult 对象并添加到列表中
                combinedResults.add(
                    CombinedResult(
                        imageId = key,
                        bitmap = result.bitmap,
                        category = detailList.category,
                        damaObject = detailList.dama_object,
                        style = detailList.style,
                        styleId = detailList.style_id,
                        expandBox = detailList.params.expand_box,
                        eyesCenter = detailList.params.eyes_center,
                        mouthCornersSimilarity = detailList.params.mouth_corners_similarity,
                        profileTwoSidesSimilarity = detailList.params.profile_two_sides_similarity,
                        f1 = f1,
                        f2 = f2,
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
     * Splits results by imageId into five buckets that together cover every Int exactly once, and
     * all five keys are always present even when a list is empty. For example, -1 and -11 go to
     * "LessThanNegativeTenOrNegativeOne", -10 and -2 go to "NegativeTwoToNegativeTen", 2000 goes
     * to "ThousandToTwoThousand" and 2001 goes to "GreaterThanTwoThousand".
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


}
