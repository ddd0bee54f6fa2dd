/*
 * Runs the image save in three steps: it disables the save button, sends the identity list to the
 * server through the view model, and, once a marking response arrives, starts a second LiveData
 * request for the order state. Both requests are observed with the activity as lifecycle owner.
 * The order state decides which file goes to the complete page as its first path. Paid orders that
 * need no free pay get the plain result, and all other cases get the watermarked one.
 */
package com.quavoria.dama.ui.maskedit

import androidx.lifecycle.Observer
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.models.MarkDamaResultRequest
import com.quavoria.dama.utils.BurialHelper

/**
 * Handles local marking completion and backend response flow.
 */
internal class MarkDamaResultJob(
    private val activity: MaskEditActivity,
) {
    fun run() {
        LogUtils.d("本地算法打码任务完成,标记接口打码成功")
        // 埋点：保存按钮点击
        BurialHelper.track("\u5904\u7406\u9875#\u4fdd\u5b58")
        // 禁用保存按钮，等待接口返回
        activity.mBinding.tvSave.isEnabled = false
        // 构建 Identity 列表
        val identityList = activity.generateIdentityList()
        LogUtils.i("MaskEditActivity: 生成Identity列表: ${GsonUtils.toJson(identityList)}")
        // 构建动态 content_type 请求对象
        val putPhotoRequestContainer =
            activity.mViewModel.markDamaResult(
                activity.mDamaId,
                MarkDamaResultRequest(
                    identityList,
                    "",
                    "multipart/form-data",
                    null,
                ),
            )
        // The progress dialog is dismissed on every emission, whether null or not, before the
        // branch below runs.
        putPhotoRequestContainer.observe(activity, Observer { response ->
            LogUtils.i("MaskEditActivity: 标记打码结果完成: ${GsonUtils.toJson(response)}")
            // 关闭进度弹窗
            activity.blurringProgressDialog?.dismiss()
            // A null response counts as a failed mark, so only the save button is re-enabled and
            // no navigation happens.
            if (response != null) {
                // Stored on the activity so that both branches below pass it to the complete page.
                activity.damaPutUrl = response.put_url
                // 先获取订单状态,判断是否需要免费支付
                val daMaOrderState = activity.mViewModel.getDaMaOrderState(activity.mDamaId)
                // This observer is registered each time the outer observer receives a non-null
                // response.
                daMaOrderState.observe(activity, Observer { orderState ->
                    LogUtils.i("MaskEditActivity: 获取订单状态: ${GsonUtils.toJson(orderState)}")
                    // Example: state PAID with need_free_pay false takes this branch. PAID with
                    // need_free_pay true, any other state, or a null orderState falls to the else
                    // branch.
                    if (orderState != null && (orderState.state == "PAID" && !orderState.need_free_pay)) {
                        // 如果订单已支付且不需要免费支付,跳转到MaskCompleteActivity
                        LogUtils.i("MaskEditActivity: 订单已支付且不需要免费支付，跳转到MaskCompleteActivity")
                        LogUtils.i("MaskEditActivity: 跳转参数 - finalPath: ${activity.finalPath}, sceneList: ${GsonUtils.toJson(activity.sceneList)}, frameCount: ${activity.frameCount}, orderId: ${activity.orderId}, mDamaId: ${activity.mDamaId}")
                        // Here finalPath fills both path arguments, while the else branch passes
                        // finalWmPath first. localMedia, finalPath and orderId must already be
                        // set, or the !! throws.
                        MaskCompleteActivity.start(
                            activity,
                            activity.localMedia!!,
                            activity.finalPath!!,
                            activity.finalPath!!,
                            activity.sceneList as ArrayList<Int>,
                            activity.frameCount,
                            activity.orderId!!,
                            activity.mDamaId,
                            activity.damaPutUrl,
                            activity.cachedSceneKey
                        )
                        // 重新启用保存按钮
                        activity.mBinding.tvSave.isEnabled = true
                        // 自动关闭贴纸弹窗
                        activity.hideStickerFragment()

                        LogUtils.i("MaskEditActivity: ========== 图片打码流程完成，跳转到MaskCompleteActivity ==========")
                    } else {
                        LogUtils.i("MaskEditActivity: 订单未支付或需要免费支付，跳转到MaskCompleteActivity")
                        LogUtils.i("MaskEditActivity: 跳转参数 - finalWmPath: ${activity.finalWmPath}, finalPath: ${activity.finalPath}, sceneList: ${GsonUtils.toJson(activity.sceneList)}, frameCount: ${activity.frameCount}, orderId: ${activity.orderId}, mDamaId: ${activity.mDamaId}")
                        // 否则跳转到MaskCompleteActivity
                        MaskCompleteActivity.start(
                            activity,
                            activity.localMedia!!,
                            activity.finalWmPath!!,
                            activity.finalPath!!,
                            activity.sceneList as ArrayList<Int>,
                            activity.frameCount,
                            activity.orderId!!,
                            activity.mDamaId,
                            activity.damaPutUrl,
                            activity.cachedSceneKey
                        )

                        // 自动关闭贴纸弹窗
                        activity.hideStickerFragment()

                        LogUtils.i("MaskEditActivity: ========== 图片打码流程完成，跳转到MaskCompleteActivity ==========")
                    }
                })
            } else {
                // The button is re-enabled here only on failure; on success only the paid branch
                // re-enables it.
                activity.mBinding.tvSave.isEnabled = true
            }
        })
    }
}

/** Image save: marks the result on the server, then opens the complete page. */
internal fun MaskEditActivity.saveMaskData() = MarkDamaResultJob(this).run()
