package com.quavoria.dama.ui.maskedit

import android.view.View
import androidx.lifecycle.LiveData
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.XPopup
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.databinding.ActivityMaskEditBinding
import com.quavoria.dama.models.CartoonFaceInfoBean
import com.quavoria.dama.models.GroupBean
import com.quavoria.dama.models.ScanList
import com.quavoria.dama.models.ScanListStyle
import com.quavoria.dama.ui.dialog.CartoonBlurringProgressDialog
import com.quavoria.dama.ui.dialog.ExitDialog
import com.quavoria.dama.ui.dialog.FaceMaskSizeDialog
import com.quavoria.dama.ui.dialog.ReverseSelectionDialog
import com.quavoria.dama.ui.maskedit.adapter.ScanListAdapter
import com.quavoria.dama.ui.maskedit.fragment.BlurFragment
import com.quavoria.dama.ui.maskedit.fragment.CartoonFragment
import com.quavoria.dama.ui.maskedit.fragment.CustomizeMaskFragment
import com.quavoria.dama.ui.maskedit.fragment.MosaicFragment
import com.quavoria.dama.ui.maskedit.fragment.StickerFragment
import com.quavoria.dama.utils.BurialHelper

class MaskEditActivity : BaseActivity<ActivityMaskEditBinding>() {
    private var isStickerFragmentVisible = false
    private var selectedOption: Int = 0
    private var isVideo: Boolean = false
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0
    private var isMosaicFragmentVisible: Boolean = false
    private var isBlurFragmentVisible: Boolean = false
    private var isCartoonFragmentVisible: Boolean = false
    private var isCustomizeMaskFragmentVisible: Boolean = false
    private var mScanList: MutableList<ScanList> = mutableListOf()
    private var selectedScanItem: HashMap<Int, ScanList> = hashMapOf()
    private var adapter: ScanListAdapter? = null
    private var isAll: Boolean = false       // 是否数量全选
    private var putLiveData: LiveData<*>? = null
    private val scanStyleMap: MutableMap<Int, Pair<GroupBean, String>> = mutableMapOf()       //保存已经打码的截图
    private var currentGroupBean: GroupBean? = null
    var isTaskCancelled = false  // 标记任务是否被取消
    var carttonblurringProgressDialog: CartoonBlurringProgressDialog? = null


    private fun showFaceMaskSizeDialog() {
        // 构造弹窗
        val popup = FaceMaskSizeDialog(this@MaskEditActivity).apply {
            setSelectedOption(this@MaskEditActivity.selectedOption)
            setOnSizeSelected { option ->
                BurialHelper.track("处理页#选择打码尺寸",if(option ==0)"大码" else"标准码")
                this@MaskEditActivity.selectedOption = option
                // Option 0 is the large size; any other value is standard, matching the tracking
                // label above.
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
     * Only fragments already added under these tags receive the option; CartoonFragment is not
     * updated.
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

    private fun notifyAllFragmentsShown() {
        // Only fragments flagged visible are notified; a tag with no added fragment finds nothing
        // and is skipped.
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

    private fun showCloseDialog() {
        val popup = ExitDialog(this@MaskEditActivity)
            .apply {
                setOnExit { finish() }
            }

        // Anchored at the close icon and shifted 14dp left and 28dp up.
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
        // In all-selected mode every image starts checked, whatever selectedScanItem holds.
        val initSelect = if (isAll) mScanList.map { it.imageId } else selectedScanItem.values.map { it.imageId }
        dialog.setInitialSelection(initSelect)
        dialog.setOnSelectionConfirmed { selectedIndices ->
            LogUtils.i(GsonUtils.toJson(selectedIndices))
            // The map is rebuilt from the confirmed ids; ids with no match in mScanList are
            // dropped.
            selectedScanItem.clear()
            for (index in selectedIndices) {
                val scanItem = mScanList.find { it.imageId == index }
                if (scanItem != null) {
                    selectedScanItem[index] = scanItem
                }
            }
            // Confirming always leaves all-selected mode, so the tvAll highlight and ivStyle are
            // cleared.
            isAll = false
            mBinding.tvAll.background = null
            mBinding.ivStyle.visibility = View.GONE
            LogUtils.i(GsonUtils.toJson(selectedScanItem.values))
            adapter?.setSelect(selectedScanItem.values.toList())
            adapter?.notifyDataSetChanged()
            // 判断选中的项目数量
            when {
                // With several faces selected there is no single style to show, so the current
                // group bean is cleared.
                selectedScanItem.size  > 1 -> {
                    // 多个人：禁用对应的 Fragment
                    setCurrentGroupBean(null)
                    notifyAllFragmentsShown()
                }
                selectedScanItem.size  == 1 -> {
                    // 单个人：启用对应的 Fragment
                    val imageId = selectedScanItem.keys.first()
                    // A style picked on this screen (scanStyleMap) wins over the one from
                    // imageStyles; for the latter a GroupBean is built from its fields.
                    val groupBean = scanStyleMap[imageId]
                    val scanListStyle = imageStyles?.get(imageId)

                    if (groupBean == null && scanListStyle == null) {
                        setCurrentGroupBean(null)
                    } else {
                        if (groupBean != null) {
                            setCurrentGroupBean(groupBean.first)
                        } else if (scanListStyle != null) {
                            setCurrentGroupBean(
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
                    setCurrentGroupBean(null)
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
        // Overwritten for each face that produces a style, so it ends up as the id of the last
        // such style, or 0 if none.
        var position = 0
        carttonblurringProgressDialog = CartoonBlurringProgressDialog(this)
        carttonblurringProgressDialog?.setProgress(0)
        val scanListStyles = mutableListOf<ScanListStyle>()
        faceInfos.forEach {
            // In all-selected mode every face gets the style of currentGroupBean, and with no
            // current bean no face is added. Otherwise each face takes the style from
            // adapter.groups for its identity, and faces without a group are left out.
            val scanStyle = if (isAll){
                if(currentGroupBean == null){
                    return@forEach
                } else {
                    currentGroupBean?.let { scanStyleMap ->
                        position = scanStyleMap.id
                        ScanListStyle(
                            result_face_oss_name = it.result_face_oss_name,
                            identity = it.identity,
                            box = it.box,
                            result_face_oss_name_origin = it.result_face_oss_name_origin,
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
                        result_face_oss_name = it.result_face_oss_name,
                        identity = it.identity,
                        box = it.box,
                        result_face_oss_name_origin = it.result_face_oss_name_origin,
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

        // Reset before observing, so a cancel from an earlier run does not drop this run's result.
        isTaskCancelled = false // 重置取消标记

        carttonblurringProgressDialog?.setOnCancel {
            BurialHelper.track("处理页#打码取消","手动取消")
            cancelPublishCartoonMaskTask()
        }


        // Outside touches and back presses cannot close this dialog; only the cancel callback or
        // the failure branch does.
        XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(carttonblurringProgressDialog)
            .show()

        LogUtils.i("生成的 Identity 列表: ${GsonUtils.toJson(faceInfos)}")

        val data = mViewModel.putImages(this, faceInfos, isVideo, imageWidth, imageHeight)
        putLiveData = data

        data.observe(this) {
            // Results that arrive after the user cancelled are ignored and publishCartoon is not
            // called.
            if (isTaskCancelled) {
                return@observe
            }
            // A null result counts as a failed order: it is tracked and the dialog closes without
            // running action.
            if(it != null){
                publishCartoon(it, position, action)
            }else{
                BurialHelper.track("处理页#打码取消","创建订单失败")
                carttonblurringProgressDialog?.dismiss()
            }
        }
    }

}
