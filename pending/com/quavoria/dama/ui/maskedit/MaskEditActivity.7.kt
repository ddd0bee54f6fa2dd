package com.quavoria.dama.ui.maskedit

import androidx.lifecycle.LiveData
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.hjq.toast.Toaster
import com.lxj.xpopup.XPopup
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.databinding.ActivityMaskEditBinding
import com.quavoria.dama.models.AlgorithmDetailRespone
import com.quavoria.dama.models.CartoonBean
import com.quavoria.dama.models.CartoonFaceInfoBean
import com.quavoria.dama.models.CreateOrderResponse
import com.quavoria.dama.models.DamaRecordRequest
import com.quavoria.dama.models.DamaRecordResponse
import com.quavoria.dama.models.GroupBean
import com.quavoria.dama.models.Identity
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.models.ScanList
import com.quavoria.dama.models.ScanListStyle
import com.quavoria.dama.ui.dialog.BlurringProgressDialog
import com.quavoria.dama.ui.dialog.CartoonBlurringProgressDialog
import com.quavoria.dama.ui.maskedit.adapter.ScanListAdapter
import com.quavoria.dama.utils.BurialHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MaskEditActivity : BaseActivity<ActivityMaskEditBinding>() {

    private var mScanId: Int = 0

    // 处理页选择的方案
    private var selectedOption: Int = 0
    private var mScanList = mutableListOf<ScanList>()
    private var getAlgorithmDetailLiveData: LiveData<AlgorithmDetailRespone?>? = null
    private var generateDamaRecordLiveData: LiveData<DamaRecordResponse?>? = null
    private var createOrderLiveData: LiveData<CreateOrderResponse?>? = null
    var blurringProgressDialog: BlurringProgressDialog? = null
    var carttonblurringProgressDialog: CartoonBlurringProgressDialog? = null
    private val scanStyleMap = mutableMapOf<Int, Pair<GroupBean, String>>() // key: scan.imageId, value: Pair<GroupBean, 数字人物id>
    /**
     * The key is "imageId&groupId". The value is the cartoon face returned for that identity and
     * style.
     */
    private var cartoonScanItem = hashMapOf<String,CartoonBean>()
    var mDamaId: Int = 0
    private var isAll = false
    var orderId: String? = null
    var localMedia: LocalMedia? = null
    private var adapter: ScanListAdapter? = null

    // 任务取消标志位
    var isTaskCancelled = false

    private fun showBlurringProgressDialog() {
        BurialHelper.track("处理页#开始打码")
        blurringProgressDialog = BlurringProgressDialog(this)
        blurringProgressDialog?.setProgress(0)

        if (isAll) {
            val list = mutableListOf<ScanListStyle>()
            mScanList.forEach { scan ->
                val (group, _) = scanStyleMap[scan.imageId] ?: return@forEach
                // This looks up the cartoon result stored by the polling loop for this scan and
                // chosen style.
                val bean = cartoonScanItem["${scan.imageId}&${group.id}"]
                // Without a cartoon result, the scan's own image and imageId are used instead.
                val imageUrl = bean?.image_url ?: scan.imagePath
                val identity = bean?.identity ?: scan.imageId
                list.add(ScanListStyle(imageUrl,identity,scan.box,scan.originPath,group.id,group.display_url,group.is_selected,group.face_coding_size))
            }
            blurringProgressDialog?.setBannerItems(list)
        } else {
            val list = adapter?.getGroups()?.values!!.toList()
            blurringProgressDialog?.setBannerItems(list)

        }

        // 重置取消标志位
        isTaskCancelled = false

        // 设置取消监听器
        blurringProgressDialog?.setOnCancel {
            BurialHelper.track("处理页#打码取消","手动取消")
            cancelPublishMaskTask()
        }
        XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(blurringProgressDialog).show()
        // The same identity list is used for both the order and the dama record, so both requests
        // describe the same faces.
        val identityList = generateIdentityList()
        LogUtils.i("生成的 Identity 列表: " + GsonUtils.toJson(identityList))
        // The duration is divided by 1000.0, so 12500 becomes 12.5. It is null when localMedia or
        // its duration is null.
        createOrderLiveData = getMViewModel().createOrder(null,localMedia?.duration?.div(1000.0),identityList,mScanId)
        createOrderLiveData?.observe(this) {
            // The response can arrive after the user cancels. In that case it is ignored, and no
            // record is published.
            if (isTaskCancelled) return@observe
            LogUtils.i("订单创建完成" + GsonUtils.toJson(it)+"========")
            it?.let { order ->
                if (order.error == null) {
                    orderId = order.order_id
                    // A null order_id is sent on as an empty string.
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

    private fun publishCartoon(faceList: List<CartoonFaceInfoBean>, styleId: Int,updataCartoon:()->Unit) {
        val records = getMViewModel().publishCartoonTask(styleId, null, faceList, mScanId)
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

    // 卡通任务轮询协程
    private var mCartoonJob: Job? = null
    // 分段进度条相关
    private var lastCompletedNum: Int = 0
    private var segmentFakeProgress: Int = 0
    private var fakeProgressJob: Job? = null

    /**
     * 启动卡通任务轮询
     * @param task_id 任务ID
     * @param styleId 风格ID
     */
    private fun startCartoonJob(task_id: String?, styleId: Int,updataCartoon:()->Unit) {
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
                
                // Each pass creates a fresh LiveData and observer. The loop does not wait for the
                // answer, so a request goes out every 2 seconds even if the previous one is still
                // pending.
                val records = getMViewModel().getCartoonResult(task_id)
                records.observe(this@MaskEditActivity) { result ->
                    if (isTaskCancelled) {
                        LogUtils.i("卡通任务已取消，忽略响应")
                        return@observe
                    }
                    if(result != null) {
                        if (result.error == null) {
                            // 任务完成，取消轮询和所有相关协程
                            fakeProgressJob?.cancel()
                            carttonblurringProgressDialog?.dismiss()
                            // Setting isFinished ends the while check. Cancelling the job also
                            // interrupts the pending delay.
                            isFinished = true
                            // 取消轮询协程
                            mCartoonJob?.cancel()
                            result.cartoon_faces.forEach {
                                val key = "${it.identity}&${it.style_id}"
                                // The key is "identity&style_id", the same format that
                                // showBlurringProgressDialog looks up as "imageId&groupId".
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
                                // The fake progress loop reads this shared counter, so it must be
                                // reset before the new segment job starts.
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
        
        // A count of zero or less would make 100 / allNum divide by zero, so no fake progress is
        // shown.
        if (allNum <= 0) return
        
        fakeProgressJob = CoroutineScope(Dispatchers.Main).launch {
            // 每段占总进度的等份，段内逐步推进，不越过下一段起点
            val segmentSize = 100 / allNum
            val baseProgress = completedNum * segmentSize
            // The loop stops one short of the segment size, so the bar never reaches the next
            // segment's start. With allNum = 3 and completedNum = 1 it tops out at 65, after 32
            // ticks of 300 ms (about 9.6 s).
            while (segmentFakeProgress < segmentSize - 1) {
                delay(300L)
                segmentFakeProgress++
                carttonblurringProgressDialog?.setProgress(baseProgress + segmentFakeProgress, stepName)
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
        
        generateDamaRecordLiveData = getMViewModel().generateDamaRecord(DamaRecordRequest(mScanId, orderId, identityList, ""))
        generateDamaRecordLiveData?.observe(this) {

            LogUtils.i("MaskEditActivity: 生成打码记录响应: ${GsonUtils.toJson(it)}")
            // 检查任务是否已取消
            if (isTaskCancelled) {
                return@observe
            }

            LogUtils.i(("本地算法获取打码任务" + GsonUtils.toJson(it)))
            it?.let { damaRecord ->
                if(damaRecord.error == null) {
                    mDamaId = damaRecord.dama_id
                    LogUtils.i("MaskEditActivity: 打码记录创建成功 - dama_id: $mDamaId")
                    
                    val styleIds = identityList.map { it.style_id }
                    LogUtils.i("MaskEditActivity: 获取风格请求参数 - style_ids: ${GsonUtils.toJson(styleIds)}")
                    
                    // One style id is sent per identity, in the same order. Duplicates are kept.
                    getAlgorithmDetailLiveData = getMViewModel().getAlgorithmDetail(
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
                        }
                    }
                } else {
                    BurialHelper.track("处理页#打码取消","标记打码记录失败")
                }

            } ?: run {
                BurialHelper.track("处理页#打码取消","标记打码记录失败")
            }
        }
    }

}
