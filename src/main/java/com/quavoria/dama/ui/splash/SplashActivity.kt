/*
 * Plays a splash video, decides when to open MainActivity, and refreshes the video cached for
 * later starts. initData picks a channel from the ROM vendor, starts ExoPlayer on a cached file or
 * the bundled asset, and asks SplashViewModel for the splash video URL and the home scenes. It
 * then initializes UMeng and either waits on delayFlow or jumps at once, depending on stored
 * privacy consent and authorization. The DataStore keys "latest_splash_video_path" and
 * "splash_video_url" link playVideo to the download code. isParamsReady and delayJumpJob
 * coordinate the tap-to-skip listener with the delayed jump.
 */
package com.quavoria.dama.ui.splash

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RomUtils
import com.bumptech.glide.Glide
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.lxj.xpopup.XPopup
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.quavoria.dama.WuMaskApplication
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.databinding.ActivitySplashBinding
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.ui.dialog.Privacy2Dialog
import com.quavoria.dama.ui.main.MainActivity
import com.quavoria.dama.utils.BurialHelper
import com.quavoria.dama.utils.clickNoRepeat
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class SplashActivity : BaseActivity<ActivitySplashBinding>(ActivitySplashBinding::inflate) {

    /**
     * Created by the viewModels delegate on first access and scoped to this activity.
     */
    val mViewModel by viewModels<SplashViewModel>()
    /**
     * Holds the coroutine from jumpMainPageDelay, so a later call or a tap can cancel it and only
     * one delayed jump is pending.
     */
    private var delayJumpJob: Job? = null
    /**
     * Assigned in initData; playVideo and onDestroy both use it and assume that assignment has
     * happened.
     */
    private lateinit var mPlayer: ExoPlayer
    /**
     * Set true only once the authorization step has answered, or right away when consent and
     * authorization were already stored; until then taps are ignored.
     */
    private var isParamsReady = false
    override fun initData() {
        LogUtils.i("打开了")
        // The first matching check wins, so the order matters. OnePlus shares the "oppo" value,
        // and any vendor not listed gets "camcap".
        val channel = when {
            RomUtils.isHuawei() -> "huawei"
            RomUtils.isOppo() || RomUtils.isOneplus() -> "oppo"
            RomUtils.isVivo() -> "vivo"
            RomUtils.isSamsung() -> "sanxing"
            RomUtils.isXiaomi() -> "xiaomi"
            RomUtils.isMeizu() -> "meizu"
            RomUtils.isNubia() -> "nubia"
            RomUtils.isLenovo() -> "lenovo"
            else -> "camcap"
        }
        // The same value is also passed as the channel to every UMConfigure.init call below.
        DataStoreManager.putData("channel", channel)
        val mContext = this
        // 初始化ExoPlayer
        mPlayer = ExoPlayer.Builder(mContext).build()
        // Binds the player to the view so the output of playVideo is shown.
        mBinding.pvVideo.player = mPlayer
        // 播放视频 - 优先播放缓存视频，如果没有则播放应用内视频
        playVideo()
        //预加载资源文件
        preloadNetworkResources()
        //预加载主页
        if (DataStoreManager.readHomeScene() == null) {
            // Home scenes are requested only when none are cached. A non-null answer is saved and
            // every scene image URL is preloaded through Glide, so the home page can show them
            // without waiting.
            mViewModel.getHomeScene().observe(this) {
                if (it != null) {
                    DataStoreManager.saveHomeScene(it)
                    for (item in it.scenes) {
                        Glide.with(this@SplashActivity).load(item.url).preload()
                    }
                }
            }
        }
        // Three paths follow. Consent with no authorization runs an OAID exchange and then a
        // delayed jump. Consent with authorization initializes UMeng and makes a delayed jump. No
        // consent shows the dialog, and after agreeing the jump is immediate.
        if (DataStoreManager.getData("has_agree_privacy", false)) {
            if (TextUtils.isEmpty(DataStoreManager.getData("authorization", ""))) {
                // Without a stored authorization, the OAID is fetched first and then exchanged for
                // one. A null result (offline, say) still goes on to home, and the next start asks
                // again.
                UMConfigure.getOaid(mContext) { oaid ->
                    lifecycleScope.launch {
                        // The LiveData is observed with this activity as owner. Each emission
                        // stores the user fields and reschedules the jump.
                        mViewModel.getAuthorization(oaid).observe(this@SplashActivity) {
                            if (it != null) {
                                DataStoreManager.putData("authorization", it.authorization)
                                DataStoreManager.putData("user_id", it.user_id)
                                DataStoreManager.putData("wechat_number", it.wechat_number)
                                // On this path UMeng is initialized only when authorization
                                // succeeded, so a null answer leaves analytics uninitialized for
                                // this launch.
                                UMConfigure.init(
                                    this@SplashActivity,
                                    "YOUR_UMENG_APPKEY",
                                    channel,
                                    UMConfigure.DEVICE_TYPE_PHONE,
                                    ""
                                )
                                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
                            }
                            // Set even when the answer was null, so the tap can still skip to home
                            // after a failed request.
                            isParamsReady = true
                            jumpMainPageDelay()
                        }
                    }
                }
            } else {
                //已同意协议
                UMConfigure.init(
                    mContext,
                    "YOUR_UMENG_APPKEY",
                    channel,
                    UMConfigure.DEVICE_TYPE_PHONE,
                    ""
                )
                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
                isParamsReady = true
                // No network round trip is needed here because authorization is already stored.
                jumpMainPageDelay()
            }
        } else {
            // The popup can't be closed by an outside touch or the back key, so only the dialog's
            // own controls end it.
            val privacy2Dialog = Privacy2Dialog(mContext)
            XPopup.Builder(mContext).dismissOnTouchOutside(false)
                .dismissOnBackPressed(false).asCustom(privacy2Dialog).show()
            // Consent is stored before anything else, so the next launch takes the consented
            // branch even if the authorization request fails.
            privacy2Dialog.onAgree = {
                //同意
                DataStoreManager.putData("has_agree_privacy", true)
                if (TextUtils.isEmpty(DataStoreManager.getData("authorization", ""))) {
                    // Same exchange as the consented branch, but it ends in jumpMainPageNow
                    // because the user has already waited on the dialog.
                    UMConfigure.getOaid(this) { oaid ->
                        LogUtils.i("oaid:" + oaid)
                        lifecycleScope.launch {
                            mViewModel.getAuthorization(oaid).observe(this@SplashActivity) {
                                if (it != null) {
                                    DataStoreManager.putData("authorization", it.authorization)
                                    DataStoreManager.putData("user_id", it.user_id)
                                    DataStoreManager.putData("wechat_number", it.wechat_number)
                                    UMConfigure.init(
                                        this@SplashActivity,
                                        "YOUR_UMENG_APPKEY",
                                        channel,
                                        UMConfigure.DEVICE_TYPE_PHONE,
                                        ""
                                    )
                                    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
                                }
                                isParamsReady = true
                                jumpMainPageNow()
                            }
                        }
                    }
                } else {
                    UMConfigure.init(
                        this,
                        "YOUR_UMENG_APPKEY",
                        channel,
                        UMConfigure.DEVICE_TYPE_PHONE,
                        ""
                    )
                    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
                    isParamsReady = true
                    jumpMainPageNow()
                }
            }
        }
    }

    override fun initListener() {
        // clickNoRepeat on the root view makes the whole screen the skip target.
        mBinding.root.clickNoRepeat {
            // A tap skips the wait only after the authorization request has answered. The
            // delayed job is cancelled so MainActivity is not started twice.
            if (isParamsReady) {
                delayJumpJob?.cancel()
                jumpMainPageNow()
            }
        }
    }

    /**
     * 播放开屏视频
     */
    private fun playVideo() {
        // Any failure is only logged. The splash then shows no video, but the jump to home still
        // goes ahead.
        try {
            // 优先使用缓存的视频
            val cachedVideoPath = DataStoreManager.getData("latest_splash_video_path", "")
            // An empty stored path means no video has been downloaded yet.
            if (cachedVideoPath.isNotEmpty()) {
                val cachedFile = File(cachedVideoPath)
                // The file is checked again because the app's cache directory can be cleared
                // outside this code.
                if (cachedFile.exists() && cachedFile.isFile) {
                    // 播放缓存的视频文件
                    val mediaItem = MediaItem.fromUri(
                        android.net.Uri.fromFile(cachedFile)
                    )
                    mPlayer.setMediaItem(mediaItem)
                    mPlayer.prepare()
                    mPlayer.playWhenReady = true
                    LogUtils.i("播放缓存视频: $cachedVideoPath")
                    // Returning here skips the bundled fallback below.
                    return
                } else {
                    // 缓存文件不存在，清除路径
                    DataStoreManager.putData("latest_splash_video_path", "")
                    LogUtils.i("缓存视频文件不存在，清除路径")
                }
            }
            
            // 没有缓存视频，播放应用内视频
            val videoFile = mVideoList[0]
            val mediaItem = MediaItem.fromUri(Uri.parse("file:///android_asset/splash/$videoFile"))
            mPlayer.setMediaItem(mediaItem)
            mPlayer.prepare()
            mPlayer.playWhenReady = true
            LogUtils.i("播放应用内视频: $videoFile")
        } catch (e: Exception) {
            LogUtils.e("播放视频失败", e)
            e.printStackTrace()
        }
    }


    /**
     * Asset names under assets/splash; playVideo uses only index 0, so with one entry the fallback
     * is always face_1.mp4.
     */
    private val mVideoList = listOf(
        "face_1.mp4",
    )

    /**
     * 等待一段时间，然后跳转到主页面
     */

    fun jumpMainPageDelay() {
        // Cancelling first keeps repeated calls, such as repeated LiveData emissions, from
        // stacking delayed jumps.
        delayJumpJob?.cancel()
        delayJumpJob = lifecycleScope.launch {
            // Navigation happens on an emission of delayFlow. isActive skips it if the job was
            // cancelled by a tap in the meantime, and finish() keeps the splash out of the back
            // stack.
            mViewModel.delayFlow.collect {
                if (isActive) {
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    finish()
                }
            }
        }
    }

    fun jumpMainPageNow() {
        // This tracking event is sent only on the immediate path; jumpMainPageDelay doesn't send
        // it.
        BurialHelper.track("开屏页#启动")
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the player's resources; it can't be used after this.
        mPlayer.release()
    }

    /**
     * 预加载网络资源 - 获取最新的开屏视频并下载到本地
     */
    private fun preloadNetworkResources() {
        // 观察开屏视频配置
        mViewModel.getSplashGuideInfo().observe(this) { response ->
            if (response != null && response.image_url.isNotEmpty()) {
                // image_url carries the video address for this response.
                val videoUrl = response.image_url
                
                // 检查是否已经有该视频的缓存
                val cachedUrl = DataStoreManager.getData("splash_video_url", "")
                
                // The download is skipped only when the URL is unchanged and the cached file still
                // exists. A matching URL whose file has gone is downloaded again.
                if (cachedUrl == videoUrl) {
                    // URL没有变化，检查缓存视频是否存在
                    val cachedVideoPath = DataStoreManager.getData("latest_splash_video_path", "")
                    if (cachedVideoPath.isNotEmpty()) {
                        val cachedFile = File(cachedVideoPath)
                        if (cachedFile.exists() && cachedFile.isFile) {
                            LogUtils.i("视频已存在，无需下载: $videoUrl")
                            return@observe
                        }
                    }
                }
                
                // URL发生变化或缓存不存在，开始下载新视频
                LogUtils.i("开始下载视频: $videoUrl")
                // The downloaded video takes effect only on a later start; current playback is not
                // changed.
                downloadVideoForNextTime(videoUrl)
            } else {
                LogUtils.i("获取视频信息失败或URL为空")
            }
        }
    }

    /**
     * 下载视频用于下次开屏使用
     * @param videoUrl 视频URL
     */
    private fun downloadVideoForNextTime(videoUrl: String) {
        // Runs in lifecycleScope, so the work is tied to this activity's lifecycle; the file work
        // itself moves to the IO dispatcher.
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // 构建视频缓存目录
                    val cacheDir = File(cacheDir, "splash_videos")
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs()
                    }
                    
                    // 清理旧的视频文件，只保留最新的
                    cleanupOldVideos(cacheDir)
                    
                    // 创建视频文件名（使用URL的最后部分或生成唯一名称）
                    val fileName = getVideoFileNameFromUrl(videoUrl)
                    val videoFile = File(cacheDir, fileName)
                    
                    // 如果文件已存在，直接更新路径
                    if (videoFile.exists() && videoFile.isFile) {
                        LogUtils.i("视频文件已存在，无需下载: ${videoFile.absolutePath}")
                        // DataStore writes are made on the main dispatcher; return@withContext
                        // then leaves the IO block without downloading.
                        withContext(Dispatchers.Main) {
                            DataStoreManager.putData("latest_splash_video_path", videoFile.absolutePath)
                            DataStoreManager.putData("splash_video_url", videoUrl)
                        }
                        return@withContext
                    }
                    
                    // 开始下载视频
                    LogUtils.i("开始下载视频到: ${videoFile.absolutePath}")
                    
                    val request = Request.Builder()
                        .url(videoUrl)
                        .build()
                    
                    // A new client is built for each call, with 120-second timeouts and Chucker's
                    // interceptor recording the request.
                    val client = OkHttpClient.Builder()
                        .connectTimeout(120, java.util.concurrent.TimeUnit.SECONDS)
                        .readTimeout(120, java.util.concurrent.TimeUnit.SECONDS)
                        .writeTimeout(120, java.util.concurrent.TimeUnit.SECONDS)
                        .addInterceptor(ChuckerInterceptor(WuMaskApplication.context))
                        .build()
                    
                    // use closes the response. A non-2xx status is logged and nothing is written.
                    client.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) {
                            LogUtils.e("下载视频失败: HTTP ${response.code}")
                            return@withContext
                        }
                        
                        // Bytes go to a ".part" file that is renamed when complete, so a partial
                        // download never carries the final name that playVideo and the exists
                        // checks accept.
                        val tempFile = File(cacheDir, "$fileName.part")
                        response.body!!.byteStream().use { inputStream ->
                            // 保存视频文件
                            FileOutputStream(tempFile).use { outputStream ->
                                val buffer = ByteArray(8192) // 8KB缓冲区
                                var bytesRead: Int
                                // read returns -1 at end of stream; each chunk of up to 8192 bytes
                                // is written as read.
                                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                                    outputStream.write(buffer, 0, bytesRead)
                                }
                            }
                        }
                        tempFile.renameTo(videoFile)
                    }
                    
                    // 验证文件是否下载成功
                    if (videoFile.exists() && videoFile.length() > 0) {
                        LogUtils.i("视频下载成功: ${videoFile.absolutePath}, 大小: ${videoFile.length()} bytes")
                        withContext(Dispatchers.Main) {
                            DataStoreManager.putData("latest_splash_video_path", videoFile.absolutePath)
                            DataStoreManager.putData("splash_video_url", videoUrl)
                        }
                    } else {
                        LogUtils.e("视频下载失败: 文件不存在或大小为0")
                        if (videoFile.exists()) {
                            videoFile.delete()
                        }
                    }
                }
            } catch (e: Exception) {
                // On any exception the DataStore keys stay unchanged, so the previously cached
                // video keeps being used.
                LogUtils.e("下载视频异常", e)
                e.printStackTrace()
            }
        }
    }

    /**
     * 从URL中提取视频文件名
     * @param url 视频URL
     * @return 文件名
     */
    private fun getVideoFileNameFromUrl(url: String): String {
        // Example: a path ending "/v/open 1.mp4" gives "open 1.mp4", which is cleaned to
        // "open_1.mp4" and returned as "splash_<hash>_open_1.mp4". A path ending "/v/clip.mov"
        // returns "splash_<hash>.mp4". The hash may be negative, adding a "-".
        return try {
            val uri = URL(url)
            val path = uri.path
            val fileName = path.substringAfterLast("/")
            // A last segment with no dot, or an empty one from a path ending in "/", falls back to
            // the hash-only name; a malformed URL reaches the same name through the catch.
            if (fileName.isNotEmpty() && fileName.contains(".")) {
                // 清理文件名，移除特殊字符
                val cleanFileName = fileName.replace(Regex("[^a-zA-Z0-9._-]"), "_")
                // Other extensions are replaced with ".mp4" so that cleanupOldVideos' filter
                // counts the file.
                if (cleanFileName.endsWith(".mp4")) {
                    "splash_${url.hashCode()}_$cleanFileName"
                } else {
                    "splash_${url.hashCode()}.mp4"
                }
            } else {
                "splash_${url.hashCode()}.mp4"
            }
        } catch (e: Exception) {
            "splash_${url.hashCode()}.mp4"
        }
    }

    /**
     * 清理旧的缓存视频文件，只保留最新的
     * @param cacheDir 缓存目录
     */
    private fun cleanupOldVideos(cacheDir: File) {
        try {
            // Only ".mp4" files are counted. A null result, such as for an unreadable
            // directory, is treated like an empty one.
            val videoFiles = cacheDir.listFiles { file ->
                file.isFile && file.name.endsWith(".mp4")
            }
            // With zero or one file nothing is deleted.
            if (videoFiles != null && videoFiles.isNotEmpty()) {
                // 按修改时间排序，保留最新的文件
                val sortedFiles = videoFiles.sortedByDescending { it.lastModified() }
                // 删除除最新文件外的所有文件
                for (i in 1 until sortedFiles.size) {
                    // A failed delete is skipped without a log, and that file is considered again
                    // at the next cleanup.
                    if (sortedFiles[i].delete()) {
                        LogUtils.i("删除旧视频文件: ${sortedFiles[i].name}")
                    }
                }
            }
        } catch (e: Exception) {
            // A failure here is only logged, and the download that called it carries on.
            LogUtils.e("清理旧视频文件失败", e)
        }
    }
}
