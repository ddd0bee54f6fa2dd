/*
 * Shows a bottom sheet whose subtitle has its PNG mention coloured blue, with a close button that
 * dismisses it and an upload button that calls onTemplateSelected. All setup happens in onCreate
 * after the binding is attached to the inflated layout.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.lxj.xpopup.core.BottomPopupView
import com.quavoria.dama.R
import com.quavoria.dama.databinding.DialogTemplateUploadBinding
import com.quavoria.dama.utils.clickNoRepeat

/**
 * 图片模板上传弹窗
 */
class TemplateUploadDialog(
    context: Context,
) : BottomPopupView(context) {

    private lateinit var mBinding: DialogTemplateUploadBinding
    
    // 上传按钮点击回调
    var onTemplateSelected: (() -> Unit)? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_template_upload
    }

    override fun onCreate() {
        super.onCreate()
        mBinding = DialogTemplateUploadBinding.bind(popupImplView)
        
        // 设置副标题并高亮PNG
        val subtitle = context.getString(R.string.template_upload_subtitle)
        val spannableString = SpannableString(subtitle)
        
        // 查找PNG的位置并设置颜色
        val pngStartIndex = when {
            // The checks run in the order ".PNG", ".png", then "PNG", so a dotted form wins when
            // present. A subtitle with only a lowercase "png" and no dot gets no highlight.
            subtitle.contains(".PNG") -> subtitle.indexOf(".PNG")
            subtitle.contains(".png") -> subtitle.indexOf(".png")
            subtitle.contains("PNG") -> subtitle.indexOf("PNG")
            else -> -1
        }
        
        if (pngStartIndex != -1) {
            // The end is recomputed with the same priority, so the span covers four characters for
            // a dotted match and three otherwise. For example, ".PNG" starting at 9 gives a span
            // from 9 to 13.
            val pngEndIndex = when {
                subtitle.contains(".PNG") -> pngStartIndex + 4
                subtitle.contains(".png") -> pngStartIndex + 4
                else -> pngStartIndex + 3
            }
            
            // 设置蓝色
            val blueColor = Color.parseColor("#4DB9F7")
            spannableString.setSpan(ForegroundColorSpan(blueColor), pngStartIndex, pngEndIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        
        mBinding.tvSubtitle.text = spannableString
        
        // 关闭按钮点击事件
        mBinding.ivClose.clickNoRepeat {
            // Only the close button dismisses the sheet here; the upload button leaves it open
            // after invoking onTemplateSelected.
            dismiss()
        }
        
        // 上传按钮点击事件
        mBinding.llUploadButton.clickNoRepeat {
            // 调用回调
            onTemplateSelected?.invoke()
        }
    }
}
