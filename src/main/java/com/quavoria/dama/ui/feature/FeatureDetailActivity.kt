/*
 * Shows a two-column grid of scene cards for the scene key in the launching intent, and sends
 * picked media on for processing. loadIntentData runs on creation and again from onNewIntent, so
 * the title, key and cards are reloaded for each intent while the adapter is built once. A tap on
 * any card or on the import row goes through an optional notice dialog and a gallery permission
 * request, then opens PictureSelectActivity. The first item it returns goes to ProcessingActivity
 * with the raw scene key.
 */
package com.quavoria.dama.ui.feature

import android.content.Intent
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.util.setOnDebouncedItemClick
import com.lxj.xpopup.XPopup
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.config.Config
import com.quavoria.dama.config.SelectMimeType
import com.quavoria.dama.config.SelectorConfig
import com.quavoria.dama.databinding.ActivityFeatureDetailBinding
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.models.SceneInfo
import com.quavoria.dama.ui.dialog.NativeDialog
import com.quavoria.dama.ui.feature.adapter.SceneCardAdapter
import com.quavoria.dama.ui.processing.ProcessingActivity
import com.quavoria.dama.ui.select.PictureSelectActivity
import com.quavoria.dama.utils.BurialHelper
import com.quavoria.dama.utils.clickNoRepeat
import java.util.Locale

class FeatureDetailActivity : BaseActivity<ActivityFeatureDetailBinding>(ActivityFeatureDetailBinding::inflate) {
    private val mViewModel: FeatureViewModel by viewModels()
    private var mSceneCardAdapter: SceneCardAdapter? = null
    /**
     * Raw key from the intent, empty when the extra is missing; it is compared case-sensitively
     * with "SENSITIVE" and passed unchanged to ProcessingActivity.
     */
    private var mSceneKey : String = ""
    /**
     * Lower-cased copy used only to choose media types, so "PERSON" and "person" both allow all
     * media.
     */
    private var cachedSceneKey: String? = null
    /**
     * Backing list for the cards; getSceneCards replaces its contents in place instead of
     * assigning a new list.
     */
    private val features: MutableList<SceneInfo> = mutableListOf()

    override fun initData() {
        BurialHelper.track("场景图页#进入")
        loadIntentData(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this one rather than the launching intent.
        setIntent(intent)
        BurialHelper.track("场景图页#重新进入")
        loadIntentData(intent)
    }

    private fun loadIntentData(intent: Intent?) {
        val title = intent?.getStringExtra("title")
        mSceneKey = intent?.getStringExtra("scene_key") ?: ""
        cachedSceneKey = mSceneKey.lowercase(Locale.ROOT)
        if (mSceneKey == "SENSITIVE") {
            mBinding.tvImport.text = "导入图片"
        }

        mBinding.tvTitle.text = title
        // The adapter and grid are created on the first call only; a repeated intent reuses them
        // and just reloads the cards.
        if (mSceneCardAdapter == null) {
            mSceneCardAdapter = SceneCardAdapter()
            mBinding.rvSceneCards.run {
                layoutManager = GridLayoutManager(this@FeatureDetailActivity, 2)
                adapter = QuickAdapterHelper.Builder(mSceneCardAdapter!!).build().adapter
            }
        }
        mSceneCardAdapter?.submitList(features)
        getSceneCards(mSceneKey)
    }

    override fun onBackPressed() {
        BurialHelper.track("场景图页#上传返回")
        super.onBackPressed()
    }

    override fun initListener() {
        mBinding.headerBar.clickNoRepeat {
            onBackPressed()
        }
        // Every card click ignores which card was tapped and starts the same import flow as the
        // import row, always in non-auto mode.
        mSceneCardAdapter?.setOnDebouncedItemClick { _, _, _ ->
            importVideoOrImage(false)
        }
        mBinding.llImport.clickNoRepeat {
            importVideoOrImage(false)
        }
    }

    private fun getSceneCards(sceneKey: String) {
        showLoading()
        // Loading stays visible until the first emission; a null response hides it but keeps the
        // previous cards.
        mViewModel.getSceneInfo(sceneKey).observe(this) { respone ->
            hideLoading()
            respone?.let {
                features.clear()
                features.addAll(it.scenes)
                mSceneCardAdapter?.notifyDataSetChanged()
            }
        }
    }


    private fun importVideoOrImage(isAuto:Boolean) {
        BurialHelper.track("场景图页#上传按钮点击")
        // The notice dialog appears while the stored "show_native" flag is true, which is its
        // default; the no-suggest action stores false, so later taps go straight to the permission
        // request.
        if (DataStoreManager.getData("show_native", true) == true) {
            val dialog = NativeDialog(this)
            XPopup.Builder(this)
                .asCustom(dialog)
                .show()
            dialog.onConfirm = {
                requestGalleryPermission {
                    showUploadModelDialog(isAuto)
                }
            }
            dialog.onNoSuggest = {
                DataStoreManager.putData("show_native", false)
                requestGalleryPermission {
                    showUploadModelDialog(isAuto)
                }
            }
        } else {
            requestGalleryPermission {
                showUploadModelDialog(isAuto)
            }
        }
    }

    private fun showUploadModelDialog(isAuto:Boolean) {
        // SelectorConfig is state shared with PictureSelectActivity, so it is reset here before
        // launch: no crop, previous selections cleared.
        SelectorConfig.cropRatio = 0
        SelectorConfig.removeAllSelectResult()
        // Keys person, plate and privacy allow images and videos; any other key, empty included,
        // limits the selector to images.
        if (cachedSceneKey == "person" || cachedSceneKey == "plate" || cachedSceneKey == "privacy") {
            SelectorConfig.chooseMode = SelectMimeType.ofAll()
        } else {
            SelectorConfig.chooseMode = SelectMimeType.ofImage()
        }
        SelectorConfig.crop = false
        SelectorConfig.isAuto = isAuto
        val intent= Intent(this, PictureSelectActivity::class.java)
        // Config.REQUEST_ALBUM must match the request code handled in onActivityResult.
        startActivityForResult(intent, Config.REQUEST_ALBUM)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            Config.REQUEST_ALBUM->{
                if (resultCode == RESULT_OK) {
                    val result = data?.getParcelableArrayListExtra<LocalMedia>("extra_result_media") // 拿到选择的图片list
                    // Only the first picked item is processed, and only in non-auto mode; an empty
                    // or missing list does nothing.
                    if (!result.isNullOrEmpty() && !SelectorConfig.isAuto) {
                        val localMedia = result[0]
                        ProcessingActivity.start(this,localMedia,mSceneKey)
                    }
                }
            }
        }
    }
    override fun onPause() {
        super.onPause()
        // Image loading pauses in the background and resumes in onResume.
        Glide.with(this).pauseRequests()
    }
    override fun onResume() {
        super.onResume()
        Glide.with(this).resumeRequests()
    }
    override fun onDestroy() {
        super.onDestroy()
        mSceneCardAdapter = null
        features.clear()
    }
}
