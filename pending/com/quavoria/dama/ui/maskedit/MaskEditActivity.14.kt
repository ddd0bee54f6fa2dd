package com.quavoria.dama.ui.maskedit

import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.lifecycle.LiveData
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.databinding.ActivityMaskEditBinding
import com.quavoria.dama.models.CartoonBean
import com.quavoria.dama.models.GroupResponse
import com.quavoria.dama.models.GroupsResponse
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.ui.dialog.BlurringProgressDialog
import com.quavoria.dama.ui.dialog.CartoonBlurringProgressDialog
import com.quavoria.dama.ui.maskedit.adapter.ScanListAdapter
import com.quavoria.dama.ui.maskedit.fragment.CartoonFragment
import com.quavoria.dama.ui.maskedit.fragment.CustomizeMaskFragment
import com.quavoria.dama.ui.maskedit.fragment.FaceFragment
import kotlinx.coroutines.Job

class MaskEditActivity : BaseActivity<ActivityMaskEditBinding>() {
    private var adapter: ScanListAdapter? = null
    var blurringProgressDialog: BlurringProgressDialog? = null
    var carttonblurringProgressDialog: CartoonBlurringProgressDialog? = null
    private var currentTimeColorSpan: ForegroundColorSpan? = null
    private var totalTimeColorSpan: ForegroundColorSpan? = null
    private var exoPlayer: ExoPlayer? = null
    private var playerListener: Player.Listener? = null
    private var isBlurFragmentVisible = false
    private var isCartoonFragmentVisible = false
    private var isCustomizeMaskFragmentVisible = false
    private var isFaceFragmentVisible = false
    private var isMosaicFragmentVisible = false
    private var isStickerFragmentVisible = false
    private var isVideo = false
    var localMedia: LocalMedia? = null
    private var createOrderLiveData: LiveData<*>? = null
    private var generateDamaRecordLiveData: LiveData<*>? = null
    private var getAlgorithmDetailLiveData: LiveData<*>? = null
    private var cachedDamaObject: String? = null
    private var putLiveData: LiveData<*>? = null
    private var mCartoonJob: Job? = null
    private var fakeProgressJob: Job? = null
    private var progressUpdateJob: Job? = null
    private var lastCurrentTimeStr: String = ""
    private var lastTotalTimeStr: String = ""

    private var cartoonScanItem: HashMap<String, CartoonBean> = HashMap()
    val preloadedFragmentData: MutableMap<String, GroupResponse> = mutableMapOf()
    private fun showCartoonFragment(groupsResponse: GroupsResponse) {
        // The flag, not the fragment state, guards against a second add; hideCartoonFragment
        // clears it.
        if (isCartoonFragmentVisible) {
            return  // 已经显示，避免重复操作
        }
        hideAllFragments()
        isCartoonFragmentVisible = true

        // 隐藏底部工具栏
        mBinding.bottomTools.visibility = View.INVISIBLE
        // The toolbar is made INVISIBLE rather than GONE, so it keeps its layout space while the
        // container is shown.
        mBinding.fragmentContainer.visibility = View.VISIBLE

        // 使用或创建 Fragment
        val fragmentManager = supportFragmentManager
        var fragment = fragmentManager.findFragmentByTag("CartoonFragment") as? CartoonFragment
        // A fragment found by tag keeps the arguments it was first created with, so groupsResponse
        // only reaches a newly created fragment.
        val isNewFragment = fragment == null

        // cachedDamaObject must be set before the first show; the !! throws NullPointerException
        // otherwise. A reused fragment skips this step.
        if (isNewFragment) {
            // 创建新 Fragment
            fragment = CartoonFragment.newInstance(localMedia, cachedDamaObject!!, "Cartoon", groupsResponse)
            fragmentManager.beginTransaction()
                .add(mBinding.fragmentContainer.id, fragment, "CartoonFragment")
                .commitAllowingStateLoss()
        } else {
            // 显示已存在的 Fragment
            fragmentManager.beginTransaction()
                .show(fragment!!)
                .commitAllowingStateLoss()
        }

        // 设置高度更新监听器
        fragment.setOnHeightUpdatedListener(object : CartoonFragment.OnHeightUpdatedListener {
            override fun onHeightUpdated(height: Int) {
            }
        })

        // 如果有预加载的数据，立即设置
        val preloadedData = preloadedFragmentData["Cartoon"]
        // Keyed by the same type string passed to newInstance ("Cartoon"). A missing entry leaves
        // the fragment with only its creation arguments.
        if (preloadedData != null) {
            fragment.setData(preloadedData)
        }

        // 确保 Fragment 的视图已创建完成后再初始化 UI
        if (isNewFragment) {
            // 新创建的 Fragment，需要等待视图创建完成
            mBinding.root.post {
                // commitAllowingStateLoss only schedules the add, so the new fragment has no view
                // yet. The outer post waits for the transaction and the inner one for the view. If
                // the view is still null at that point, onFragmentShown is never called.
                fragment.view?.post {
                    fragment.onFragmentShown()
                }
            }
        } else {
            // 已存在的 Fragment，直接初始化
            fragment.onFragmentShown()
        }
    }

    /**
     * 隐藏动漫选择 Fragment，恢复底部工具栏
     */
    fun hideCartoonFragment() {
        // The flag check makes repeated calls a no-op, so a second back press does not queue
        // another hide.
        if (!isCartoonFragmentVisible) return
        isCartoonFragmentVisible = false

        // 先恢复底部工具栏，再隐藏 Fragment
        mBinding.bottomTools.visibility = View.VISIBLE

        // 隐藏 Fragment（复用，不销毁）
        val fragmentManager = supportFragmentManager
        (fragmentManager.findFragmentByTag("CartoonFragment") as? CartoonFragment)?.let { fragment ->
            fragmentManager.beginTransaction()
                .hide(fragment)
                .commitAllowingStateLoss()
        }
        // The hide transaction is only queued, so the container may be GONE before the fragment is
        // actually hidden.
        mBinding.fragmentContainer.visibility = View.GONE
    }

    /**
     * 隐藏换脸 Fragment，恢复底部工具栏
     */
    fun hideFaceFragment() {
        if (!isFaceFragmentVisible) return
        isFaceFragmentVisible = false

        // 先恢复底部工具栏，再隐藏 Fragment
        mBinding.bottomTools.visibility = View.VISIBLE

        // 隐藏 Fragment（复用，不销毁）
        val fragmentManager = supportFragmentManager
        (fragmentManager.findFragmentByTag("FaceFragment") as? FaceFragment)?.let { fragment ->
            fragmentManager.beginTransaction()
                .hide(fragment)
                .commitAllowingStateLoss()
        }
        mBinding.fragmentContainer.visibility = View.GONE
    }

    /**
     * 显示换脸 Fragment
     */
    private fun showFaceFragment(groupsResponse: GroupsResponse) {
        if (isFaceFragmentVisible) {
            return
        }
        hideAllFragments()
        isFaceFragmentVisible = true

        // 隐藏底部工具栏
        mBinding.bottomTools.visibility = View.INVISIBLE
        mBinding.fragmentContainer.visibility = View.VISIBLE

        // 使用或创建 Fragment
        val fragmentManager = supportFragmentManager
        var fragment = fragmentManager.findFragmentByTag("FaceFragment") as? FaceFragment
        val isNewFragment = fragment == null

        if (isNewFragment) {
            // 创建新 Fragment
            fragment = FaceFragment.newInstance(localMedia, cachedDamaObject!!, "wechat_chat_aggregation", groupsResponse)
            fragmentManager.beginTransaction()
                .add(mBinding.fragmentContainer.id, fragment, "FaceFragment")
                .commitAllowingStateLoss()
        } else {
            // 显示已存在的 Fragment
            fragmentManager.beginTransaction()
                .show(fragment!!)
                .commitAllowingStateLoss()
        }

        // 确保 Fragment 的视图已创建完成后再初始化 UI
        if (isNewFragment) {
            // 新创建的 Fragment，需要等待视图创建完成
            mBinding.root.post {
                // Same two-step post as the cartoon panel: first wait for the queued add, then for
                // the fragment's view; a null view skips onFragmentShown.
                fragment.view?.post {
                    fragment.onFragmentShown()
                }
            }
        } else {
            // 已存在的 Fragment，直接初始化
            fragment.onFragmentShown()
        }
    }


    /**
     * 显示自定义遮罩 Fragment
     */
    private fun showCustomizeMaskFragment(groupsResponse: GroupsResponse) {
        if (isCustomizeMaskFragmentVisible) {
            return  // 已经显示，避免重复操作
        }
        hideAllFragments()
        isCustomizeMaskFragmentVisible = true

        // 隐藏底部工具栏
        mBinding.bottomTools.visibility = View.INVISIBLE
        mBinding.fragmentContainer.visibility = View.VISIBLE

        // 使用或创建 Fragment
        val fragmentManager = supportFragmentManager
        var fragment = fragmentManager.findFragmentByTag("CustomizeMaskFragment") as? CustomizeMaskFragment
        val isNewFragment = fragment == null

        if (isNewFragment) {
            // 创建新 Fragment
            fragment = CustomizeMaskFragment.newInstance(localMedia, cachedDamaObject!!, "Customize", groupsResponse)
            fragmentManager.beginTransaction()
                .add(mBinding.fragmentContainer.id, fragment, "CustomizeMaskFragment")
                .commitAllowingStateLoss()
        } else {
            // 显示已存在的 Fragment
            fragmentManager.beginTransaction()
                .show(fragment!!)
                .commitAllowingStateLoss()
        }

        // 设置高度更新监听器
        fragment.setOnHeightUpdatedListener(object : CustomizeMaskFragment.OnHeightUpdatedListener {
            override fun onHeightUpdated(height: Int) {
            }
        })

        // 如果有预加载的数据，立即设置
        val preloadedData = preloadedFragmentData["Customize"]
        // Keyed by "Customize", matching the type passed to newInstance.
        if (preloadedData != null) {
            fragment.setData(preloadedData)
        }

        // 确保 Fragment 的视图已创建完成后再初始化 UI
        if (isNewFragment) {
            // 新创建的 Fragment，需要等待视图创建完成
            mBinding.root.post {
                // Same two-step post as the other panels; a null view after the first post means
                // onFragmentShown is not called.
                fragment.view?.post {
                    fragment.onFragmentShown()
                }
            }
        } else {
            // 已存在的 Fragment，直接初始化
            fragment.onFragmentShown()
        }
    }

    /**
     * 隐藏自定义遮罩 Fragment，恢复底部工具栏
     */
    fun hideCustomizeMaskFragment() {
        if (!isCustomizeMaskFragmentVisible) return
        isCustomizeMaskFragmentVisible = false

        // 先恢复底部工具栏，再隐藏 Fragment
        mBinding.bottomTools.visibility = View.VISIBLE

        // 隐藏 Fragment（复用，不销毁）
        val fragmentManager = supportFragmentManager
        (fragmentManager.findFragmentByTag("CustomizeMaskFragment") as? CustomizeMaskFragment)?.let { fragment ->
            fragmentManager.beginTransaction()
                .hide(fragment)
                .commitAllowingStateLoss()
        }
        mBinding.fragmentContainer.visibility = View.GONE
    }


    override fun onBackPressed() {
        // Order sets priority: one back press closes only the first visible panel in this chain.
        // The close dialog appears only when none of these flags is set.
        if (isStickerFragmentVisible) {
            hideStickerFragment()
        } else if (isBlurFragmentVisible) {
            hideBlurFragment()
        } else if (isMosaicFragmentVisible) {
            hideMosaicFragment()
        }  else if (isCartoonFragmentVisible) {
            hideCartoonFragment()
        } else if (isCustomizeMaskFragmentVisible) {
            hideCustomizeMaskFragment()
        } else {
            showCloseDialog()
        }
    }


    /**
     * Processing jobs cancelled here are not restarted in onResume, so any pause drops work in
     * progress.
     */
    override fun onPause() {
        super.onPause()
        // The listener is removed on pause and re-added in onResume, so it is attached at most
        // once per resumed period.
        exoPlayer?.pause()
        stopProgressUpdate()

        // 取消处理任务
        mCartoonJob?.cancel()
        fakeProgressJob?.cancel()

        // 暂停播放器监听
        exoPlayer?.let { player ->
            playerListener?.let { listener ->
                player.removeListener(listener)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebinding happens only for video sessions that still hold a player. Image sessions and
        // destroyed players skip it.
        if (isVideo && exoPlayer != null) {
            // 恢复播放器视图与监听
            mBinding.playerView.player = exoPlayer
            exoPlayer?.let { player ->
                playerListener?.let { listener ->
                    player.addListener(listener)
                }
            }

            // onPause already paused the player, so progress polling restarts only if playback is
            // running again by now.
            if (exoPlayer?.isPlaying == true) {
                startProgressUpdate()
            }
        }
        // 注意：不恢复处理任务
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.i("MaskEditActivity: onDestroy 开始")

        // 关闭模糊处理进度对话框
        blurringProgressDialog?.dismiss()
        blurringProgressDialog = null
        carttonblurringProgressDialog?.dismiss()
        carttonblurringProgressDialog = null

        // 停止进度更新
        stopFakeProgressUpdate()

        // 清空进度文本样式对象
        currentTimeColorSpan = null
        totalTimeColorSpan = null
        lastCurrentTimeStr = ""
        lastTotalTimeStr = ""

        stopProgressUpdate()
        // 移除播放器监听器
        exoPlayer?.let { player ->
            playerListener?.let { listener ->
                player.removeListener(listener)
            }
        }
        // The listener is detached before the player is released, and both references are nulled
        // so later code sees no player.
        playerListener = null
        // 释放播放器
        exoPlayer?.release()
        exoPlayer = null

        // 取消所有协程任务
        progressUpdateJob?.cancel()
        progressUpdateJob = null
        mCartoonJob?.cancel()
        mCartoonJob = null
        fakeProgressJob?.cancel()
        fakeProgressJob = null

        //释放观察者
        createOrderLiveData?.removeObservers(this)
        // removeObservers(this) drops only observers registered with this activity as owner. Each
        // reference is nulled afterwards.
        createOrderLiveData = null
        putLiveData?.removeObservers(this)
        putLiveData = null
        generateDamaRecordLiveData?.removeObservers(this)
        generateDamaRecordLiveData = null
        getAlgorithmDetailLiveData?.removeObservers(this)
        getAlgorithmDetailLiveData = null

        // 清理 Adapter 和相关引用，释放内存
        adapter = null
        // 清理其他可能持有大量数据的引用
        cartoonScanItem.clear()

        // 清理对象池
        try {
            // Clearing the pools is wrapped so that a failure is only logged and the remaining
            // teardown logging still runs.
            getYuvDataPool().clear()
            getBgrDataPool().clear()
            LogUtils.i("MaskEditActivity: 对象池已清空，释放内存")
        } catch (e: Exception) {
            LogUtils.e("MaskEditActivity: 清空对象池失败: ${e.message}")
        }

        // 注意：不在这里关闭全局 JNI 执行器
        LogUtils.i("MaskEditActivity: 使用全局 JNI 执行器，不在 Activity 中关闭")

        LogUtils.i("MaskEditActivity: onDestroy 完成")
    }
}
