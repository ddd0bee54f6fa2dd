/*
 * Shows the result of a finished export: it previews the saved image or video, offers a system
 * share sheet, and shows a promo line whose link copies a number and opens WeChat. initData reads
 * the launch extras, then releases BlurCodeManager, builds the promo text, starts the preview and
 * observes the "add_service" switch that shows or hides llFree. The preview and share both branch
 * on the shared `type` flag and `savedPath`. Which start helper launched the screen decides where
 * back navigation goes.
 */
package com.quavoria.dama.ui.maskedit

import ai.cymezo.lib_share_center.manager.WechatManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ClipboardUtils
import com.bumptech.glide.Glide
import com.hjq.toast.Toaster
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.databinding.ActivityExportSuccessBinding
import com.quavoria.dama.lib.BlurCodeManager
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.ui.main.MainActivity
import com.quavoria.dama.utils.BurialHelper
import com.quavoria.dama.utils.PictureMimeType
import com.quavoria.dama.utils.clickNoRepeat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 导出成功分享页
 */
class ExportSuccessActivity : BaseActivity<ActivityExportSuccessBinding>(ActivityExportSuccessBinding::inflate) {

    /**
     * Scoped to this activity; it supplies the switch LiveData observed in initData.
     */
    private val mViewModel: ExportSuccessViewModel by viewModels()

    private var type: Boolean = false // true = video, false = image
    /**
     * The code handles a file path, a content URI string or an http(s) URL here. When it is null
     * or empty, preview and share do nothing and show no message.
     */
    private var savedPath: String? = null
    /**
     * Only startFromExportSetting sets this to true. Otherwise the default false sends back
     * navigation to MainActivity.
     */
    private var fromExportSetting: Boolean = false // 是否从导出设置页面进入

    companion object {
        const val EXTRA_SAVED_PATH = "extra_saved_path"
        const val EXTRA_LOCAL_MEDIA = "extra_local_media"
        const val EXTRA_FROM_EXPORT_SETTING = "from_export_setting"

        /**
         * 从普通页面启动，退出时返回首页
         */
        fun start(context: Context, type: Boolean, savedPath: String) {
            // This helper leaves out EXTRA_FROM_EXPORT_SETTING, so initData reads it as false.
            val intent = Intent(context, ExportSuccessActivity::class.java).apply {
                putExtra("type", type)
                putExtra(EXTRA_SAVED_PATH, savedPath)
            }
            context.startActivity(intent)
        }

        /**
         * 从导出设置页面启动，退出时返回上一页
         */
        fun startFromExportSetting(context: Context, type: Boolean, savedPath: String) {
            val intent = Intent(context, ExportSuccessActivity::class.java).apply {
                putExtra("type", type)
                putExtra(EXTRA_SAVED_PATH, savedPath)
                putExtra(EXTRA_FROM_EXPORT_SETTING, true)
            }
            context.startActivity(intent)
        }
    }

    override fun initData() {
        // The extras are read first because the preview and share steps below depend on them. A
        // missing "type" falls back to image.
        type = intent.getBooleanExtra("type", false)
        savedPath = intent.getStringExtra(EXTRA_SAVED_PATH)
        fromExportSetting = intent.getBooleanExtra(EXTRA_FROM_EXPORT_SETTING, false)

        // 导出成功后释放编码实例
        BlurCodeManager.release()

        // Both calls depend on fields set just above, so the extras must be read before them.
        setupAddWechatText()
        loadPreviewImage()

        // 观察免费开关
        mViewModel.getSwitchKey("add_service").observe(this) { switchObj ->
            if (switchObj != null && switchObj.error == null) {
                // Visibility changes only for a non-null result with no error. Otherwise llFree
                // keeps whatever visibility it already has.
                if (switchObj.value) {
                    mBinding.llFree.visibility = View.VISIBLE
                } else {
                    mBinding.llFree.visibility = View.GONE
                }
            }
        }
    }

    /**
     * 设置添加微信的可复制文字
     */
    private fun setupAddWechatText() {
        val fullText = "②点击添加微信，得1年免费使用"
        val spannableString = SpannableString(fullText)

        // "点击添加微信" 部分
        val clickText = "点击添加微信"
        // With "②" at index 0, clickStart is 1 and clickEnd is 7. If the text were absent, indexOf
        // would give -1, and the guard below skips these spans.
        val clickStart = fullText.indexOf(clickText)
        val clickEnd = clickStart + clickText.length

        // "得1年免费使用" 部分
        val freeText = "得1年免费使用"
        // "，" sits at index 7, so freeStart is 8 and freeEnd is 15, which is the full string
        // length.
        val freeStart = fullText.indexOf(freeText)
        val freeEnd = freeStart + freeText.length

        // The colour, underline and click spans all cover the same range 1 to 7.
        if (clickStart >= 0) {
            // 设置黑色文字
            spannableString.setSpan(
                ForegroundColorSpan(Color.BLACK),
                clickStart,
                clickEnd,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // 设置下划线
            spannableString.setSpan(
                UnderlineSpan(),
                clickStart,
                clickEnd,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            // 设置点击事件
            spannableString.setSpan(
                object : ClickableSpan() {
                    // The toast appears before the copy. The copied value is the stored
                    // "wechat_number", or the literal fallback when nothing is stored. If
                    // getInstance returns null, WeChat is not opened but the copy has already
                    // happened.
                    override fun onClick(widget: View) {
                        // 复制微信号
                        Toaster.showShort("已复制微信号")
                        ClipboardUtils.copyText(DataStoreManager.getData("wechat_number", "13800000000")
                        )
                        WechatManager.getInstance(this@ExportSuccessActivity)?.openWechat()
                    }

                    // super applies the link colour and underline. Resetting the colour afterwards
                    // keeps the text black while keeping the underline.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.color = Color.BLACK // 确保颜色不被覆盖
                        ds.bgColor = Color.TRANSPARENT // 设置背景透明，移除选中效果
                    }
                },
                clickStart,
                clickEnd,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        // 设置"得1年免费使用"为红色
        if (freeStart >= 0) {
            // Applied only when "得1年免费使用" is found, so a missing substring leaves the text
            // uncoloured.
            spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF0101")),
                freeStart,
                freeEnd,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        mBinding.tvAddWechat.text = spannableString
        // Without LinkMovementMethod, the ClickableSpan never receives taps.
        mBinding.tvAddWechat.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initListener() {
        // Routes through onBackPressed, so the on-screen back button follows the same
        // source-dependent exit as the system back key.
        mBinding.txtBack.clickNoRepeat {
            onBackPressed()
        }

        mBinding.tvShare.clickNoRepeat {
            // The tracking event is recorded before the share sheet opens, even if sharing later
            // fails.
            BurialHelper.track("导出页#分享")
            shareMedia()
        }
    }

    /**
     * 加载预览图片
     */
    private fun loadPreviewImage() {
        // A null or empty path leaves ivPreview as the layout defines it.
        savedPath?.let { path ->
            if (path.isNotEmpty()) {
                if (type) {
                    // 视频类型，获取第一帧
                    loadVideoThumbnail(path)
                } else {
                    // 图片类型，直接加载
                    Glide.with(this)
                        .load(path)
                        .into(mBinding.ivPreview)
                }
            }
        }
    }

    /**
     * 加载视频第一帧作为缩略图
     */
    private fun loadVideoThumbnail(videoPath: String) {
        // Runs on IO because setDataSource and frame extraction block. lifecycleScope cancels the
        // work when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            val retriever = MediaMetadataRetriever()
            try {
                // 判断是本地路径还是远程URL
                if (videoPath.startsWith("http://") || videoPath.startsWith("https://")) {
                    // 远程视频URL
                    retriever.setDataSource(videoPath, HashMap())
                } else if (PictureMimeType.isContent(videoPath)) {
                    // 内容URI
                    retriever.setDataSource(this@ExportSuccessActivity, Uri.parse(videoPath))
                } else {
                    // 本地文件路径
                    retriever.setDataSource(videoPath)
                }

                // 获取第一帧（在0微秒位置）
                val bitmap = retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)

                // 在主线程更新UI
                withContext(Dispatchers.Main) {
                    // getFrameAtTime may return null; in that case Glide gets the same path as a
                    // second attempt.
                    if (bitmap != null) {
                        mBinding.ivPreview.setImageBitmap(bitmap)
                    } else {
                        // 如果获取第一帧失败，尝试使用Glide加载
                        Glide.with(this@ExportSuccessActivity)
                            .load(videoPath)
                            .into(mBinding.ivPreview)
                    }
                }
            } catch (e: Exception) {
                // Any exception from setDataSource or frame extraction also falls back to Glide,
                // switching to the main thread first.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    // 失败时使用Glide尝试加载
                    Glide.with(this@ExportSuccessActivity)
                        .load(videoPath)
                        .into(mBinding.ivPreview)
                }
            } finally {
                // The release in finally runs on success, on a null frame and after an exception.
                retriever.release()
            }
        }
    }

    /**
     * 分享媒体文件
     */
    private fun shareMedia() {
        savedPath?.let { path ->
            if (path.isNotEmpty()) {
                try {
                    val file = File(path)
                    // A path with no file behind it is treated as a URI string and sent as-is,
                    // without a ClipData or a read-grant flag.
                    if (!file.exists()) {
                        // 如果是URI路径，直接分享
                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                            // Inside apply, `type` means Intent.type, so the activity's flag needs
                            // the qualified this.
                            type = if (this@ExportSuccessActivity.type) "video/*" else "image/*"
                            putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
                        }
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)))
                        return
                    }
                    // 使用FileProvider分享文件
                    val uri = FileProvider.getUriForFile(this, "${packageName}.fileprovider", file)
                    val shareIntent = Intent(Intent.ACTION_SEND).apply {
                        type = if (this@ExportSuccessActivity.type) "video/*" else "image/*"
                        // 设置ClipData传递URI
                        clipData = ClipData.newUri(contentResolver, "Media", uri)
                        putExtra(Intent.EXTRA_STREAM, uri)
                        // 设置 FLAG_GRANT_READ_URI_PERMISSION
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    // 使用 createChooser 创建选择器
                    val chooser = Intent.createChooser(shareIntent, getString(R.string.share))
                    // 为选择器也设置标志
                    chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // 授予所有可能接收分享的应用URI读取权限
                    val packageManager = packageManager
                    // Each package the chooser intent resolves to gets an explicit read grant on
                    // the URI.
                    val resInfoList = packageManager.queryIntentActivities(chooser, 0)
                    for (resolveInfo in resInfoList) {
                        val packageName = resolveInfo.activityInfo.packageName
                        grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    startActivity(chooser)
                } catch (e: Exception) {
                    // Failures are only printed, and the user sees no feedback.
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 处理返回键，根据来源决定返回行为
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // True only when the screen was launched through startFromExportSetting.
        if (fromExportSetting) {
            // 从导出设置页面进入，返回上一页
            super.onBackPressed()
        } else {
            // 普通页面进入，返回首页
            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TOP removes the activities above an existing MainActivity. SINGLE_TOP reuses
            // that instance instead of creating a new one, and then this screen finishes.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
            finish()
        }
    }
}
