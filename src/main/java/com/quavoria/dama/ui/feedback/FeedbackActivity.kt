/*
 * Collects a feedback text, an optional contact and at most one picked image, then sends them
 * through FeedbackModel. initData sets up the input hint, which a server switch can extend, along
 * with the image strip and the submit button. initListener wires up the length check, the submit
 * chain and the image-result observer. A picked image goes from onActivityResult to putBitmaps and
 * comes back through drawableList. That observer refreshes the bitmaps list the adapter reads and
 * successList, whose keys go out with the feedback.
 */
package com.quavoria.dama.ui.feedback

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import androidx.activity.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.KeyboardUtils
import com.hjq.toast.Toaster
import com.lxj.xpopup.XPopup
import com.qmuiteam.qmui.kotlin.onClick
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.config.Config
import com.quavoria.dama.databinding.ActivityFeedbackBinding
import com.quavoria.dama.models.ImglistUriMap
import com.quavoria.dama.models.UploadLogResultRequest
import com.quavoria.dama.ui.dialog.OneButtonConfirmDialog
import com.quavoria.dama.utils.clickNoRepeat

/**
 * Bounds on the trimmed content length, both inclusive: the text watcher accepts 10 to 300
 * characters.
 */
const val CONTENT_MIN = 10
const val CONTENT_MAX = 300

class FeedbackActivity : BaseActivity<ActivityFeedbackBinding>(ActivityFeedbackBinding::inflate) {

    private val mViewModel: FeedbackModel by viewModels()
    /**
     * The same list object is handed to FeedbackImageAdapter. It must be changed in place and
     * followed by a notify call for the strip to update.
     */
    private val bitmaps = mutableListOf<Uri>()
    private var adapter: FeedbackImageAdapter? = null
    /**
     * Images the model has finished processing, whose non-null keys are sent with the feedback;
     * the drawableList observer keeps at most one entry here.
     */
    private var successList = mutableSetOf<ImglistUriMap>()
    /**
     * Set by the text watcher; while it is false, a submit tap only shows a toast.
     */
    private var isContentLengthOk = false
    /**
     * Keys returned by saveLog; cleared on each submit and passed into the upload request.
     */
    private var logsKey = mutableListOf<Int>()

    override fun initData() {
        mBinding.txtBack.clickNoRepeat { finish() }
        // The highlighted extra line is added only when the switch response has no error and its
        // value is true; an error response leaves the layout's own hint.
        mViewModel.getSwitchKey("feedback_member").observe(this) { switchResp ->
            switchResp?.takeIf { it.error == null }?.also {
                val hint = getString(R.string.feedback_hint)
                if (it.value) {
                    val salesMsg = "5、真实反馈将获得一个月免费使用"
                    val spannable = SpannableString(hint + "\n" + salesMsg).apply {
                        val start = indexOf(salesMsg)
                        val end = start + salesMsg.length
                        // Guards setSpan against the -1 that indexOf returns when the text is not
                        // found.
                        if (start >= 0) {
                            setSpan(
                                ForegroundColorSpan(Color.parseColor("#D48585")),
                                start,
                                end,
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                            )
                        }
                    }
                    mBinding.content.hint = spannable
                } else {
                    mBinding.content.hint = hint
                }
            }
        }
        mBinding.images.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adapter = FeedbackImageAdapter(bitmaps)
        mBinding.images.adapter = adapter
        adapter?.footerClicked = {
            requestGalleryPermission()
        }
        // updateSubmitButton, called next, enables the button again, so the check in the submit
        // handler is what rejects short or long input.
        mBinding.submit.isEnabled = false
        updateSubmitButton()
    }

    override fun initListener() {
        mBinding.content.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.also {
                    // Both bounds apply to the trimmed text: 9 letters padded with spaces fail,
                    // while 10 to 300 letters pass.
                    isContentLengthOk = CONTENT_MIN <= s.trim().length && s.trim().length < CONTENT_MAX + 1
                    updateSubmitButton()
                }
            }
        })
        mBinding.submit.onClick {
            if (!isContentLengthOk) {
                Toaster.showShort(getString(R.string.feedback_product_issues))
                return@onClick
            }
            // This stops repeat taps while the chain runs. Only the feedback response sets it back
            // to true.
            mBinding.submit.isEnabled = false
            // Collects the processed image keys before the async chain starts, so the request
            // carries the images present at the tap.
            val successTempList = mutableListOf<String>()
            for (item in successList) {
                item.key?.let { key ->
                    successTempList.add(key)
                }
            }
            logsKey.clear()
            // Logs are saved and uploaded first, then the feedback itself is sent
            mViewModel.saveLog(this, Config.userinfo?.user_id).observe(this@FeedbackActivity) {
                // logsKey was cleared just before this chain, so the upload request carries only
                // the keys from this save.
                logsKey.addAll(it)
                // With no log files there is nothing to upload, and the feedback is sent at once.
                (if (it.isEmpty()) MutableLiveData(null) else mViewModel.uploadLog(
                    UploadLogResultRequest(
                        logsKey,
                        Config.userinfo?.user_id ?: "",
                    ),
                )).observe(this@FeedbackActivity) { uploadLogResponse ->
                    mViewModel.feedback(
                        mBinding.content.text.toString(),
                        mBinding.contact.text.toString(),
                        successTempList,
                    ).observe(this@FeedbackActivity) {
                        // Runs for every response, including errors and null, so the user can tap
                        // submit again.
                        mBinding.submit.isEnabled = true
                        it?.also { response ->
                            if (response.error != null) {
                                Toaster.showShort(response.error)
                            } else if (response.message == "OK") {
                                if (response.complimentary_membership) {
                                    val dialog = OneButtonConfirmDialog(this@FeedbackActivity)
                                    dialog.message = "感谢您的反馈，\n1个月免费使用已到账。"
                                    dialog.confirmText = getString(R.string.i_know)
                                    XPopup.Builder(this@FeedbackActivity)
                                        .dismissOnBackPressed(false)
                                        .dismissOnTouchOutside(false)
                                        .asCustom(dialog)
                                        .show()
                                    // The dialog ignores back presses and outside touches, so
                                    // confirming is the way to leave, and it closes the screen.
                                    dialog.onConfirm = {
                                        onBackPressed()
                                    }
                                } else {
                                    Toaster.showShort("反馈成功")
                                    onBackPressed()
                                }
                            }
                        }
                    }
                }
            }
        }
        // Each processed image replaces the previous one in both successList and bitmaps, so at
        // most one image is attached.
        mViewModel.drawableList.observe(this) { item ->
            hideLoading()
            item?.also {
                successList.clear()
                successList.add(it)
                bitmaps.clear()
                bitmaps.add(it.file_name)
                adapter?.setData(bitmaps)
                adapter?.notifyDataSetChanged()
            }
        }
    }
    /**
     * Sets the active look and enables the button whatever the content length; validity is checked
     * on the tap instead.
     */
    private fun updateSubmitButton() {
        mBinding.submit.setBackgroundResource(R.drawable.bg_4db9f7_14)
        mBinding.submit.setTextColor(Color.WHITE)
        mBinding.submit.isEnabled = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Config.REQUEST_ALBUM && resultCode == RESULT_OK && data != null) {
            // A multi-select result arrives in clipData and a single pick in data.data; from
            // clipData only the first uri is processed.
            data.clipData?.also { clipData ->
                val urls = mutableListOf<Uri>().apply {
                    for (i in 0 until clipData.itemCount) {
                        val uri = clipData.getItemAt(i).uri
                        add(uri)
                    }
                }
                if (urls.isNotEmpty()) {
                    showLoading(getString(R.string.processing))
                    mViewModel.putBitmaps(this, urls[0])
                }
            } ?: data.data?.also { uri ->
                showLoading(getString(R.string.processing))
                mViewModel.putBitmaps(this, uri)
            }
        }
    }

    override fun onBackPressed() {
        // Hides the keyboard after the default back handling has run.
        super.onBackPressed()
        KeyboardUtils.hideSoftInput(this)
    }
}
