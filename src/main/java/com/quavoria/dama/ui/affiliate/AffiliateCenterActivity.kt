/*
 * Shows a user's affiliate dashboard: name and ID, invite code, share link with its QR code,
 * earnings totals, rank and a list of associated records, all filled from one KOL record that
 * MainViewModel supplies as LiveData. initData creates the list adapter before subscribing, so
 * updateUI can hand records to it when data arrives. Copy buttons read back the texts that
 * updateUI wrote, or the user ID from Config.userinfo. The email form is checked locally before it
 * goes to the view model, and the missing-invite link copies a stored contact value before opening
 * a support dialog.
 */
package com.quavoria.dama.ui.affiliate

import ai.cymezo.lib_share_center.manager.WechatManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.widget.Toast
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ClipboardUtils
import com.hjq.toast.Toaster
import com.king.zxing.util.CodeUtils
import com.lxj.xpopup.XPopup
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.config.Config
import com.quavoria.dama.databinding.ActivityAffiliateCenterBinding
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.KolRecordRespone
import com.quavoria.dama.ui.dialog.ServiceDialog
import com.quavoria.dama.ui.main.MainViewModel
import com.quavoria.dama.utils.AppUtil
import com.quavoria.dama.utils.clickNoRepeat

/**
 * The lambda passed to BaseActivity builds the view binding from a LayoutInflater; every mBinding
 * access below uses that binding.
 */
class AffiliateCenterActivity :
    BaseActivity<ActivityAffiliateCenterBinding>({ ActivityAffiliateCenterBinding.inflate(it) }) {
    // viewModels() scopes this MainViewModel to the activity, so it survives configuration
    // changes.
    private val mViewModel: MainViewModel by viewModels()
    // Assigned only in setupTransactionList; updateUI uses it, so that setup must run before any
    // data is observed.
    private lateinit var transactionAdapter: TransactionAdapter

    companion object {
        /**
         * 启动方法
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AffiliateCenterActivity::class.java))
        }
    }

    // Order matters: the adapter must exist before loadAffiliateData can deliver records into it.
    override fun initData() {
        mBinding.txtBack.text = getString(R.string.aff_title)
        setupInviteDescription()
        setupTransactionList()
        loadAffiliateData()
    }

    override fun initListener() {
        mBinding.txtBack.clickNoRepeat {
            finish()
        }

        //复制userId
        mBinding.ivCopyId.clickNoRepeat {
                // The bare user ID is copied, without the label prefix shown in the view.
                val userId = Config.userinfo?.user_id ?: return@clickNoRepeat
                copyToClipboard(userId.toString(), getString(R.string.aff_user_id_copied))

        }
        //复制邀请码
        mBinding.ivCopyCode.clickNoRepeat {
            // The field stays empty until updateUI has run, so a tap before data loads copies
            // nothing.
            if (mBinding.tvInviteCode.text.toString().isEmpty()) {
                return@clickNoRepeat
            }
            copyToClipboard(mBinding.tvInviteCode.text.toString(), getString(R.string.aff_invite_code_copied))
        }

        //复制邀请链接
        mBinding.ivCopyLink.clickNoRepeat {
            if (mBinding.tvInviteLink.text.toString().isEmpty()) {
                return@clickNoRepeat
            }
            copyToClipboard(mBinding.tvInviteLink.text.toString(), getString(R.string.aff_invite_link_copied))
        }

        // 发送按钮
        mBinding.tvSend.clickNoRepeat {
            val email = mBinding.etEmail.text.toString().trim()
            if (email.isEmpty()) {
                Toast.makeText(this, getString(R.string.aff_enter_email), Toast.LENGTH_SHORT).show()
                return@clickNoRepeat
            }
            // Uses Android's built-in e-mail address pattern; the input must match it as a whole.
            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Toast.makeText(this, getString(R.string.aff_enter_valid_email), Toast.LENGTH_SHORT).show()
                return@clickNoRepeat
            }

            sendInviteEmail(email)
        }

        mBinding.tvMissingInvite.clickNoRepeat {
            // The stored value, or the given default when none is stored, is on the clipboard
            // before the dialog appears.
            ClipboardUtils.copyText(DataStoreManager.getData("wechat_number","13000000000"))
            var pop = ServiceDialog(this, null)
            // The dialog holds this callback; here it opens WeChat, and nothing happens if
            // getInstance returns null.
            pop.action = {
                //直接開啟到微信
                WechatManager.getInstance(this)?.openWechat()
            }
            XPopup.Builder(this)
               .asCustom(pop)
               .show()
        }
    }

    private fun setupInviteDescription() {
        //设置描述TextView
        val fullDescription = getString(R.string.aff_invite_description)
        val spannableDescription = SpannableString(fullDescription)

        // The range is start to start plus the phrase length. For "Get 30% off now", indexOf gives
        // 4 and the range is (4, 11). Without "30% off" it falls back to "30%" with length 3, and
        // (-1, -1) means nothing is colored.
        val highlightRange = when {
            fullDescription.contains("30% off") -> {
                val start = fullDescription.indexOf("30% off")
                Pair(start, start + 7)
            }
            fullDescription.contains("30%") -> {
                val start = fullDescription.indexOf("30%")
                Pair(start, start + 3)
            }
            else -> Pair(-1, -1)
        }

        // Skips the span when no phrase was found, because setSpan rejects negative indices.
        if (highlightRange.first >= 0 && highlightRange.first < highlightRange.second) {
            spannableDescription.setSpan(
                ForegroundColorSpan(Color.parseColor("#FEE175")),
                highlightRange.first,
                highlightRange.second,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        mBinding.tvInviteDescription.text = spannableDescription
    }

    private fun setupTransactionList() {
        transactionAdapter = TransactionAdapter()
        mBinding.rvTransactions.apply {
            layoutManager = LinearLayoutManager(this@AffiliateCenterActivity)
            adapter = transactionAdapter
        }
    }

    private fun loadAffiliateData() {
        // The observer follows this activity's lifecycle; null emissions are ignored, so the views
        // keep whatever they last showed.
        mViewModel.getKolRecord().observe(this) {
            if (it != null) {
                updateUI(it)
            }
        }
    }

    private fun updateUI(data: KolRecordRespone) {
        mBinding.tvUserName.text = Config.userinfo?.user_info?.nickname
        // If userinfo is null, the string template inserts the text "null" after the label.
        mBinding.tvUserId.text = getString(R.string.aff_user_id_label) + "${Config.userinfo?.user_id}"
        mBinding.tvInviteCode.text = data.kol_invite_code
        // The whole URL is underlined; the same URL feeds the QR code below.
        val spannableNavUrl = SpannableString(data.invitation_code_share_url)
        spannableNavUrl.setSpan(
            UnderlineSpan(),
            0,
            spannableNavUrl.length,
            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        mBinding.tvInviteLink.text =  spannableNavUrl
        val spannableStr = SpannableString(getString(R.string.aff_missing_invite))
        spannableStr.setSpan(
            UnderlineSpan(),
            0,
            spannableStr.length,
            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        mBinding.tvMissingInvite.text = spannableStr

        // 生成二维码
        val qrCodeBitmap = CodeUtils.createQRCode(data.invitation_code_share_url, 200)
        // The bitmap encodes the share URL at a size of 200 pixels.
        mBinding.ivQrCode.setImageBitmap(qrCodeBitmap)

// Summary Cards
        mBinding.tvTotalCommission.text = getString(R.string.aff_total_commission_label)
        // In "$${...}" the first $ is a literal dollar sign, since it is not followed by an
        // identifier. Amounts are converted to Long before being formatted.
        mBinding.tvTotalCommissionPrice.text = "$${AppUtil.getPrice(data.statistical_data.total_commission_amount.toLong(),false)}"

        mBinding.tvPendingEarnings.text = getString(R.string.aff_pending_earnings_label)
        mBinding.tvPendingEarningsPrice.text = "$${AppUtil.getPrice(data.statistical_data.pending_amount.toLong(),false)}"

// Top Earnings (黑色$金额)
        val topEarningsMoney = "$${AppUtil.getPrice(data.statistical_data.top_earnings.toLong(),false)}•"
        // The money text, including its trailing "•", is placed into the resource format. It is
        // then found again with indexOf so only that part turns black; if the format does not
        // contain it, topStart is -1 and no span is set.
        val topEarningsFull = getString(R.string.aff_top_earnings, topEarningsMoney)
        val spannableTop = SpannableString(topEarningsFull)
        val topStart = topEarningsFull.indexOf(topEarningsMoney)
        if (topStart >= 0) {
            spannableTop.setSpan(
                ForegroundColorSpan(Color.BLACK),
                topStart,
                topStart + topEarningsMoney.length,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        mBinding.tvTopEarnings.text = spannableTop

// Rank (从"#"到末尾为黑色)
        val rankFull = getString(R.string.aff_rank, data.statistical_data.rank)
        val spannableRank = SpannableString(rankFull)
        // Everything from the first '#' to the end is colored black. For "Rank #5", hashStart is 5
        // and the span covers 5 to 7.
        val hashStart = rankFull.indexOf('#')
        if (hashStart >= 0) {
            spannableRank.setSpan(
                ForegroundColorSpan(Color.BLACK),
                hashStart,
                rankFull.length,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        mBinding.tvRank.text = spannableRank

// RecyclerView Transaction List
        transactionAdapter.setData(data.invitation_code_association_record_list)
        }


    // Uses the system ClipboardManager with a plain-text clip labeled "label", then confirms with
    // a short toast.
    private fun copyToClipboard(text: String, toastMessage: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
        val clip = android.content.ClipData.newPlainText("label", text)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show()
    }

    private fun sendInviteEmail(email: String) {
        // Each send creates and observes a new LiveData. Every emission clears the input and shows
        // the server message only when one is present.
        mViewModel.sendKolEmail(email).observe(this){
            mBinding.etEmail.text?.clear()
            it?.message?.let { message -> Toaster.showLong(message) }
        }
    }
}
