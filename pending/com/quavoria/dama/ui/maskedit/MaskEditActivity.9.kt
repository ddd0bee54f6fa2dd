package com.quavoria.dama.ui.maskedit

import android.graphics.Bitmap
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.databinding.ActivityMaskEditBinding
import com.quavoria.dama.models.CombinedResult
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.models.PlateDataVideoItem
import com.quavoria.dama.models.PrivacyDataResult
import com.quavoria.dama.utils.FileUtil
import com.quavoria.dama.utils.HDRUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MaskEditActivity : BaseActivity<ActivityMaskEditBinding>() {

    private var localMedia: LocalMedia? = null


    /**
     * Dispatches the grouped detections. Images get each group drawn onto the bitmap in turn.
     * Videos get each group handed to the native side, and the final render then runs on IO.
     */
    private fun processFilteredResults(
        filteredResults: Map<String, List<CombinedResult>>,
        resource: Bitmap?,
        isVideo: Boolean,
        isBig: Boolean,
        hasWater: Boolean,
    ) {
        // Only an image with a bitmap takes this branch. A video, or an image whose bitmap is
        // null, goes to the else branch.
        if (!isVideo && resource != null) {

            startFakeProgressUpdate()

            //开个子线程处理
            scope.launch(Dispatchers.Default) {
                try {
                    // The activity state is checked before each stage and before posting the
                    // result. Once it is finishing, the remaining stages are skipped and
                    // finishFilteredResults is never called.
                    if (isDestroyed || isFinishing) {
                        return@launch
                    }
                    
                    // saveBitmap always holds the output of the last stage that ran. A group with
                    // no items leaves it unchanged, so the next stage starts from the previous
                    // output.
                    var saveBitmap: Bitmap = resource // 保存当前有效的Bitmap
                    var tempBitmap = saveBitmap
                    // The stages run in a fixed order, and each one draws on the previous stage's
                    // bitmap. Reordering them changes which mask lands on top.
                    if (filteredResults["ZeroToNineHundredNinetyNine"]?.isNotEmpty() == true) {
                        tempBitmap = handleStyleIdInRangeZeroToNineHundredNinetyNine(
                            filteredResults["ZeroToNineHundredNinetyNine"]!!,
                            tempBitmap,
                            isBig
                        )
                        saveBitmap = tempBitmap
                    }
                    
                    // 检查Activity是否已销毁
                    if (isDestroyed || isFinishing) {
                        return@launch
                    }
                    
                    var tempBitmap1 = tempBitmap
                    if (filteredResults["ThousandToTwoThousand"]?.isNotEmpty() == true) {
                        tempBitmap1 = handleStyleIdInRangeThousandToTwoThousand(
                            filteredResults["ThousandToTwoThousand"]!!,
                            tempBitmap1
                        )
                        saveBitmap = tempBitmap1
                    }
                    
                    // 检查Activity是否已销毁
                    if (isDestroyed || isFinishing) {
                        return@launch
                    }
                    
                    var tempBitmap2 = tempBitmap1
                    if (filteredResults["LessThanNegativeTenOrNegativeOne"]?.isNotEmpty() == true) {
                        tempBitmap2 = handleStyleIdLessThanNegativeTen(
                            filteredResults["LessThanNegativeTenOrNegativeOne"]!!,
                            tempBitmap2
                        )
                        saveBitmap = tempBitmap2
                    }
                    
                    // 检查Activity是否已销毁
                    if (isDestroyed || isFinishing) {
                        return@launch
                    }
                    
                    var tempBitmap3 = tempBitmap2
                    if (filteredResults["NegativeTwoToNegativeTen"]?.isNotEmpty() == true) {
                        tempBitmap3 = handleStyleIdInRangeNegativeOneToTen(
                            filteredResults["NegativeTwoToNegativeTen"]!!,
                            tempBitmap3
                        )
                        saveBitmap = tempBitmap3
                    }
                    
                    // 检查Activity是否已销毁
                    if (isDestroyed || isFinishing) {
                        return@launch
                    }
                    
                    var tempBitmap4 = tempBitmap3
                    if (filteredResults["GreaterThanTwoThousand"]?.isNotEmpty() == true) {
                        tempBitmap4 = handleStyleIdGreaterThanTwoThousand(
                            filteredResults["GreaterThanTwoThousand"]!!,
                            tempBitmap4
                        )
                        saveBitmap = tempBitmap4
                    }
                    
                    // 检查Activity是否已销毁
                    if (isDestroyed || isFinishing) {
                        return@launch
                    }
                    
                    // finishFilteredResults is posted to the main thread. Any exception from the
                    // stages is only logged, and nothing is posted.
                    withContext(Dispatchers.Main) {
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
            // The output file is created empty in cacheDir before any processing starts, then
            // passed to finishAlgoProcessing.
            algoProcessedFile.createNewFile()
            //开个子线程处理
            scope.launch(Dispatchers.Default) {
                // localMedia must already be set on this path. The !! throws inside the coroutine
                // otherwise.
                val hdrInfo = HDRUtils.detectHDR(localMedia!!.realPath)
                if (filteredResults["ZeroToNineHundredNinetyNine"]?.isNotEmpty() == true) {
                    // Each face result is converted to the native payload. A missing scale is sent
                    // as 0f.
                    var faceMasks = filteredResults["ZeroToNineHundredNinetyNine"]!!.map {
                        return@map PrivacyDataResult(
                            it.imageId,
                            bitmap = it.bitmap,
                            style = it.style,
                            expand_box = it.expand_box,
                            eyes_center = it.eyes_center,
                            mouth_bottom_top = it.mouth_corners_similarity,
                            profile_two_sides_similarity = it.profile_two_sides_similarity,
                            box_ori = it.box_ori,
                            box_fmt = it.box_fmt,
                            scale = it.scale ?: 0f
                        )
                    }.toTypedArray()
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
                            // Items with no trajectory in plateVideoCache for their imageId map to
                            // null, so the array sent to native may contain nulls.
                            var plateInfo = FileUtil.plateVideoCache[it.imageId]
                            plateInfo?.let {
                                LogUtils.e("帧数：${it.frames.size}")
                            }

                            plateInfo?.let { info ->
                                PlateDataVideoItem(
                                    trajectoryData = info.frames,
                                    filePath = it.imageId,
                                    platePhoto = it.bitmap,
                                    it.style
                                )
                            }
                        }.toTypedArray()
                    LogUtils.i("车牌打码数据传输" + GsonUtils.toJson(plateDataVideoItem))
                    safeJniCallSync("platePlatesPrepareMask") {
                        mBlurCode.platePlatesPrepareMask(plateDataVideoItem)
                    }
                }
                // Chat items are not prepared natively here. They are collected and given to
                // finishAlgoProcessing, and the list stays empty when that group has no items.
                var paddleDetectedInfoList = mutableListOf<PrivacyDataResult>()
                paddleDetectedInfoList.clear()
                if (filteredResults["LessThanNegativeTenOrNegativeOne"]?.isNotEmpty() == true) {
                    // chatVideoInit receives the app assets. It runs only when the chat group has
                    // items.
                    safeJniCallSync("chatVideoInit") {
                        mBlurCode.chatVideoInit(assets)
                    }
                    val paddleDetectedInfo =
                        filteredResults["LessThanNegativeTenOrNegativeOne"]?.map {
                            PrivacyDataResult(
                                it.imageId,
                                bitmap = it.bitmap,
                                style = it.style
                            )
                        }
                    paddleDetectedInfoList.addAll(paddleDetectedInfo!!.toMutableList())
                    LogUtils.i("聊天打码数据传输" + GsonUtils.toJson(paddleDetectedInfoList))
                }


                if (filteredResults["GreaterThanTwoThousand"]?.isNotEmpty() == true) {
                    val areaDataVideoItem =
                        filteredResults["GreaterThanTwoThousand"]!!.map {
                            // Same lookup as the plate group, but keyed into areaVideoCache.
                            // Uncached items again become null entries.
                            var areaInfo = FileUtil.areaVideoCache[it.imageId]
                            areaInfo?.let {
                                LogUtils.e("帧数：${it.frames.size}")
                            }

                            areaInfo?.let { info ->
                                PlateDataVideoItem(
                                    trajectoryData = info.frames,
                                    filePath = it.imageId,
                                    platePhoto = it.bitmap,
                                    it.style
                                )
                            }
                        }.toTypedArray()
                    LogUtils.i("车牌打码数据传输" + GsonUtils.toJson(areaDataVideoItem))
                    safeJniCallSync("areaPrepareMask") {
                        mBlurCode.areaPrepareMask(areaDataVideoItem)
                    }
                }


                // The final render runs on the IO dispatcher, after every prepare call above has
                // returned.
                withContext(Dispatchers.IO) {
                    finishAlgoProcessing(algoProcessedFile, paddleDetectedInfoList, hasWater)


                }


            }
        }
    }
}
