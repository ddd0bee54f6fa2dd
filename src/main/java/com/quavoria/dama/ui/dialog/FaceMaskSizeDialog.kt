/*
 * Bottom popup for choosing one of two face mask sizes, kept in selectedOption as 0 or 1, with a
 * collapsible explanation. onCreate binds the views and applies the stored option through
 * updateSelection, which restyles both options and reports the choice through onSizeSelected.
 * setSelectedOption works before or after creation; before, it only stores the value for onCreate
 * to apply. Dismissal is forwarded to the onDismiss callback.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.BottomPopupView
import com.quavoria.dama.R
import com.quavoria.dama.databinding.DialogFaceMaskSizeBinding
import com.quavoria.dama.utils.clickNoRepeat

/**
 * 人脸脱敏样式选择弹窗
 * 提供两种尺寸选项：大人像和中人像
 */
class FaceMaskSizeDialog(context: Context) : BottomPopupView(context) {

    /**
     * Bound only in onCreate, so setSelectedOption checks isInitialized before touching any view.
     */
    private lateinit var mBinding: DialogFaceMaskSizeBinding

    // 当前选中的选项：0=大人像, 1=中人像
    private var selectedOption = 0
    
    // 说明文案是否展开
    private var isExplanationExpanded = false
    
    // 选择变化回调
    var onSizeSelected: ((Int) -> Unit)? = null
    
    // 弹窗关闭回调
    var onDismiss: (() -> Unit)? = null

    override fun getImplLayoutId(): Int = R.layout.dialog_face_mask_size

    override fun onCreate() {
        super.onCreate()
        mBinding = DialogFaceMaskSizeBinding.bind(popupImplView)

        // 初始化默认选中状态
        updateSelection(selectedOption)

        // 大人像选项点击
        mBinding.clLargeOption.clickNoRepeat {
            // Tapping the option that is already selected still restyles it and fires
            // onSizeSelected again.
            updateSelection(0)
        }

        // 中人像选项点击
        mBinding.clMediumOption.clickNoRepeat {
            updateSelection(1)
        }

        // 关闭按钮点击
        mBinding.ivClose.clickNoRepeat {
            dismiss()
        }
        
        // 人脸脱敏说明点击
        mBinding.llExplanationHeader.clickNoRepeat {
            toggleExplanation()
        }
    }

    /**
     * 更新选择状态
     */
    private fun updateSelection(option: Int) {
        // onCreate also calls this, so onSizeSelected fires once with the initial option when the
        // popup opens, if the callback is already set.
        selectedOption = option

        // Any value other than 0 gets the medium styling, including out-of-range values; only
        // setSelectedOption limits input to 0..1.
        if (option == 0) {
            // 大人像显示勾，背景深色
            mBinding.clLargeOption.setBackgroundResource(R.drawable.bg_4db9f7_dff3ff_14)
            mBinding.ivLargeCheck.visibility = View.VISIBLE
            mBinding.tvLargeTitle.setTextColor(0xFF4DB9F7.toInt())
            
            // 中人像背景浅色
            mBinding.clMediumOption.setBackgroundResource(R.drawable.bg_4db9f7_f1f9ff_14)
            mBinding.ivMediumCheck.visibility = View.GONE
            mBinding.tvMediumTitle.setTextColor(0xFF313131.toInt())
        } else {
            // 中人像显示勾，背景深色
            mBinding.clMediumOption.setBackgroundResource(R.drawable.bg_4db9f7_dff3ff_14)
            mBinding.ivMediumCheck.visibility = View.VISIBLE
            mBinding.tvMediumTitle.setTextColor(0xFF4DB9F7.toInt())
            
            // 大人像背景浅色
            mBinding.clLargeOption.setBackgroundResource(R.drawable.bg_4db9f7_f1f9ff_14)
            mBinding.ivLargeCheck.visibility = View.GONE
            mBinding.tvLargeTitle.setTextColor(0xFF313131.toInt())
        }

        // 通知选择变化
        onSizeSelected?.invoke(option)
    }
    
    /**
     * 切换说明区域的展开/收起状态
     */
    private fun toggleExplanation() {
        isExplanationExpanded = !isExplanationExpanded
        
        // Expanding animates from 0 to 180 degrees and collapsing from 180 to 0, so each toggle
        // starts where the last one ended.
        if (isExplanationExpanded) {
            // 展开：显示内容，箭头向上
            mBinding.llExplanationContent.visibility = View.VISIBLE
            // 箭头旋转180度
            rotateArrow(0f, 180f)
        } else {
            // 收起：隐藏内容，箭头向下
            mBinding.llExplanationContent.visibility = View.GONE
            // 箭头恢复
            rotateArrow(180f, 0f)
        }
    }
    
    /**
     * 旋转箭头图标
     */
    @Suppress("DEPRECATION")
    private fun rotateArrow(fromDegrees: Float, toDegrees: Float) {
        val rotateAnimation = android.view.animation.RotateAnimation(
            fromDegrees, toDegrees,
            android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
            android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotateAnimation.duration = 200
        // fillAfter keeps the arrow at its end angle after the 200 ms run. The view's own rotation
        // never changes, so the next animation must start from that end angle.
        rotateAnimation.fillAfter = true
        mBinding.ivExplanationArrow.startAnimation(rotateAnimation)
    }

    /**
     * 设置默认选中的选项
     * @param option 0=大人像, 1=中人像
     */
    fun setSelectedOption(option: Int) {
        // Values outside 0..1 are ignored silently. For example, passing 1 before the popup is
        // shown only stores it, and onCreate then marks medium; passing 1 after it is shown
        // restyles at once.
        if (option in 0..1) {
            if (::mBinding.isInitialized) {
                updateSelection(option)
            } else {
                selectedOption = option
            }
        }
    }
    
    override fun onDismiss() {
        super.onDismiss()
        onDismiss?.invoke()
    }
}
