/*
 * Shows a grid of sticker styles, grouped by category tabs, for the mask editor, and keeps the
 * chosen style in sync with the hosting MaskEditActivity. Arguments passed to newInstance are read
 * in initData, which then builds both lists. A category click or onFragmentShown calls
 * loadDamaModelList, which observes the view model's result. Each accepted response has a
 * placeholder entry with id -11 put at the front, is stored in originalData, and is passed to
 * updateStickerOptions. That method picks the selection, pushes it to the activity, and can resize
 * the fragment and report the new height to the registered listener.
 */
package com.quavoria.dama.ui.maskedit.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.util.setOnDebouncedItemClick
import com.hjq.toast.Toaster
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseFragment
import com.quavoria.dama.databinding.FragmentStickerBinding
import com.quavoria.dama.models.GroupBean
import com.quavoria.dama.models.GroupNameBean
import com.quavoria.dama.models.GroupResponse
import com.quavoria.dama.models.GroupsResponse
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.ui.maskedit.MaskEditActivity
import com.quavoria.dama.ui.maskedit.MaskEditViewModel
import com.quavoria.dama.ui.maskedit.adapter.MaskCategoryAdapter
import com.quavoria.dama.ui.maskedit.adapter.MaskOptionAdapter
import com.quavoria.dama.utils.clickNoRepeat
import kotlinx.coroutines.launch

class StickerFragment : BaseFragment<FragmentStickerBinding>(FragmentStickerBinding::inflate) {

    private val mViewModel: MaskEditViewModel by activityViewModels()

    private var adapter: MaskOptionAdapter? = null
    private var categoryAdapter: MaskCategoryAdapter? = null
    /**
     * Read from the arguments in initData and not used anywhere else in this class.
     */
    private var localMedia: LocalMedia? = null
    /**
     * Supplies both the category tabs, matched by type, and the image URL for the -11 placeholder
     * entry.
     */
    private var groupsBean: GroupsResponse? = null
    /**
     * Last category key requested through a tab click, or null when the "all" category was chosen.
     */
    private var groupName: String? = null
    /**
     * Both this and type must be non-null when loadDamaModelList runs, because they are
     * force-unwrapped there.
     */
    private var damaObject: String? = null
    private var type: String? = null
    /**
     * Together with loadingGroupName, this stops a second request for the same group while one is
     * still in flight. A request for a different group still goes through.
     */
    private var isLoading = false
    private var loadingGroupName: String? = null
    /**
     * Incremented on each request so that responses arriving late from older requests can be
     * recognised and ignored.
     */
    private var loadRequestId = 0
    /**
     * The full list with the -11 placeholder at index 0, as built by buildStickerData.
     * updateAdapterData filters it before the adapter shows it.
     */
    private var originalData: List<GroupBean> = emptyList()
    /**
     * Style currently chosen in this fragment. Close sets it to null, and each selection is
     * mirrored to the activity.
     */
    private var tempGroup: GroupBean? = null

    // 高度更新回调
    private var heightUpdatedListener: OnHeightUpdatedListener? = null

    interface OnHeightUpdatedListener {
        fun onHeightUpdated(fragmentHeight: Int)
    }

    fun setOnHeightUpdatedListener(listener: OnHeightUpdatedListener) {
        this.heightUpdatedListener = listener
    }

    companion object {
        private const val ARG_LOCAL_MEDIA = "arg_local_media"
        private const val ARG_DAMA_OBJECT = "arg_dama_object"
        private const val ARG_TYPE = "arg_type"
        private const val ARG_GROUPS_BEAN = "arg_groups_bean"

        /**
         * Only non-null values are put into the Bundle, so a missing argument reads back as null
         * in initData.
         */
        fun newInstance(
            localMedia: LocalMedia?,
            damaObject: String? = null,
            type: String? = null,
            groupsBean: GroupsResponse? = null
        ): StickerFragment {
            return StickerFragment().apply {
                arguments = Bundle().apply {
                    localMedia?.let { putParcelable(ARG_LOCAL_MEDIA, it) }
                    damaObject?.let { putString(ARG_DAMA_OBJECT, it) }
                    type?.let { putString(ARG_TYPE, it) }
                    groupsBean?.let { putParcelable(ARG_GROUPS_BEAN, it) }
                }
            }
        }
    }

    override fun initData() {
        localMedia = arguments?.getParcelable(ARG_LOCAL_MEDIA)
        damaObject = arguments?.getString(ARG_DAMA_OBJECT)
        type = arguments?.getString(ARG_TYPE)
        groupsBean = arguments?.getParcelable(ARG_GROUPS_BEAN)
        initRecyclerView()
    }

    /**
     * Fragment显示时调用
     */
    fun onFragmentShown() {
        // 如果数据为空，加载数据
        if (originalData.isEmpty()) {
            loadDamaModelList(silent = true)
        } else {
            val imageStyles = getImageStyles()
            var item = getConfirmedGroupBean()
            // With no confirmed style in the activity, the first entry that is neither the -11
            // placeholder nor id -44 becomes the default selection.
            if (imageStyles && originalData.isNotEmpty() && item==null){
                originalData.filter { it.id !=-11 && it.id != -44 }.run {
                    if (this.isNotEmpty()) {
                        item = this[0]
                    }
                }
            }
            tempGroup = item
            LogUtils.i("3:${imageStyles}:${GsonUtils.toJson(item)}::${tempGroup}")
            // The placeholder stays in the list only while the activity's scanStyleMap has
            // entries. See updateAdapterData.
            updateAdapterData(!getScanStyleMap())
            adapter?.setSelectedPosition(item)
            // 更新父组件状态
            tempGroup?.let { updateStyleInActivity(it) }

            // 重新选中当前分类并加载其数据
            categoryAdapter?.let {
                var index = it.selectIndex
                // Index 0, the first tab, is not clicked again here. Only a later tab triggers a
                // reload.
                if (index != null && index > 0 && it.itemCount > 0) {
                    it.getItem(index)?.let { item ->
                        it.setSelectedItem(item)
                       onCategoryItemClick(item)
                    }
                }
            }
        }
    }

    private fun initRecyclerView() {
        // 初始化分类列表
        initCategoryAdapter()
        // 初始化贴纸列表
        initStickerAdapter()
    }

    private fun initCategoryAdapter() {
        categoryAdapter = MaskCategoryAdapter()
        mBinding.hsvCategories.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL,false)

        // The first group name of the matching type is marked as selected before the list is
        // submitted.
        groupsBean?.data?.firstOrNull { it.type == type }?.run {
            if (this.group_names?.size ?:0 >0){
                categoryAdapter?.setSelectedItem(this.group_names?.get(0))
            }
        }

        mBinding.hsvCategories.adapter = QuickAdapterHelper.Builder(categoryAdapter!!)
            .build()
            .adapter
        categoryAdapter?.submitList(groupsBean?.data?.firstOrNull { it.type == type }?.group_names)

        // 设置分类点击事件
        categoryAdapter?.setOnDebouncedItemClick { adapter, view, position ->
            val category = adapter.getItem(position)
            categoryAdapter?.setSelectedItem(category)
                onCategoryItemClick(category ?: return@setOnDebouncedItemClick)
        }
    }

    private fun initStickerAdapter() {
        mBinding.rvStickers.layoutManager = GridLayoutManager(requireContext(), 4)
        // 允许嵌套滚动
        mBinding.rvStickers.setHasFixedSize(false)
        mBinding.rvStickers.setNestedScrollingEnabled(true)
        // The callback runs on each sticker tap and pushes the chosen bean straight to the
        // activity.
        adapter = MaskOptionAdapter(emptyList()) { 
            // 处理选择事件
            tempGroup = it
            updateStyleInActivity(tempGroup!!)
        }
        mBinding.rvStickers.adapter = adapter
    }

    private fun onCategoryItemClick(category: GroupNameBean) {
        // A category whose value is "all" loads with a null group name. Any other category loads
        // with its key.
        val groupName = if (category.value == "all") null else category.key
        this.groupName = groupName
        loadDamaModelList(silent = true, groupName = groupName)
    }

    private fun loadDamaModelList(silent: Boolean = false, groupName: String? = null) {
        // 防止重复加载
        if (isLoading && groupName == loadingGroupName) {
            return
        }

        isLoading = true
        loadingGroupName = groupName
        // The id is captured before launching, so that the observer can compare it with the latest
        // id once the data arrives.
        val requestId = ++loadRequestId
        // 静默加载时不显示 loading
        if (!silent) {
            showLoading(true)
        }

        lifecycleScope.launch {
            val result = mViewModel.getDamaModelList(damaObject!!, type!!, groupName)
            // Each call adds a new observer. Emissions from older requests return early because
            // their requestId no longer matches.
            result.observe(viewLifecycleOwner) { groupResponse ->
                if (requestId != loadRequestId) return@observe
                isLoading = false
                // 隐藏 loading
                showLoading(false)

                if (groupResponse != null && groupResponse.error == null) {
                    LogUtils.i("StickerFragment 获取到的数据: ${groupResponse.data.size} 项")
                    val data = buildStickerData(groupResponse.data)
                    originalData  = data
                    // The height is recalculated only for non-silent loads.
                    updateStickerOptions(data, !silent)
                } else {
                    LogUtils.e("StickerFragment 加载打码模型列表失败")
                }
            }
        }
    }

    /**
     * 构建贴纸数据
     */
    private fun buildStickerData(responseData: List<GroupBean>): List<GroupBean> {
        val data = mutableListOf<GroupBean>()
        // 在前面加一个为空的  "不做处理"
        val item = GroupBean(-11, groupsBean?.none_image_url ?: "", false)
        data.add(item)
        data.addAll(responseData)
        return data
    }

    /**
     * 设置选项数据
     */
    fun setData(data: GroupResponse?, groupName: String? = null) {
        // A null response or one with an error clears the grid. originalData is cleared first,
        // because updateStickerOptions reads it.
        if (data == null || data.error != null) {
            originalData = emptyList()
            updateStickerOptions(emptyList())
            return
        }
        // Unlike loadDamaModelList, this method has no request-id check, so it always replaces
        // originalData.
        originalData = buildStickerData(data.data)
        // 延迟更新高度，确保布局完成后再更新
        updateStickerOptions(originalData, updateHeight = true)
    }

    /**
     * 更新贴纸选项数据
     * @param data 数据
     * @param updateHeight 是否更新高度
     */
    private fun updateStickerOptions(data: List<GroupBean>, updateHeight: Boolean = true) {
        // 这个方法可能在异步回调中被调用，确保Fragment仍然有效
        if (view == null || !isAdded) return

        // The selection is taken from originalData, not from the data parameter. Callers set
        // originalData first.
        val imageStyles = getImageStyles()
        var item = getConfirmedGroupBean()
        if (imageStyles && originalData.isNotEmpty() && item==null){
            originalData.filter { it.id !=-11 && it.id != -44 }.run {
                if (this.isNotEmpty()) {
                    item = this[0]
                }
            }
        }
        LogUtils.i("3:${imageStyles}:${GsonUtils.toJson(item)}")


        tempGroup = item
        updateAdapterData(!getScanStyleMap())
        // 设置内容，选中状态使用 tempGroup（新打开时初始化为第一项，重新打开时从 activity 继承）
        adapter?.setSelectedPosition(item)
        // 更新父组件状态
        tempGroup?.let { updateStyleInActivity(it) }
        // 隐藏 loading
        showLoading(false)
        // 确保 RecyclerView 可以正确显示
        mBinding.rvStickers.setHasFixedSize(false)
        mBinding.rvStickers.setNestedScrollingEnabled(true)
        // 只有在加载数据时才更新高度，切换标签时不需要
        if (updateHeight) {
            // 更新 Fragment 高度以适应内容（使用 post 确保在布局完成后执行）
            view?.post {
                updateFragmentHeight()
            }
        }
    }


    /**
     * For example, if originalData holds the -11 entry plus 7 beans, isAll true shows 8 items and
     * false shows 7.
     */
    private fun updateAdapterData(isAll : Boolean) {
        // 更新 adapter 数据，为 false 时去掉 "不做处理" 项
        adapter?.setData(if (isAll) {
            originalData
        }else{
            originalData.filter { it.id !=-11 }
        })
    }

    fun updateOption(option: Int) {
        adapter?.setOption(option)
        // The full refresh redraws every cell under the new option value.
        adapter?.notifyDataSetChanged()
    }

    /**
     * 显示或隐藏 loading
     */
    private fun showLoading(show: Boolean) {
        // 确保Fragment仍然有效
        if (view == null || !isAdded) return

        // The progress bar and both lists are toggled together, so the lists are hidden while
        // loading.
        mBinding.progressBar.visibility =  if (show) View.VISIBLE else View.GONE
        mBinding.rvStickers.visibility = if (show) View.GONE else View.VISIBLE
        mBinding.hsvCategories.visibility = if (show) View.GONE else View.VISIBLE
    }

    /** 
     * 更新 Fragment 高度以适应 RecyclerView 的内容
     */
    private fun updateFragmentHeight() {
        // 确保Fragment仍然有效
        if (view == null) return
        
        // 动态计算最大高度（屏幕高度的 2/3）
        val screenHeight = resources.displayMetrics.heightPixels
        // Cap on the fragment's height. For example, a screen height of 2400 px gives a maximum of
        // 1600 px.
        val maxHeight = (screenHeight * 2.0f / 3.0f).toInt()
        
        val density = resources.displayMetrics.density
        
        // 分类指示器高度，未测量到时按 35dp 估算
        val categoryHeight = mBinding.hsvCategories.measuredHeight.takeIf { it > 0 } ?: (35 * density).toInt()
        
        // 底部操作栏高度，未测量到时按 56dp 估算
        val bottomActionHeight = mBinding.llBottomActions.measuredHeight.takeIf { it > 0 } ?: (56 * density).toInt()
        
        // 单行贴纸项高度（用于计算RecyclerView高度）
        val itemHeightDp = 80
        val itemHeight = (itemHeightDp * density).toInt()
        
        // 最小RecyclerView高度
        val minRecyclerViewHeight = (100 * density).toInt()
        
        // 计算 RecyclerView 的高度
        val itemCount = adapter?.itemCount ?: 0
        // Worked example with density 3 and 9 items: rows = (9 + 3) / 4 = 3, giving 3 × 240 = 720.
        // The space left is 1600 − 105 − 168 = 1327, so the height is max(300, min(720, 1327)) =
        // 720.
        val recyclerViewHeight = if (itemCount > 0) {
            // Must match the span count of the GridLayoutManager set in initStickerAdapter.
            val spanCount = 4
            val rows = (itemCount + spanCount - 1) / spanCount
            val calculatedHeight = rows * itemHeight
            // 不小于最小高度，也不超过剩余可用高度
            maxOf(minRecyclerViewHeight, minOf(calculatedHeight, maxHeight - categoryHeight - bottomActionHeight))
        } else {
            minRecyclerViewHeight
        }
        
        // 更新 RecyclerView 的高度
        val rvParams = mBinding.rvStickers.layoutParams
        rvParams?.height = recyclerViewHeight.coerceAtLeast(0)
        mBinding.rvStickers.layoutParams = rvParams
        
        // 计算 Fragment 总高度：只包含实际内容的高度
        val totalHeight = categoryHeight + recyclerViewHeight + bottomActionHeight

        // Continuing the example: 105 + 720 + 168 = 993, which is below 1600, so the fragment
        // becomes 993 px tall.
        val finalHeight = minOf(totalHeight, maxHeight)
        
        // 更新 Fragment 的根视图高度
        view?.layoutParams?.height = finalHeight
        // Assigning the params again makes the view request a new layout with the new height.
        view?.layoutParams = view?.layoutParams
        
        // 通知父组件更新容器高度
        heightUpdatedListener?.onHeightUpdated(finalHeight)
    }

    /**
     * Returns null when the fragment is not attached to a MaskEditActivity.
     */
    private fun getConfirmedGroupBean(): GroupBean? {
        val activity = activity as? MaskEditActivity
        return activity?.currentGroupBean
    }


    /**
     * Returns true when no image style is set. In "all" mode, the activity's getAllScan() decides
     * instead. The elvis operator binds tighter than <=, so a null activity or map counts as size
     * 0 and gives true.
     */
    private fun getImageStyles(): Boolean {
        val activity = activity as? MaskEditActivity
        //全部处理模式
        if (activity!=null && activity.isAll){
           return activity.getAllScan()
        }
        LogUtils.i("${GsonUtils.toJson(activity?.getImageStyles())}")
        return activity?.getImageStyles()?.values?.size ?:0 <=0
    }

    private fun getScanStyleMap(): Boolean {
        val activity = activity as? MaskEditActivity
        LogUtils.i("${GsonUtils.toJson(activity?.scanStyleMap)}")
        // True when scanStyleMap is empty or missing, and false when it holds entries.
        return activity?.scanStyleMap?.values?.size ?:0 <=0 //false存在值 true的空值的时候 就是不存在
    }
    private fun updateStyleInActivity(bean: GroupBean){
        val activity = activity as? MaskEditActivity
        activity?.currentGroupBean = bean
        // The style is tagged "Sticker" so the activity can tell this source apart from others.
        activity?.updateStyle(bean,"Sticker")
    }

    override fun initListener() {


        mBinding.ivCloseBottom.clickNoRepeat {
            // 取消操作
            tempGroup = null
            val activity = activity as? MaskEditActivity
            // The activity drops its style before the fragment is hidden.
            activity?.deleteStyle()
            activity?.hideStickerFragment()
        }

        mBinding.ivConfirm.clickNoRepeat {
            // Confirming is blocked with a toast while getImageStyles still reports that no style
            // is set.
            if (getImageStyles()){
                Toaster.showLong(getString(R.string.please_select_style))
                return@clickNoRepeat
            }else{
                val activity = activity as? MaskEditActivity
                activity?.agreeStyle("Sticker")
                activity?.hideStickerFragment()
            }

        }
    }

}
