/*
 * Shows the cartoon mask options in a four-column grid and keeps the host MaskEditActivity's
 * chosen style in step with it. Options arrive through setData or through a LiveData load started
 * on the first onFragmentShown. Either way a "none" entry with id -11 is put at the front, and the
 * list is stored in originalData. updateBlurOptions then works out the selected item from the
 * activity's state and pushes it back through updateStyle with the "Cartoon" tag. Finally it
 * resizes the fragment to at most two thirds of the screen and reports that height to the
 * listener.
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
import com.quavoria.dama.databinding.FragmentBlurBinding
import com.quavoria.dama.models.GroupBean
import com.quavoria.dama.models.GroupResponse
import com.quavoria.dama.models.GroupsResponse
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.ui.maskedit.MaskEditActivity
import com.quavoria.dama.ui.maskedit.MaskEditViewModel
import com.quavoria.dama.ui.maskedit.adapter.MaskOptionAdapter
import com.quavoria.dama.utils.clickNoRepeat
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 卡通风格打码Fragment
 */
class CartoonFragment : BaseFragment<FragmentBlurBinding>(FragmentBlurBinding::inflate) {

    private var localMedia: LocalMedia? = null
    private var groupsBean: GroupsResponse? = null
    /**
     * loadDamaModelList dereferences this and type with !!, so a fragment that loads its own data
     * must be created with both non-null.
     */
    private var damaObject: String? = null
    private var type: String? = null


    /**
     * Rows are counted for the four grid columns. Example at density 3 with 9 items: rows (9+3)/4
     * = 3, content 3*240 = 720 px, unmeasured bottom bar 168 px, total 888 px. With a 2400 px
     * screen the cap is 1600 px, so the total is kept.
     */
    private fun updateFragmentHeight() {
        // The height is written into the view's own layoutParams, so nothing can happen before the
        // view exists.
        if (view == null) return

        val screenHeight = resources.displayMetrics.heightPixels
        val maxHeight = screenHeight * 2 / 3
        val density = resources.displayMetrics.density

        // 基础高度
        val bottomActionsHeight = mBinding.llBottomActions.measuredHeight.takeIf { it > 0 }
            ?: (56 * density).toInt()
        val itemHeight = (80 * density).toInt()
        val minContentHeight = (100 * density).toInt()

        // 计算内容高度
        val dataCount = adapter?.itemCount ?: 0
        val contentHeight = if (dataCount > 0) {
            val rows = (dataCount + 3) / 4 // 向上取整
            (rows * itemHeight).coerceIn(minContentHeight, maxHeight - bottomActionsHeight)
        } else minContentHeight

        // 总高度限制在 2/3 屏幕内
        val finalHeight = (contentHeight + bottomActionsHeight).coerceAtMost(maxHeight)

        // 更新高度
        view?.layoutParams?.height = finalHeight
        // Assigning the params back makes the view request a new layout, so the changed height is
        // applied.
        view?.layoutParams = view?.layoutParams

        // 通知高度更新
        heightUpdatedListener?.onHeightUpdated(finalHeight)
    }
    /**
     * Holds the group last picked or settled on by this fragment; the close button clears it.
     */
    private var tempGroup: GroupBean? = null
    /**
     * activityViewModels gives the same MaskEditViewModel instance that the host activity and its
     * other fragments use.
     */
    private val mViewModel: MaskEditViewModel by activityViewModels()

    /**
     * Stays null until initRecyclerView runs from initData, which is why every use is null-safe.
     */
    private var adapter: MaskOptionAdapter? = null


    // 高度更新监听器
    interface OnHeightUpdatedListener {
        fun onHeightUpdated(fragmentHeight: Int)
    }

    /**
     * There is one listener slot, so a later set replaces the earlier one; it receives the final
     * height in pixels.
     */
    private var heightUpdatedListener: OnHeightUpdatedListener? = null

    fun setOnHeightUpdatedListener(listener: OnHeightUpdatedListener) {
        this.heightUpdatedListener = listener
    }

    companion object {
        private const val ARG_LOCAL_MEDIA = "arg_local_media"
        private const val ARG_GROUPS_BEAN = "arg_groups_bean"
        private const val ARG_DAMA_OBJECT = "arg_dama_object"
        private const val ARG_TYPE = "arg_type"

        fun newInstance(
            localMedia: LocalMedia?,
            damaObject: String? = null,
            type: String? = null,
            groupsBean: GroupsResponse?
        ): CartoonFragment {
            return CartoonFragment().apply {
                arguments = Bundle().apply {
                    // Null arguments are left out of the bundle, so initData reads them back as
                    // null.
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
        groupsBean = arguments?.getParcelable(ARG_GROUPS_BEAN)
        damaObject = arguments?.getString(ARG_DAMA_OBJECT)
        type = arguments?.getString(ARG_TYPE)
        // The arguments are read first, before the grid and adapter are built.
        initRecyclerView()
    }

    /**
     * Fragment显示时调用，触发数据加载和选中状态更新
     */
    fun onFragmentShown() {
        // 如果数据为空，加载数据
        if (originalData.isEmpty()) {
            // originalData is also empty after a failed load or a failed setData, so showing the
            // fragment again retries the load.
            loadDamaModelList(true)
        } else {
            // 检查当前activity的选中状态并更新Fragment
            val isAll = getImageStyles()
            // This block matches the selection logic in updateBlurOptions, but it works on data
            // that is already loaded.
            var confirmedGroup = getConfirmedGroupBean()

            // 如果启用应用到全部，并且有原始数据，但是没有选中项，选择第一个有效项
            if (isAll && originalData.isNotEmpty() && confirmedGroup == null) {
                // 找到第一个有效项（跳过-11和-44这些特殊ID）
                val firstValidItem = originalData.firstOrNull { item ->
                    item.id != -11 && item.id != -44
                }
                if (firstValidItem != null) {
                    // Unlike the click handler, this copy does not pass isCartoon.
                    confirmedGroup = GroupBean(
                        id = firstValidItem.id,
                        display_url = firstValidItem.display_url,
                        is_selected = firstValidItem.is_selected,
                        face_coding_size = firstValidItem.face_coding_size
                    )
                }
            }
            LogUtils.i("3:" + isAll + ":" + GsonUtils.toJson(confirmedGroup))
            tempGroup = confirmedGroup

            // 更新Adapter的隐藏项显示和原有数据
            updateAdapterData(!getScanStyleMap())

            // 设置选中状态
            adapter?.setSelectedPosition(confirmedGroup)

            // 有选中项时立即更新activity状态
            if (confirmedGroup != null) {
                updateStyleInActivity(confirmedGroup)
            }
        }
    }

    private fun loadDamaModelList(updateHeight: Boolean = true) {
        // Any earlier load still running is cancelled, so only the latest launch goes on.
        loadDataJob?.cancel()
        loadDataJob = lifecycleScope.launch {
            // 启动观察
            val damaModelList = mViewModel.getDamaModelList(damaObject!!, type!!, null, true)
            // The observer is tied to viewLifecycleOwner, so its callbacks stop once the view is
            // destroyed.
            damaModelList.observe(viewLifecycleOwner) { it ->
                // 隐藏加载动画
                showLoading(false)


                // On a null or error result nothing is stored, and the grid keeps whatever it
                // showed before.
                if (it != null && it.error == null) {
                    LogUtils.i("CustomizeMaskFragment 获取到的数据: ${it.data.size} 项")
                    // 在原有数据前插入"无"选项
                    val modifiedList = mutableListOf<GroupBean>()
                    // The "none" option always takes index 0 and uses the none image from
                    // groupsBean, or an empty URL when groupsBean is missing.
                    modifiedList.add(0, GroupBean(
                        id = -11,
                        display_url = groupsBean?.none_image_url ?: "",
                        is_selected = false
                    ))
                    modifiedList.addAll(it.data)

                    // 更新所有数据并刷新UI
                    originalData = modifiedList
                    // updateBlurOptions also hides the progress bar and recomputes the height.
                    updateBlurOptions(modifiedList)
                } else {
                    LogUtils.e("CustomizeMaskFragment 加载打码模型列表失败")
                }
            }

        }


    }

    /**
     * Holds the full list, including the -11 entry. It is the source both for the filtered display
     * and for the fallback selection.
     */
    private var originalData: List<GroupBean> = emptyList()
    private var loadDataJob: Job? = null

    private fun initRecyclerView() {
        // 每行4列的网格布局
        val layoutManager = GridLayoutManager(requireContext(), 4)
        mBinding.hsvBlurOptions.layoutManager = layoutManager
        // Each click sends a copy straight to the activity.
        adapter = MaskOptionAdapter(emptyList()) {
            // The activity gets a new GroupBean with isCartoon included, not the adapter's own
            // item.
            val tempItemGroupBean = GroupBean(
                id = it.id,
                display_url = it.display_url,
                is_selected = it.is_selected,
                face_coding_size = it.face_coding_size,
                isCartoon = it.isCartoon
            )
            tempGroup = tempItemGroupBean
            updateStyleInActivity(tempItemGroupBean)
        }
        mBinding.hsvBlurOptions.adapter = adapter
    }

    fun setData(res: GroupResponse?) {
        if (res != null && res.error == null) {
            // 在数据前插入"无"选项
            val modifiedData = mutableListOf<GroupBean>()
            modifiedData.add(0, GroupBean(
                id = -11,
                display_url = groupsBean?.none_image_url ?: "",
                is_selected = false
            ))
            modifiedData.addAll(res.data)

            // 设置原始数据供查找选中项使用
            originalData = modifiedData

            updateBlurOptions(modifiedData)
        } else {
            // A null or failed response clears both the stored list and the grid.
            originalData = emptyList()
            updateBlurOptions(emptyList())
        }
    }

    private fun updateBlurOptions(data: List<GroupBean>) {
        // 检查Fragment是否仍然关联到Context
        if (view == null || !isAdded) return

        // 检查当前activity的选中状态
        val isAll = getImageStyles()
        var confirmedGroup = getConfirmedGroupBean()

        // 如果启用应用到全部，并且有原始数据，但是没有选中项，选择第一个有效项
        if (isAll && originalData.isNotEmpty() && confirmedGroup == null) {
            // 找到第一个有效项（跳过-11和-44这些特殊ID）
            val firstValidItem = originalData.firstOrNull { item ->
                item.id != -11 && item.id != -44
            }
            if (firstValidItem != null) {
                confirmedGroup = GroupBean(
                    id = firstValidItem.id,
                    display_url = firstValidItem.display_url,
                    is_selected = firstValidItem.is_selected,
                    face_coding_size = firstValidItem.face_coding_size
                )
            }
        }
        LogUtils.i("3:" + isAll + ":" + GsonUtils.toJson(confirmedGroup))
        tempGroup = confirmedGroup

        updateAdapterData(!getScanStyleMap())
        // 设置选中状态
        adapter?.setSelectedPosition(confirmedGroup)

        // 有选中项时立即更新activity状态
        if (confirmedGroup != null) {
            updateStyleInActivity(confirmedGroup)
        }

        // 确保在UI线程中更新UI并更新Fragment高度
        view?.post {
            showLoading(false)
            // 更新Fragment高度
            updateFragmentHeight()
        }
    }

    /**
     * 更新adapter的数据，根据传入的参数决定是否显示隐藏项
     */
    private fun updateAdapterData(showHiddenItem: Boolean) {
        // Filtering uses originalData rather than the list passed to updateBlurOptions.
        val dataToShow = if (showHiddenItem) {
            // 显示包含隐藏项的原始数据
            originalData
        } else {
            // 只显示有效项（过滤掉隐藏项-11）
            originalData.filter { item ->
                item.id != -11
            }
        }
        adapter?.setData(dataToShow)
    }

    /**
     * 更新二级选项
     */
    fun updateOption(option: Int) {
        // 设置选项并刷新列表
        adapter?.setOption(option)
        // A full rebind is done so that every cell redraws for the new option.
        adapter?.notifyDataSetChanged()
    }

    private fun showLoading(show: Boolean) {
        // 检查Fragment是否仍然关联到Context
        if (view == null || !isAdded) return

        // The progress bar and the grid are always shown one at a time, never together.
        mBinding.progressBar.visibility = if (show) View.VISIBLE else View.GONE
        mBinding.hsvBlurOptions.visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * 获取当前activity中已确认的GroupBean
     */
    private fun getConfirmedGroupBean(): GroupBean? {
        val activity = activity as? com.quavoria.dama.ui.maskedit.MaskEditActivity
        return activity?.currentGroupBean
    }

    /**
     * 判断当前是否还没有选择样式
     */
    private fun getImageStyles(): Boolean {
        val activity = activity as? com.quavoria.dama.ui.maskedit.MaskEditActivity
// 优先检查 全部模式
        if (activity?.getIsAll() == true) {
            return activity.getAllScan()
        }
        LogUtils.i(GsonUtils.toJson(activity?.getImageStyles()))
        // 检查 每张图片 模式
        // 抗等于0 没抗
        //  抗大于 抗了
        return activity?.getImageStyles()?.values?.size ?: 0 <= 0
    }

    private fun getScanStyleMap(): Boolean {
        val activity = activity as? com.quavoria.dama.ui.maskedit.MaskEditActivity
        LogUtils.i(GsonUtils.toJson(activity?.scanStyleMap))
        // The elvis is applied before the comparison, so this reads (size ?: 0) <= 0: it is true
        // for an empty map or a missing activity.
        return activity?.scanStyleMap?.values?.size ?: 0 <= 0
    }


    /**
     * 更新activity中的style
     */
    private fun updateStyleInActivity(group: GroupBean) {
        val activity = activity as? MaskEditActivity
        // currentGroupBean is set before updateStyle, so the next call to getConfirmedGroupBean
        // returns this group.
        activity?.currentGroupBean = group
        activity?.updateStyle(group, "Cartoon")
    }

    override fun initListener() {
        // Closing drops the style and removes the fragment, in that order.
        mBinding.ivCloseBottom.clickNoRepeat {
            tempGroup = null
            (activity as? MaskEditActivity)?.apply {
                deleteStyle()
                hideCartoonFragment()
            }
        }
        mBinding.ivConfirm.clickNoRepeat {
            val isAll = getImageStyles()
            // Confirming is blocked while getImageStyles still reports that no style has been
            // chosen.
            if (isAll) {
               Toaster.showLong(getString(R.string.please_select_style))
                return@clickNoRepeat
            }
            (activity as? MaskEditActivity)?.apply {
                agreeStyle("Cartoon")
                hideCartoonFragment()
            }
        }
    }
}
