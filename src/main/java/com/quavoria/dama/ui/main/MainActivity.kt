/*
 * Home screen that first clears cached files, checks for a forced update and queries a chip
 * version, then fills the scene cards from a stored home-scene record or a network fetch. After
 * user info loads it reads a kol invitation code and binds it, or opens WeChat login and binds the
 * code once login succeeds. Taps on four cards open FeatureDetailActivity. The CHAT and AUDIO
 * cards set the key field and run an optional notice dialog, the gallery permission and the
 * picker, in that order. onActivityResult then reads key to choose the next screen. Login uses the
 * shared AuthCallback handler fields, which onDestroy clears.
 */
package com.quavoria.dama.ui.main

import ai.cymezo.lib_share_center.callback.AuthCallback
import ai.cymezo.lib_share_center.manager.WechatManager
import android.content.Intent
import androidx.activity.viewModels
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dylanc.longan.doOnClick
import com.dylanc.longan.pressBackTwiceToExitApp
import com.hjq.toast.Toaster
import com.lxj.xpopup.XPopup
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.config.Config
import com.quavoria.dama.config.SelectMimeType
import com.quavoria.dama.config.SelectorConfig
import com.quavoria.dama.databinding.ActivityMainBinding
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.ui.affiliate.AffiliateCenterActivity
import com.quavoria.dama.ui.audio.AudioEditActivity
import com.quavoria.dama.ui.dialog.LoginDialog
import com.quavoria.dama.ui.dialog.NativeDialog
import com.quavoria.dama.ui.dialog.UpdateDialog
import com.quavoria.dama.ui.feature.FeatureDetailActivity
import com.quavoria.dama.ui.processing.ProcessingActivity
import com.quavoria.dama.ui.profile.ProfileActivity
import com.quavoria.dama.ui.select.PictureSelectActivity
import com.quavoria.dama.utils.BurialHelper
import com.quavoria.dama.utils.ChipDetectionUtils
import com.quavoria.dama.utils.FileUtil
import com.quavoria.dama.utils.clickNoRepeat
import com.quavoria.dama.utils.setRoundedCorner

class MainActivity : BaseActivity<ActivityMainBinding>(ActivityMainBinding::inflate) {

    /**
     * Each call's returned LiveData is observed with this activity as owner, so every observer in
     * this class stops when the activity is destroyed.
     */
    private val mViewModel: MainViewModel by viewModels()

    /**
     * Computed once on first use: 16dp in pixels, for example 48f on a screen with density 3. All
     * six card images use it.
     */
    private val cornerRadius: Float by lazy { SizeUtils.dp2px(16f).toFloat() }

    /**
     * Null until a CHAT or AUDIO card is tapped. It is set before the picker opens and read in
     * onActivityResult to pick the next screen. The shown code only ever stores "CHAT" or "AUDIO".
     */
    private var key: String? = null

    /**
     * Holds the last non-null code from getKolStatus, so the login success path in showLoginDialog
     * can bind it after the user signs in.
     */
    private var carry_the_invitation_code: String? = null


    override fun initData() {

        // 启动时清理缓存文件夹
        FileUtil.deleteFilesContainingQuavoria(this)
        FileUtil.deleteFilesContainingQuavoria(this, "quavoria_converted")
        FileUtil.deleteOldFiles(this, 2)

        //强制升级
        mViewModel.checkVersion().observe(this) { updateInfo ->
            if (updateInfo != null) {
                // Only FORCED_UPDATE shows the dialog. A null response or any other update_type is
                // ignored here.
                if (updateInfo.update_type == "FORCED_UPDATE") {
                    showUpdateDialog()
                }
            }
        }

        // 检测天机芯片算法版本
        val chipNumber = ChipDetectionUtils.DimensityChipNumber()
        // A server query is made only when a chip number exists and the cached detection is true.
        // Otherwise dimensityAbove7000Cached keeps whatever value it already had.
        val detected = ChipDetectionUtils.isDimensityChipCached()

        if (chipNumber != null && detected) {
            mViewModel.getChipDetectionVersion(
                chipNumber,
                "tianji"
            ).observe(this) { chip ->
                if (chip != null) {
                    // The shared flag is overwritten only by a non-null response. A failed query
                    // leaves the previous value in place.
                    ChipDetectionUtils.dimensityAbove7000Cached = chip.result
                }
            }
        }


        getFeatureCards()

        // 设置圆角
        mBinding.ivFace.post {
            // post queues the rounding on the view's message queue, so it runs after the view is
            // attached and laid out rather than during initData.
            setRoundedCorner(mBinding.ivFace, cornerRadius)
        }
        mBinding.ivPlate.post {
            setRoundedCorner(mBinding.ivPlate, cornerRadius)
        }
        mBinding.ivChat.post {
            setRoundedCorner(mBinding.ivChat, cornerRadius)
        }
        mBinding.ivSensitive.post {
            setRoundedCorner(mBinding.ivSensitive, cornerRadius)
        }
        mBinding.ivPrivate.post {
            setRoundedCorner(mBinding.ivPrivate, cornerRadius)
        }
        mBinding.ivAudio.post {
            setRoundedCorner(mBinding.ivAudio, cornerRadius)
        }

        // The block runs only when user info comes back non-null and error-free, so kol handling
        // waits for Config.userinfo to be set by getUserInfo.
        getUserInfo {
            // 获取kol邀请码
            mViewModel.getKolStatus().observe(this) { kolInfo ->
                if (kolInfo != null) {
                    // Both an error-free response and a non-null code are required. Otherwise
                    // nothing is stored and no binding or login prompt happens.
                    if (kolInfo.error == null && kolInfo.carry_the_invitation_code != null) {
                        carry_the_invitation_code = kolInfo.carry_the_invitation_code
                        // Config.userinfo was just refreshed by getUserInfo, so this reads the
                        // freshly fetched login state.
                        if (Config.userinfo?.isLogin() == true) {
                            // 绑定kol
                            mViewModel.bindKolInfo(carry_the_invitation_code!!)
                                .observe(this) { bindInfo ->
                                    if (bindInfo != null && bindInfo.message != null) {
                                        Toaster.showLong(bindInfo.message)
                                    }
                                }
                        }else{
                            // The code is already stored in carry_the_invitation_code, so a
                            // successful login in showLoginDialog can bind it without asking the
                            // server again.
                            showLoginDialog()
                        }
                    }
                }
            }

        }
        pressBackTwiceToExitApp {
            // The first back press shows this toast. The library's pressBackTwiceToExitApp handles
            // the exit on a second press.
            Toaster.showLong("再按一次退出应用")
        }
    }

    override fun onResume() {
        super.onResume()
        // Logged every time the screen comes to the foreground, not just on first launch.
        BurialHelper.track("首页#进入")
        //如果登录了，获取kol邀请码，有就绑定kol
        if (Config.userinfo?.isLogin() == true) {
            // Repeats the kol lookup and binding on every resume while logged in, without ever
            // opening the login dialog. So a user who returns already signed in still gets a
            // pending code bound.
            mViewModel.getKolStatus().observe(this) { kolInfo ->
                if (kolInfo != null) {
                    if (kolInfo.error == null && kolInfo.carry_the_invitation_code != null) {
                        carry_the_invitation_code = kolInfo.carry_the_invitation_code
                        // 绑定kol
                        mViewModel.bindKolInfo(carry_the_invitation_code!!)
                            .observe(this) { bindInfo ->
                                if (bindInfo != null && bindInfo.message != null) {
                                    Toaster.showLong(bindInfo.message)
                                }
                            }
                    }
                }
            }
        }

    }

    override fun initListener() {
        // The 1000 passed to doOnClick is the minimum gap in milliseconds between handled taps on
        // the settings icon.
        mBinding.ivSetting.doOnClick(1000) {
            BurialHelper.track("首页#设置")
            startActivity(Intent(this, ProfileActivity::class.java))
        }
        //人脸打码
        mBinding.clFace.clickNoRepeat {
            // The four FeatureDetailActivity cards differ only in their title string and scene_key
            // extra. The scene_key values match the keys getFeatureCards uses to load the card
            // images.
            BurialHelper.track("首页#场景图点击", "PERSON")
            val intent = Intent(this, FeatureDetailActivity::class.java)
            intent.putExtra("title", getString(R.string.feature_faces))
            intent.putExtra("scene_key", "PERSON")
            startActivity(intent)
        }
        //车牌打码
        mBinding.clPlate.clickNoRepeat {
            BurialHelper.track("首页#场景图点击", "PLATE")
            val intent = Intent(this, FeatureDetailActivity::class.java)
            intent.putExtra("title", getString(R.string.feature_license_plates))
            intent.putExtra("scene_key", "PLATE")
            startActivity(intent)
        }
        //敏感信息
        mBinding.clSensitive.clickNoRepeat {
            BurialHelper.track("首页#场景图点击", "SENSITIVE")
            val intent = Intent(this, FeatureDetailActivity::class.java)
            intent.putExtra("title", getString(R.string.feature_sensitive_info))
            intent.putExtra("scene_key", "SENSITIVE")
            startActivity(intent)
        }
        //敏感区域打码
        mBinding.clPrivate.clickNoRepeat {
            BurialHelper.track("首页#场景图点击", "PRIVACY")
            val intent = Intent(this, FeatureDetailActivity::class.java)
            intent.putExtra("title", getString(R.string.feature_sensitive_areas))
            intent.putExtra("scene_key", "PRIVACY")
            startActivity(intent)
        }
        //聊天打码
        mBinding.clChat.clickNoRepeat {
            BurialHelper.track("首页#场景图点击", "CHAT")
            key = "CHAT"
            // Uses the default isImage = true, so the picker opens in image mode. jumpDirectly is
            // false, so SelectorConfig.auto is false.
            importVideoOrImage(false)
        }
        //音频打码
        mBinding.clAudio.clickNoRepeat {
            BurialHelper.track("首页#场景图点击", "AUDIO")
            key = "AUDIO"
            // Passes isImage = false, which makes showUploadModelDialog set the video mime type
            // for the picker.
            importVideoOrImage(false, false)
        }

        // 推广中心
        mBinding.tvInvite.clickNoRepeat {
            // Each tap fetches kol status anew, and a null or error response does nothing. kol
            // users open the affiliate center. Other users get the stored wechat_number copied,
            // but only when that value is non-empty.
            mViewModel.getKolStatus().observe(this) { kolInfo ->
                if (kolInfo != null && kolInfo.error == null){
                    if (kolInfo.is_kol_user) {
                        BurialHelper.track("首页#推广中心点击", "进入")
                        startActivity(Intent(this, AffiliateCenterActivity::class.java))
                    } else {
                        BurialHelper.track("首页#推广中心点击", "复制微信号")
                        //copy微信号到剪贴板
                        val wechat_number: String = DataStoreManager.getData("wechat_number", "")
                        if (wechat_number.isNotEmpty()) {
                            ClipboardUtils.copyText(wechat_number)
                            Toaster.showShort(getString(R.string.wechat_id_copied)+", "+getString(R.string.go_to_wechat_communicate))
                        }
                    }
                }
            }
        }

    }

    /**
     * Shows NativeDialog first while "show_native" is true (true when never stored). Both confirm
     * and "no suggest" then request gallery permission, but only "no suggest" clears the flag, so
     * later calls skip straight to the permission request. The picker opens only inside the
     * permission callback.
     */
    private fun importVideoOrImage(jumpDirectly: Boolean, isImage: Boolean = true) {

        if (DataStoreManager.getData("show_native", true)) {
            val dialog = NativeDialog(this)

            XPopup.Builder(this)
                .asCustom(dialog)
                .show()

            dialog.onConfirm = {
                requestGalleryPermission {
                    showUploadModelDialog(jumpDirectly, isImage)
                }
            }
            dialog.onNoSuggest = {
                DataStoreManager.putData("show_native", false)
                requestGalleryPermission {
                    showUploadModelDialog(jumpDirectly, isImage)
                }
            }
        } else {
            requestGalleryPermission {
                showUploadModelDialog(jumpDirectly, isImage)
            }
        }

    }

    /**
     * Resets the shared SelectorConfig singleton before every launch, so crop settings and
     * selections from an earlier pick do not carry over. The result returns under
     * Config.REQUEST_ALBUM, which onActivityResult checks.
     */
    private fun showUploadModelDialog(jumpDirectly: Boolean, isImage: Boolean = true) {
        SelectorConfig.cropRatio = 0

        SelectorConfig.removeAllSelectResult()

        SelectorConfig.chooseMode = if (isImage) {
            SelectMimeType.ofImage()
        } else {
            SelectMimeType.ofVideo()
        }
        SelectorConfig.crop = false
        SelectorConfig.auto = jumpDirectly
        startActivityForResult(
            Intent(this, PictureSelectActivity::class.java), Config.REQUEST_ALBUM
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared callback fields set in showLoginDialog, so they stop referencing this
        // activity's view model and lifecycle once it is gone.
        AuthCallback.onAuthSuccess = null
        AuthCallback.onAuthFail = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Config.REQUEST_ALBUM must match the request code passed in showUploadModelDialog.
        // Cancelled picks (any result other than RESULT_OK) are ignored.
        if (requestCode == Config.REQUEST_ALBUM && resultCode == RESULT_OK) {
            // Returns silently when data or the extra is missing or the list is empty. Only the
            // first picked item is used.
            val mediaList = data?.getParcelableArrayListExtra<LocalMedia>("extra_result_media") ?: return
            if (mediaList.isEmpty()) return
            // If key holds neither value, the result is dropped.
            if (key == "CHAT") {
                ProcessingActivity.start(this, mediaList[0], "CHAT")
            } else if (key == "AUDIO") {
                AudioEditActivity.start(this, mediaList[0])
            }
        }
    }

    /**
     * Prefers the stored home-scene record and fetches from the network only when none is stored.
     * Each scene_key maps to one ImageView. PERSON and PLATE are decoded as GIFs, and AUDIO uses
     * the app's audio icon as its placeholder. Unknown keys are skipped, and a card whose key is
     * absent keeps an empty image.
     */
    private fun getFeatureCards() {
        if (DataStoreManager.readHomeScene() != null) {
            // Both branches below bind images the same way, so a change to one card's loading must
            // be made in both loops.
            val home_scene = DataStoreManager.readHomeScene()!!

            val scenes = home_scene.scenes
            for (scene in scenes) {
                when (scene.scene_key) {
                    "PERSON" -> {
                        Glide.with(this)
                            .asGif()
                            .load(scene.url)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(android.R.color.darker_gray)
                            .error(android.R.color.darker_gray)
                            .into(mBinding.ivFace)
                    }

                    "SENSITIVE" -> {
                        Glide.with(this)
                            .load(scene.url)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(android.R.color.darker_gray)
                            .error(android.R.color.darker_gray)
                            .into(mBinding.ivSensitive)
                    }

                    "CHAT" -> {
                        Glide.with(this)
                            .load(scene.url)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(android.R.color.darker_gray)
                            .error(android.R.color.darker_gray)
                            .into(mBinding.ivChat)
                    }

                    "AUDIO" -> {
                        Glide.with(this)
                            .load(scene.url)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.mipmap.icon_main_audio)
                            .error(android.R.color.darker_gray)
                            .into(mBinding.ivAudio)
                    }

                    "PLATE" -> {
                        Glide.with(this)
                            .asGif()
                            .load(scene.url)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(android.R.color.darker_gray)
                            .error(android.R.color.darker_gray)
                            .into(mBinding.ivPlate)
                    }

                    "PRIVACY" -> {
                        Glide.with(this)
                            .load(scene.url)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(android.R.color.darker_gray)
                            .error(android.R.color.darker_gray)
                            .into(mBinding.ivPrivate)
                    }
                }
            }
        } else {
            //获取首页场景图
            mViewModel.getHomeScene().observe(this) { homeSceneRespone ->
                hideLoading()

                // A null response saves nothing and loads no images. The next getFeatureCards call
                // therefore fetches again.
                if (homeSceneRespone != null) {

                    // Saved before binding. Once saved, later launches take the stored branch and
                    // never refetch here.
                    DataStoreManager.saveHomeScene(homeSceneRespone)
                    val scenes = homeSceneRespone.scenes
                    for (scene in scenes) {
                        when (scene.scene_key) {
                            "PERSON" -> {
                                Glide.with(this)
                                    .asGif()
                                    .load(scene.url)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .placeholder(android.R.color.darker_gray)
                                    .error(android.R.color.darker_gray)
                                    .into(mBinding.ivFace)
                            }

                            "SENSITIVE" -> {
                                Glide.with(this)
                                    .load(scene.url)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .placeholder(android.R.color.darker_gray)
                                    .error(android.R.color.darker_gray)
                                    .into(mBinding.ivSensitive)
                            }

                            "CHAT" -> {
                                Glide.with(this)
                                    .load(scene.url)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .placeholder(android.R.color.darker_gray)
                                    .error(android.R.color.darker_gray)
                                    .into(mBinding.ivChat)
                            }

                            "AUDIO" -> {
                                Glide.with(this)
                                    .load(scene.url)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .placeholder(R.mipmap.icon_main_audio)
                                    .error(android.R.color.darker_gray)
                                    .into(mBinding.ivAudio)
                            }

                            "PLATE" -> {
                                Glide.with(this)
                                    .asGif()
                                    .load(scene.url)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .placeholder(android.R.color.darker_gray)
                                    .error(android.R.color.darker_gray)
                                    .into(mBinding.ivPlate)
                            }

                            "PRIVACY" -> {
                                Glide.with(this)
                                    .load(scene.url)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .placeholder(android.R.color.darker_gray)
                                    .error(android.R.color.darker_gray)
                                    .into(mBinding.ivPrivate)
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Both shared handlers are replaced before the dialog opens. On success, the WeChat code is
     * exchanged through wechatAppLogin, then user info is refreshed, and only then is any held
     * invitation code bound. A failure only shows the error text.
     */
    private fun showLoginDialog() {
        AuthCallback.onAuthSuccess = null
        AuthCallback.onAuthFail = null
        AuthCallback.onAuthSuccess = { code ->
            mViewModel.wechatAppLogin(code).observe(this) { loginInfo ->
                if (loginInfo != null) {
                    Toaster.showShort("登录成功")
                    getUserInfo {
                        if (carry_the_invitation_code != null) {
                            // 绑定kol
                            mViewModel.bindKolInfo(carry_the_invitation_code!!)
                                .observe(this) { bindInfo ->
                                    if (bindInfo != null && bindInfo.message != null) {
                                        Toaster.showLong(bindInfo.message)
                                    }
                                }
                        }
                    }
                }
            }
        }
        AuthCallback.onAuthFail = { error ->
            Toaster.showShort(error)
        }

        val dialog = LoginDialog(this)
        // The WeChat login starts only on OK. If getInstance returns null, the safe call skips it
        // and no callback fires.
        dialog.onOK = {
            WechatManager.getInstance(this)?.wechatLogin()
        }
        XPopup.Builder(this)
            .asCustom(dialog)
            .show()
    }

    /**
     * action runs only for a non-null, error-free response, after user_id and Config.userinfo are
     * stored, so action always sees the updated user. On failure, action is never called.
     */
    private fun getUserInfo(action: () -> Unit) {
        // 获取用户信息
        mViewModel.getLoginUserInfo().observe(this) { userInfo ->
            if (userInfo != null) {
                if (userInfo.error == null) {
                    // 保存用户信息
                    DataStoreManager.putData("user_id", userInfo.user_id)
                    Config.userinfo = userInfo
                    action()
                }
            }
        }
    }

    /**
     * The forced update dialog cannot be closed by back press, by a tap outside or by dragging.
     */
    private fun showUpdateDialog() {
        val dialog = UpdateDialog(this)

        XPopup.Builder(this)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .enableDrag(false)
            .asCustom(dialog)
            .show()
    }

}
