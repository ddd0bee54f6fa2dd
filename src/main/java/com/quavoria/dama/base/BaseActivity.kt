/*
 * Base for screens that builds the view binding, registers with ActivityManager for its lifetime
 * and applies the stored app language before resources load. onCreate runs a fixed order:
 * register, keep-screen flag, binding, setContentView, then initData and initListener, so both
 * hooks can use mBinding. It also offers one loading dialog at a time, a gallery permission
 * request and a language switch that recreates the activity.
 */
package com.quavoria.dama.base

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.permissionx.guolindev.PermissionX
import com.quavoria.dama.config.Config
import com.quavoria.dama.config.SelectorConfig
import com.quavoria.dama.manager.ActivityManager
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.ui.dialog.LoadingDialog
import java.lang.reflect.ParameterizedType
import java.util.Locale

/**
 *<pre>
 *     desc  : Activity 基类，持有 ViewBinding
 *</pre>
 * Without an inflate function the binding class is read from the type argument and its static
 * inflate(LayoutInflater) is called.
 */
abstract class BaseActivity<VB : ViewBinding>(private val inflate: ((LayoutInflater) -> VB)? = null) :
    AppCompatActivity() {

    /**
     * Assigned in onCreate before initData; touching it before onCreate throws.
     */
    lateinit var mBinding: VB
    private var loadingDialog: Dialog? = null

    abstract fun initData()
    abstract fun initListener()

    /**
     * 返回 true 时页面保持常亮
     */
    open fun isScreenOn(): Boolean = false

    /**
     * Runs before onCreate, so the locale context decides which resources the whole activity
     * resolves.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(localeContext(newBase))
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityManager.getInstance().addActivity(this)
        if (isScreenOn()) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mBinding = inflate?.invoke(layoutInflater) ?: run {
            // Requires the concrete class to extend BaseActivity directly with a concrete binding
            // class; a deeper subclass or a type variable here makes these casts throw.
            val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VB>
            // Static method, hence the null receiver; the binding class must declare
            // inflate(LayoutInflater).
            type.getMethod("inflate", LayoutInflater::class.java).invoke(null, layoutInflater) as VB
        }
        setContentView(mBinding.root)
        initData()
        initListener()
    }

    override fun onDestroy() {
        // Dismissed before super so the dialog does not outlive the activity window.
        hideLoading()
        ActivityManager.getInstance().removeActivity(this)
        super.onDestroy()
    }

    fun showLoading(msg: String = "") {
        // Closing any previous dialog first keeps at most one on screen.
        hideLoading()
        loadingDialog = LoadingDialog(this, msg).apply { show() }
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * 申请相册权限；授权后执行 onGranted，未传时打开系统相册（requestCode Config.REQUEST_ALBUM）
     */
    fun requestGalleryPermission(onGranted: (() -> Unit)? = null) {
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the media permissions replace READ_EXTERNAL_STORAGE; every listed
            // permission must be granted, otherwise nothing happens.
            listOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        PermissionX.init(this).permissions(permissions).request { allGranted, _, _ ->
            if (!allGranted) return@request
            if (onGranted != null) onGranted() else {
                @Suppress("DEPRECATION")
                startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), Config.REQUEST_ALBUM)
            }
        }
    }

    /**
     * 切换应用语言；"system" 跟随系统
     */
    fun changeAppLanguage(code: String) {
        if (code == "system") {
            // Only the language part is stored, with zh mapped to zh_cn: zh-TW and zh-CN both give
            // zh_cn, while en-US gives en.
            val system = Resources.getSystem().configuration.locales[0].language
            DataStoreManager.putData("system_language", if (system == "zh") "zh_cn" else system)
            SelectorConfig.appLanguage = ""
        } else {
            SelectorConfig.appLanguage = code
        }
        // recreate runs attachBaseContext again, so localeContext rereads the stored language.
        recreate()
    }

    private fun localeContext(base: Context): Context {
        val code = DataStoreManager.getData("app_language", "")
        // An empty stored code keeps the base context, so the system locale applies.
        if (code.isEmpty()) return base
        // zh_cn maps to Simplified Chinese; any other code, such as en, becomes the language of a
        // new Locale.
        val locale = if (code == "zh_cn") Locale.SIMPLIFIED_CHINESE else Locale(code)
        // A copy is edited so the base context's configuration stays untouched.
        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)
        return base.createConfigurationContext(config)
    }
}
