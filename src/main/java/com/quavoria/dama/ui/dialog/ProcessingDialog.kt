/*
 * Shows a centered progress popup with a percentage, a processed/total size line and a cancel
 * button that runs onCancel and then dismisses the popup. Values set before onCreate are only
 * stored, and onCreate writes them into the views.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import com.lxj.xpopup.core.CenterPopupView
import com.quavoria.dama.R
import com.quavoria.dama.databinding.DialogProcessingBinding
import com.quavoria.dama.utils.clickNoRepeat

class ProcessingDialog(context: Context) : CenterPopupView(context) {
    private var mBinding: DialogProcessingBinding? = null
    
    var progress: Int = 0
        set(value) {
            // Out-of-range values are clamped, so 130 shows as 100%.
            field = value.coerceIn(0, 100)
            mBinding?.tvPercentage?.text = "$field%"
        }
    
    var processedSize: Long = 0
        set(value) {
            field = value
            if (mBinding != null) {
                updateProgressText()
            }
        }
    
    var totalSize: Long = 0
        set(value) {
            field = value
            if (mBinding != null) {
                updateProgressText()
            }
        }
    
    var onCancel: (() -> Unit)? = null

    override fun getImplLayoutId(): Int = R.layout.dialog_processing

    override fun onCreate() {
        super.onCreate()
        mBinding = DialogProcessingBinding.bind(popupImplView)
        mBinding?.apply {
            tvPercentage.text = "$progress%"
            updateProgressText()
            
            tvCancel.clickNoRepeat {
                this@ProcessingDialog.onCancel?.invoke()
                this@ProcessingDialog.dismiss()
            }
        }
    }

    private fun updateProgressText() {
        val processedText = formatFileSize(processedSize)
        val totalText = formatFileSize(totalSize)
        mBinding?.tvProgress?.text = "$processedText/$totalText"
    }

    private fun formatFileSize(size: Long): String {
        return when {
            size < 1024 -> "${size}B"
            // Uses 1024-based units with one decimal: 1023 gives 1023B, 1536 gives 1.5K and
            // 3145728 gives 3.0M, and the decimal separator follows the default locale.
            size < 1024 * 1024 -> "%.1fK".format(size / 1024.0)
            else -> "%.1fM".format(size / (1024.0 * 1024.0))
        }
    }

    fun updateProgress(processed: Long, total: Long) {
        // Each assignment refreshes the size line, so it is redrawn twice per call.
        processedSize = processed
        totalSize = total
        // A zero or negative total leaves progress unchanged; otherwise integer division
        // truncates, so 999 of 2000 gives 49.
        if (total > 0) {
            progress = ((processed * 100) / total).toInt()
        }
    }
}
