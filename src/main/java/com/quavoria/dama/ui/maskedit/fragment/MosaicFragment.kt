/*
 * Shows a four-column grid of mosaic styles for the host MaskEditActivity and keeps the activity's
 * current style in step with what the user picks. The list comes either from the shared
 * MaskEditViewModel (loadDamaModelList) or from the host through setData. Both paths put a "none"
 * entry with id -11 first, store the result in originalData and call updateMosaicOptions. That
 * method restores the selection from the activity, picks the visible entries and resizes the
 * fragment after layout. The host calls onFragmentShown each time the fragment becomes visible,
 * and the first such call, while originalData is empty, starts the load.
 */
package com.quavoria.dama.ui.maskedit.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.hjq.toast.Toaster
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseFragment
import com.quavoria.dama.databinding.FragmentMosaicBinding
import com.quavoria.dama.models.GroupBean
import com.quavoria.dama.models.GroupResponse
import com.quavoria.dama.models.GroupsResponse
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.ui.maskedit.MaskEditActivity
import com.quavoria.dama.ui.maskedit.MaskEditViewModel
import com.quavoria.dama.ui.maskedit.adapter.MaskOptionAdapter
import com.quavoria.dama.utils.clickNoRepeat
import kotlinx.coroutines.launch

/**
 * 马赛克功能Fragment
 */
class MosaicFragment : BaseFragment<FragmentMosaicBinding>(FragmentMosaicBinding::inflate) {

    /**
     * 高度更新回调接口
     */
    interface OnHeightUpdatedListener {
        /**
         * Receives the pixel height just written to the fragment's root view, after each resize
         * done in updateFragmentHeight.
         */
        fun onHeightUpdated(fragmentHeight: Int)
    }
    
    companion object {
        private const val ARG_LOCAL_MEDIA = "arg_local_media"
        private const val ARG_GROUPS_BEAN = "arg_groups_bean"
        private const val ARG_DAMA_OBJECT = "arg_dama_object"
        private const val ARG_TYPE = "arg_type"

        /**
         * Null arguments are left out of the Bundle, so the matching fields stay null after
         * initData. The ViewModel load force-unwraps damaObject and type, so both must be given
         * whenever that path can run.
         */
        fun newInstance(
            localMedia: LocalMedia?,
            damaObject: String? = null,
            type: String? = null,
            groupsBean: GroupsResponse?
        ) =
            MosaicFragment().apply {
                arguments = Bundle().apply {
                    localMedia?.let {
                        putParcelable(ARG_LOCAL_MEDIA, it)
                    }
                    damaObject?.let {
                        putString(ARG_DAMA_OBJECT, it)
                    }
                    type?.let {
                        putString(ARG_TYPE, it)
                    }
                    groupsBean?.let {
                        putParcelable(ARG_GROUPS_BEAN, it)
                    }
                }
            }
    }
    
    private var localMedia: LocalMedia? = null
    private var groupsBean: GroupsResponse? = null
    private var damaObject: String? = null
    private var type: String? = null
    private var adapter: MaskOptionAdapter? = null
    private var heightUpdatedListener: OnHeightUpdatedListener? = null

    private val mViewModel: MaskEditViewModel by activityViewModels()
    /**
     * The full option list with the none entry at index 0. While it is empty, onFragmentShown
     * loads it instead of restoring a selection.
     */
    private var originalData: List<GroupBean> = emptyList()
    /**
     * Kept so that a second load cancels the first one's coroutine before starting.
     */
    private var loadDataJob: kotlinx.coroutines.Job? = null

    // 临时变量，用于暂存用户选择
    private var tempGroup: GroupBean? = null
    
    /**
     * 设置高度更新监听器
     */
    fun setOnHeightUpdatedListener(listener: OnHeightUpdatedListener) {
        heightUpdatedListener = listener
    }
    
    override fun initData() {
        // 获取传入的参数
        arguments?.let {
            localMedia = it.getParcelable(ARG_LOCAL_MEDIA)
            groupsBean = it.getParcelable(ARG_GROUPS_BEAN)
            damaObject = it.getString(ARG_DAMA_OBJECT)
            type = it.getString(ARG_TYPE)
        }
        
        // 初始化RecyclerView
        initRecyclerView()
    }

    /**
     * Fragment 可见时由外部调用，用来触发本页的数据初始化逻辑
     */
    fun onFragmentShown() {
        // The list is empty on the first show, and again after setData received a null or failed
        // response, so the load is retried.
        if (originalData.isEmpty()) {
            loadDamaModelList()
            return
        }

        // 检查全选状态和之前用户的选择
        val isAll = getImageStyles()
        var finalGroup = getConfirmedGroupBean()
        // When the activity reports no chosen style yet, the first entry that is neither none
        // (-11) nor -44 is used. For example, [-11, A, B] yields A.
        if (isAll && originalData.isNotEmpty() && finalGroup == null) {
            finalGroup = originalData.filter { it.id != -11 && it.id != -44 }.firstOrNull()
        }

        LogUtils.i("3:$isAll:${GsonUtils.toJson(finalGroup)}")
        // 设置 tempGroup 只存选中终样式
        tempGroup = finalGroup
        // 是否显示无
        val sceneSelected = getScanStyleMap()
        // 更新列表数据
        updateAdapterData(!sceneSelected)

        // 选中适配器列表同步
        adapter?.setSelectedPosition(finalGroup)

        // 绑定或回退更新，都同步底部状态
        finalGroup?.let { updateStyleInActivity(it) }
    }
    
    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        mBinding.hsvMosaicOptions.layoutManager = GridLayoutManager(requireContext(), 4)
        
        // 选项点击：更新临时终样式 tempGroup
        adapter = MaskOptionAdapter(emptyList()) { mosaic ->
            // 用户点击只更新临时终样式到底部
            tempGroup = mosaic
            // Because this writes currentGroupBean on the activity, getConfirmedGroupBean returns
            // the clicked option on later refreshes, even before confirm is pressed.
            updateStyleInActivity(mosaic)
        }
        
        mBinding.hsvMosaicOptions.adapter = adapter
    }
    
    /**
     * API请求加载打码模型列表
     */
    private fun loadDamaModelList(updateHeight: Boolean = true) {
        // 取消之前的加载任务，避免重复请求
        loadDataJob?.cancel()
        loadDataJob = lifecycleScope.launch {
            // Throws if newInstance was called without damaObject or type.
            val response = mViewModel.getDamaModelList(damaObject!!, type!!, null, true)
            // The observer is bound to viewLifecycleOwner and is dropped when the view is
            // destroyed. The spinner is hidden on every result, failures included.
            response.observe(viewLifecycleOwner) { it ->
                showLoading(false)
                if (it == null) {
                    LogUtils.e("CustomizeMaskFragment 加载打码模型列表失败")
                    return@observe
                }
                // 检查数据
                if (it.error != null) {
                    LogUtils.e("CustomizeMaskFragment 加载打码模型列表失败")
                    return@observe
                }
                LogUtils.i("CustomizeMaskFragment 获取到的数据: ${it.data.size} 项")

                // 组装最终列表数据，添加马赛克为none的选项（不需要外部isAll判断）
                val finalData = ArrayList<GroupBean>()
                // The none entry falls back to an empty image URL when groupsBean or its
                // none_image_url is null.
                finalData.add(
                    GroupBean(
                        id = -11,
                        display_url = groupsBean?.none_image_url?:"",
                        is_selected = false
                    )
                )
                finalData.addAll(it.data)

                // 显示加载结果
                originalData = finalData
                updateMosaicOptions(originalData)
            }
        }
    }

    /**
     * Lets the host supply the list directly and skips the network load. A null or error response
     * empties originalData, so the next onFragmentShown loads again.
     */
    fun setData(response: GroupResponse?) {
        if (response != null && response.error == null) {
            val finalData = ArrayList<GroupBean>()
            finalData.add(
                GroupBean(
                    id = -11,
                    display_url = groupsBean?.none_image_url ?:"",
                    is_selected = false
                )
            )
            finalData.addAll(response.data)
            originalData = finalData
            updateMosaicOptions(originalData)
        }else{
            originalData = emptyList()
            updateMosaicOptions(emptyList())
        }
    }

    /**
     * 更新马赛克选项列表
     */
    private fun updateMosaicOptions(data: List<GroupBean>) {
        // 检查Fragment状态
        if (view == null || !isAdded) {
            return
        }
        // 检查全选状态和之前用户的选择
        val isAll = getImageStyles()
        var originalConfirmedGroup = getConfirmedGroupBean()
        if (isAll && originalData.isNotEmpty() && originalConfirmedGroup == null) {
            originalConfirmedGroup = originalData.filter { it.id != -11 && it.id != -44}.firstOrNull()
        }

        // The same selection logic as onFragmentShown: prefer the activity's current group, else
        // default to the first real style.
        LogUtils.i("3:$isAll:${GsonUtils.toJson(originalConfirmedGroup)}")
        // 设置选中态和终样式为本次确认
        tempGroup = originalConfirmedGroup
        
        // 是否显示无
        val sceneSelected = getScanStyleMap()
        // 更新列表数据
        updateAdapterData(!sceneSelected)
        
        // 选中适配器列表同步
        adapter?.setSelectedPosition(originalConfirmedGroup)

        // 绑定或回退更新，都同步底部状态
        originalConfirmedGroup?.let { updateStyleInActivity(it) }
        
        // 在布局完成后更新Fragment高度
        view?.post {
            showLoading(false)
            updateFragmentHeight()
        }
    }
    
    /**
     * 根据马赛克配置更新适配器数据
     */
    private fun updateAdapterData(sceneSelected: Boolean) {
        // true keeps the none entry. Callers pass true only when the activity's scanStyleMap has
        // entries.
        val finalData = if (sceneSelected) {
            originalData
        } else {
            originalData.filter { it.id != -11 }
        }
        adapter?.setData(finalData)
    }
    
    /**
     * 更新选项
     */
    fun updateOption(option: Int) {
        // Rebinds every row because the option affects all items.
        adapter?.setOption(option)
        adapter?.notifyDataSetChanged()
    }
    
    /**
     * 显示或隐藏加载状态
     */
    private fun showLoading(show: Boolean) {
        // 检查Fragment状态
        if (view == null || !isAdded) {
            return
        }
        
        if (show) {
            mBinding.progressBar.visibility = View.VISIBLE
            mBinding.hsvMosaicOptions.visibility = View.GONE
        } else {
            mBinding.progressBar.visibility = View.GONE
            mBinding.hsvMosaicOptions.visibility = View.VISIBLE
        }
    }
    
    /**
     * 动态更新Fragment高度
     */
    private fun updateFragmentHeight() {
        // 检查Fragment状态
        if (view == null) {
            return
        }
        
        // 获取屏幕高度
        val screenHeight = resources.displayMetrics.heightPixels
        // The fragment never grows past two thirds of the screen height.
        val maxHeight = screenHeight * 2 / 3  // 屏幕高度的2/3
        
        // 获取DP值 - 基于实际UI元素计算
        val density = resources.displayMetrics.density
        // Falls back to 56dp while the bottom bar has not been measured yet.
        val bottomBarHeight = mBinding.llBottomActions.measuredHeight.takeIf { it > 0 } ?: (56 * density).toInt()
        val itemHeight = (80 * density).toInt()  // 每个项目的高度
        val minContentHeight = (100 * density).toInt()  // 最小内容区域高度
        
        // 计算当前内容高度
        val itemCount = adapter?.itemCount ?: 0
        val itemsPerRow = 4  // 每行显示4个项目
        // Ceiling division: 9 items give (9+3)/4 = 3 rows.
        val rowCount = ((itemCount + itemsPerRow - 1) / itemsPerRow)
        // Worked example at density 3 on a 2400px screen: max is 1600. Nine items give 3×240 =
        // 720, plus a 168 bar makes 888. Thirty items give 8 rows = 1920, which is cut to 1600-168
        // = 1432, for a total of 1600.
        var calculatedContentHeight = rowCount * itemHeight
        
        // 内容区域高度最小为minContentHeight
        calculatedContentHeight = calculatedContentHeight.coerceAtLeast(minContentHeight)
        
        // 如果内容超过最大限制，则内容区域高度为 maxHeight 减去底部栏高度
        if (calculatedContentHeight + bottomBarHeight > maxHeight) {
            calculatedContentHeight = maxHeight - bottomBarHeight
        }
        
        // 计算Fragment总高度
        val fragmentHeight = (calculatedContentHeight + bottomBarHeight).coerceAtMost(maxHeight)
        
        // 更新Fragment高度
        view?.apply {
            layoutParams.height = fragmentHeight
            // Assigning the params back makes the view request a new layout with the changed
            // height.
            layoutParams = layoutParams
        }
        
        // 通知高度更新
        heightUpdatedListener?.onHeightUpdated(fragmentHeight)
    }

    // 从 Activity 获取当前确认的终样式
    private fun getConfirmedGroupBean(): GroupBean? {
        // Null when the host is not a MaskEditActivity. This makes onFragmentShown and
        // updateMosaicOptions treat the state as having no confirmed style.
        return (activity as? com.quavoria.dama.ui.maskedit.MaskEditActivity)?.currentGroupBean
    }
    
    // 全选时返回 allScan，否则在尚无图片样式时返回 true
    private fun getImageStyles(): Boolean {
        // In select-all mode the activity's getAllScan decides. Otherwise the result is true when
        // the activity has no image styles or is absent.
        if ((activity as? com.quavoria.dama.ui.maskedit.MaskEditActivity) != null && (activity as? com.quavoria.dama.ui.maskedit.MaskEditActivity)?.getIsAll() == true) {
            return (activity as? com.quavoria.dama.ui.maskedit.MaskEditActivity)?.getAllScan() ?: false
        }else{
            LogUtils.i(GsonUtils.toJson((activity as? com.quavoria.dama.ui.maskedit.MaskEditActivity)?.getImageStyles()))
            return (activity as? com.quavoria.dama.ui.maskedit.MaskEditActivity)?.getImageStyles()?.values?.size?.let { it <= 0 }?: true
        }

    }
    
    // 尚无场景样式时返回 true
    private fun getScanStyleMap(): Boolean {
        LogUtils.i(GsonUtils.toJson((activity as? MaskEditActivity)?.scanStyleMap))
        // Returns true when scanStyleMap is empty or unavailable.
        return (activity as? com.quavoria.dama.ui.maskedit.MaskEditActivity)?.scanStyleMap?.values?.size?.let { it <= 0 }?: true
    }
    
    override fun initListener() {
        // 关闭底部操作栏
        mBinding.ivCloseBottom.clickNoRepeat {
            // Closing drops the pending pick and removes the style from the activity before
            // hiding.
            tempGroup = null
            (activity as? MaskEditActivity)?.deleteStyle()
            (activity as? MaskEditActivity)?.hideMosaicFragment()
        }

        // 确定按钮
        mBinding.ivConfirm.clickNoRepeat {
            val isAll = getImageStyles()
            // Confirm is blocked with a toast while getImageStyles reports no usable style.
            // Otherwise the activity accepts the "Mosaic" style and hides this fragment.
            if (isAll) {
                com.hjq.toast.Toaster.showLong(getString(R.string.please_select_style))
                return@clickNoRepeat
            }
            (activity as? MaskEditActivity)?.agreeStyle("Mosaic")
            (activity as? MaskEditActivity)?.hideMosaicFragment()
        }
    }

    // 更新底部样式为用户刚刚选择的预览样式
    private fun updateStyleInActivity(groupBean: GroupBean) {
        // 通知 Activity 更新马赛克样式
        (activity as? MaskEditActivity)?.currentGroupBean = groupBean
        (activity as? MaskEditActivity)?.updateStyle(groupBean, "Mosaic")
    }
}
