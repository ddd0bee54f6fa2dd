/*
 * A bottom toolbar of masking tools whose visible tabs follow a list of type names. initData picks
 * one of three paths: preloaded data, a view model request for the current damaObject, or a
 * default tab set when no object is given. Each path ends by showing the container, hiding the
 * progress bar and calling onTypeListLoaded. The setters take effect only if they are called
 * before initData runs. Tab clicks pass the currently stored response to the listener.
 */
package com.quavoria.dama.ui.maskedit.fragment

import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.base.BaseFragment
import com.quavoria.dama.databinding.FragmentToolbarBinding
import com.quavoria.dama.models.GroupsResponse
import com.quavoria.dama.ui.maskedit.MaskEditViewModel
import com.quavoria.dama.utils.clickNoRepeat
import kotlinx.coroutines.launch

/**
 * 底部工具栏 Fragment
 * 菜单：模糊、马赛克、贴纸、卡通、人脸、自定义遮罩
 * 根据 damaObject 动态显示/隐藏 tab
 */
class ToolbarFragment : BaseFragment<FragmentToolbarBinding>(FragmentToolbarBinding::inflate) {
    private val mViewModel: MaskEditViewModel by activityViewModels()
    private var listener: ToolbarClickListener? = null
    private var damaObject: String? = null
    /**
     * Holds the last successful response, either preloaded or from the view model; every click
     * callback receives it, so clicks before it arrives pass null.
     */
    private var groupsResponse: GroupsResponse? = null
    /**
     * Set only by setPreloadedData; together with a non-null groupsResponse it makes initData skip
     * the request entirely.
     */
    private var isPreloaded = false  // 是否已经预加载了响应

    fun setToolbarClickListener(listener: ToolbarClickListener) {
        this.listener = listener
    }

    /**
     * 设置打码对象类型
     */
    fun setDamaObject(damaObject: String) {
        this.damaObject = damaObject
    }

    /**
     * 预设置已获取的 groupsResponse，跳过内部重复调用
     */
    fun setPreloadedData(groupsResponse: GroupsResponse) {
        this.groupsResponse = groupsResponse
        this.isPreloaded = true
    }

    override fun initData() {
        // The preloaded path still hides unlisted tabs, because updateTabsVisibility starts from
        // hideAllTabs.
        if (isPreloaded && groupsResponse != null) {
            val typeList = groupsResponse!!.data.map { it.type }
            LogUtils.i("使用预加载的数据，type 列表: $typeList")
            updateTabsVisibility(typeList)
            showLoading(false)
            mBinding.llToolbarContainer.visibility = View.VISIBLE
            listener?.onTypeListLoaded(groupsResponse)
            return
        }

        showLoading(true)
        // The container stays hidden while loading, so tabs are never seen before they are
        // filtered.
        mBinding.llToolbarContainer.visibility = View.GONE

        hideAllTabs() // 初始时隐藏所有 tab

        // The return exits initData, so the default tab set below is used only when no damaObject
        // was set.
        damaObject?.let {
            loadDamaTypeList(it)
            return
        }

        // The Cartoon tab was hidden by hideAllTabs above and showAllTabs leaves it that way, so
        // this default shows Blur, Mosaic, Sticker and Customize.
        showAllTabs()
        showLoading(false)
        mBinding.llToolbarContainer.visibility = View.VISIBLE
        listener?.onTypeListLoaded(null)
    }

    override fun initListener() {
        // 设置模糊按钮点击事件
        mBinding.llBlur.clickNoRepeat {
            listener?.onBlurClick(groupsResponse)
        }

        // 设置马赛克按钮点击事件
        mBinding.llMosaic.clickNoRepeat {
            listener?.onMosaicClick(groupsResponse)
        }

        // 设置贴纸按钮点击事件
        mBinding.llSticker.clickNoRepeat {
            listener?.onStickerClick(groupsResponse)
        }

        // 设置卡通按钮点击事件
        mBinding.llCartoon.clickNoRepeat {
            listener?.onCartoonClick(groupsResponse)
        }

        // 设置人脸按钮点击事件
        mBinding.llFace.clickNoRepeat {
            listener?.onFaceClick(groupsResponse)
        }

        // 设置自定义遮罩按钮点击事件
        mBinding.llCustomizeMask.clickNoRepeat {
            listener?.onCustomizeMaskClick(groupsResponse)
        }
    }

    /**
     * 加载打码类型列表
     */
    private fun loadDamaTypeList(damaObject: String) {
        lifecycleScope.launch {
            // The observer runs on every emission for the view's lifetime; both success and
            // failure hide the progress bar and show the container.
            mViewModel.getDamaTypeList(damaObject).observe(viewLifecycleOwner) { response ->
                showLoading(false)
                mBinding.llToolbarContainer.visibility = View.VISIBLE

                // A failed load leaves groupsResponse unchanged, so clicks keep passing the
                // earlier value or null.
                if (response == null || response.error != null) {
                    LogUtils.e("加载打码类型列表失败，显示所有 tab")
                    showAllTabs()
                    listener?.onTypeListLoaded(null)
                    return@observe
                }

                val typeList = response.data.map { it.type }
                LogUtils.i("获取到的 type 列表: $typeList")
                updateTabsVisibility(typeList)
                // The response is stored after the tabs update, so later clicks hand this same
                // object to the listener.
                groupsResponse = response

                listener?.onTypeListLoaded(response)
            }
        }
    }

    /**
     * 根据 type 列表更新 tab 显示
     */
    private fun updateTabsVisibility(typeList: List<String>) {
        hideAllTabs() // 先隐藏所有 tab

        // Unknown type names are ignored and duplicates are harmless; for example, ["Blur",
        // "WechatFace", "Other"] leaves only the blur and face tabs visible.
        typeList.forEach { type ->
            when (type) {
                "Blur" -> mBinding.llBlur.visibility = View.VISIBLE
                "Mosaic" -> mBinding.llMosaic.visibility = View.VISIBLE
                "Sticker" -> mBinding.llSticker.visibility = View.VISIBLE
                "Cartoon" -> mBinding.llCartoon.visibility = View.VISIBLE
                "WechatFace" -> mBinding.llFace.visibility = View.VISIBLE
                "Customize" -> mBinding.llCustomizeMask.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 隐藏所有 tab
     */
    private fun hideAllTabs() {
        mBinding.llBlur.visibility = View.GONE
        mBinding.llMosaic.visibility = View.GONE
        mBinding.llSticker.visibility = View.GONE
        mBinding.llCartoon.visibility = View.GONE
        mBinding.llFace.visibility = View.GONE
        mBinding.llCustomizeMask.visibility = View.GONE
    }

    /**
     * 显示默认 tab（卡通与人脸 tab 不显示）
     */
    private fun showAllTabs() {
        mBinding.llBlur.visibility = View.VISIBLE
        mBinding.llMosaic.visibility = View.VISIBLE
        mBinding.llSticker.visibility = View.VISIBLE
        mBinding.llCustomizeMask.visibility = View.VISIBLE
        mBinding.llFace.visibility = View.GONE
    }

    /**
     * 显示或隐藏人脸 tab（供外部按需求单独控制）
     */
    fun setFaceTabVisibility(visible: Boolean) {
        // A later call to updateTabsVisibility or showAllTabs overwrites this, so it should be
        // called after onTypeListLoaded.
        mBinding.llFace.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 显示/隐藏加载进度条
     */
    private fun showLoading(show: Boolean) {
        mBinding.load.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Implemented by the host; each click method receives the stored response, which may be null.
     */
    interface ToolbarClickListener {
        fun onBlurClick(groupsResponse: GroupsResponse?)
        fun onMosaicClick(groupsResponse: GroupsResponse?)
        fun onStickerClick(groupsResponse: GroupsResponse?)
        fun onCartoonClick(groupsResponse: GroupsResponse?)
        fun onFaceClick(groupsResponse: GroupsResponse?)
        fun onCustomizeMaskClick(groupsResponse: GroupsResponse?)

        /**
         * 打码类型列表加载完成
         * @param typeList 类型列表，如果为 null 则表示未获取到列表，需要显示所有 tab
         */
        fun onTypeListLoaded(typeList: GroupsResponse? = null)
    }
}
