/*
 * Shows a four-column grid of blur options in a bottom panel of MaskEditActivity and passes the
 * chosen option back to that activity. Options come from setData or from loadDamaModelList, which
 * observes the view model. Both add an entry with id -11, built from groupsBean's none_image_url,
 * at the front, store the list in originalData and run one selection pass. That pass picks a
 * default, marks it in the adapter and sends it to the activity, then resizes the panel after
 * layout. onFragmentShown reruns the pass, or starts a load when no options are held yet.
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

class BlurFragment : BaseFragment<FragmentBlurBinding>(FragmentBlurBinding::inflate) {

    private var localMedia: LocalMedia? = null
    private var groupsBean: GroupsResponse? = null
    private var damaObject: String? = null
    private var type: String? = null
    private val mViewModel: MaskEditViewModel by activityViewModels()
    private var adapter: MaskOptionAdapter? = null
    private var heightUpdatedListener: OnHeightUpdatedListener? = null
    /**
     * Holds the full list, including the -11 entry. The adapter only gets filtered copies, so
     * every filter starts again from this list.
     */
    private var originalData: List<GroupBean> = emptyList()
    /**
     * Kept so that a new load cancels the previous launch before it starts another.
     */
    private var loadDataJob: Job? = null
    /**
     * The option picked in this panel. It is set by taps and by the selection pass, and cleared by
     * the close button.
     */
    private var tempGroup: GroupBean? = null


    /**
     * Receives the pixel height that updateFragmentHeight sets after each options update.
     */
    interface OnHeightUpdatedListener {
        fun onHeightUpdated(fragmentHeight: Int)
    }

    companion object {
        private const val ARG_LOCAL_MEDIA = "arg_local_media"
        private const val ARG_DAMA_OBJECT = "arg_dama_object"
        private const val ARG_TYPE = "arg_type"
        private const val ARG_GROUPS_BEAN = "arg_groups_bean"

        /**
         * Only non-null values are put in the bundle, so initData reads null for any key left out.
         * loadDamaModelList needs both damaObject and type to be present.
         */
        fun newInstance(
            localMedia: LocalMedia?, damaObject: String? = null, type: String? = null,
            groupsBean: GroupsResponse?
        ): BlurFragment {
            val fragment = BlurFragment()
            val args = Bundle()
            if (localMedia != null) {
                args.putParcelable(ARG_LOCAL_MEDIA, localMedia)
            }
            damaObject?.let {
                args.putString(ARG_DAMA_OBJECT, it)
            }
            type?.let {
                args.putString(ARG_TYPE, it)
            }
            groupsBean?.let {
                args.putParcelable(ARG_GROUPS_BEAN, it)
            }
            fragment.arguments = args
            return fragment
        }
    }

    fun setOnHeightUpdatedListener(listener: OnHeightUpdatedListener) {
        heightUpdatedListener = listener
    }

    override fun initData() {
        localMedia = arguments?.getParcelable(ARG_LOCAL_MEDIA)
        groupsBean = arguments?.getParcelable(ARG_GROUPS_BEAN)
        damaObject = arguments?.getString(ARG_DAMA_OBJECT)
        type = arguments?.getString(ARG_TYPE)
        // Builds the grid with an empty adapter first, so later data updates only swap the
        // adapter's list.
        initRecyclerView()
    }

    fun onFragmentShown() {
        // With nothing loaded yet, a fetch is started and its observer runs the selection pass.
        if (originalData.isEmpty()){
            loadDamaModelList()
            return
        }
        val isFirstVisit = getImageStyles()
        var damaModel = getConfirmedGroupBean()
        // The activity's currentGroupBean wins. Only on a first visit with no confirmed bean is a
        // default picked. For example, with ids [-11, -44, 5, 7], option 5 is chosen.
        if (isFirstVisit && originalData.isNotEmpty() && damaModel == null) {
            val filteredData = originalData.filter { it.id != -11 && it.id != -44 }
            damaModel = filteredData.firstOrNull()
        }
        LogUtils.i("3:$isFirstVisit:${GsonUtils.toJson(damaModel)}")
        tempGroup = damaModel
        // The -11 entry is shown only while the activity's scanStyleMap has no values.
        updateAdapterData(!getScanStyleMap())
        adapter?.setSelectedPosition(damaModel)
        tempGroup?.let { updateStyleInActivity(it) }
    }

    private fun loadDamaModelList(isRefresh: Boolean = true) {
        // 取消之前的加载任务
        loadDataJob?.cancel()
        
        // The result is observed with viewLifecycleOwner, so callbacks stop once the view is
        // destroyed. Every response hides the loading bar, whether it succeeded or failed.
        loadDataJob = lifecycleScope.launch {
            mViewModel.getDamaModelList(
                damaObject!!, type!!, null, true
            ).observe(viewLifecycleOwner) { response ->
                showLoading(false)
                // When the load fails, originalData keeps its previous contents, whereas a failed
                // response in setData clears it.
                if (response != null && response.error == null) {
                    LogUtils.i("CustomizeMaskFragment 获取到的数据: ${response.data.size} 项")
                    val newData = mutableListOf<GroupBean>().apply {
                        val none = groupsBean?.none_image_url ?: ""
                        add(GroupBean(-11, none, false))
                        addAll(response.data)
                    }
                    originalData = newData
                    updateBlurOptions(newData)
                } else {
                    LogUtils.e("CustomizeMaskFragment 加载打码模型列表失败")
                }
            }
        }
    }

    private fun initRecyclerView() {
        // Four columns, the same count that updateFragmentHeight uses in its row calculation.
        mBinding.hsvBlurOptions.layoutManager = GridLayoutManager(requireContext(), 4)
        adapter = MaskOptionAdapter(
            emptyList()
        ) { groupBean ->
            tempGroup = groupBean
            updateStyleInActivity(groupBean)
        }
        mBinding.hsvBlurOptions.adapter = adapter
    }

    fun setData(response: GroupResponse?) {
        if (response != null && response.error == null) {
            val newData = mutableListOf<GroupBean>().apply {
                val none = groupsBean?.none_image_url ?: ""
                add(GroupBean(-11, none, false))
                addAll(response.data)
            }
            originalData = newData
            updateBlurOptions(newData)
        } else {
            // A failed or null response clears the list, so the next onFragmentShown starts a
            // fresh load.
            originalData = emptyList()
            updateBlurOptions(emptyList())
        }
    }

    private fun updateBlurOptions(data: List<GroupBean>) {
        // Skipped when the view is gone or the fragment is detached. originalData is already
        // stored, so a later onFragmentShown can still apply it.
        if (view != null && isAdded) {
            val isFirstVisit = getImageStyles()
            var damaModel = getConfirmedGroupBean()
            if (isFirstVisit && originalData.isNotEmpty() && damaModel == null) {
                val filteredData = originalData.filter { it.id != -11 && it.id != -44 }
                damaModel = filteredData.firstOrNull()
            }
            LogUtils.i("3:$isFirstVisit:${GsonUtils.toJson(damaModel)}")
            tempGroup = damaModel
            updateAdapterData(!getScanStyleMap())
            adapter?.setSelectedPosition(damaModel)
            tempGroup?.let { updateStyleInActivity(it) }
            // 确保在 UI 更新完成后再更新高度
            view?.post {
                showLoading(false)
                updateFragmentHeight()
            }
        }
    }

    private fun updateAdapterData(isFirstVisit: Boolean) {
        // true shows every option, false drops the -11 entry.
        val displayData = if (isFirstVisit) {
            originalData
        } else {
            originalData.filter { it.id != -11 }
        }
        adapter?.setData(displayData)
    }

    fun updateOption(option: Int) {
        adapter?.setOption(option)
        adapter?.notifyDataSetChanged()
    }

    private fun showLoading(show: Boolean) {
        if (view != null && isAdded) {
            mBinding.progressBar.visibility = if (show) View.VISIBLE else View.GONE
            mBinding.hsvBlurOptions.visibility = if (show) View.GONE else View.VISIBLE
        }
    }

    /**
     * The panel height is the grid rows plus the bottom bar, capped at two thirds of the screen
     * height.
     */
    private fun updateFragmentHeight() {
        if (view == null) return
        
        val maxHeight = (resources.displayMetrics.heightPixels * 2 / 3)
        val density = resources.displayMetrics.density
        
        // 底部操作栏的高度
        val bottomActionsHeight = mBinding.llBottomActions.measuredHeight
            .takeIf { it > 0 } ?: (56 * density).toInt()
        
        // 每个打码选项的高度（包括间距）
        val itemHeight = (80 * density).toInt()
        
        // 最小内容高度
        val minContentHeight = (100 * density).toInt()

        // 获取总数量
        val totalItems = adapter?.itemCount ?: 0

        // 计算实际需要的高度
        val contentHeight = if (totalItems > 0) {
            // Rounds up to whole rows. For example, 9 items give (9+3)/4 = 3 rows. At density 2
            // that is 480px, kept between 200px and the cap minus the bar. With a 2400px screen
            // and a 112px bar, the final height is 592px.
            val rows = (totalItems + 3) / 4 // 向上取整
            (rows * itemHeight).coerceIn(minContentHeight, maxHeight - bottomActionsHeight)
        } else {
            minContentHeight
        }

        // 最终高度 = 内容高度 + 底部操作栏高度
        val finalHeight = (contentHeight + bottomActionsHeight).coerceAtMost(maxHeight)

        // Assigning the params again requests a new layout that uses the new height.
        view?.layoutParams?.apply {
            height = finalHeight
            view?.layoutParams = this
        }

        // The listener gets the same value that was set on the view, even when the cap reduced it.
        heightUpdatedListener?.onHeightUpdated(finalHeight)
    }

    private fun getConfirmedGroupBean(): GroupBean? {
        return (activity as? MaskEditActivity)?.currentGroupBean
    }

    /**
     * Returns true when nothing is chosen yet: the activity has no image styles, or it is not a
     * MaskEditActivity. When isAll is set, getAllScan decides instead.
     */
    private fun getImageStyles(): Boolean {
        val activity = (activity as? MaskEditActivity)
        if (activity?.isAll == true) {
            return activity.getAllScan()
        }
        LogUtils.i(GsonUtils.toJson((activity)?.getImageStyles()))
        return if (activity?.getImageStyles()?.values?.isNotEmpty() == true) {
            false
        } else {
            true
        }
    }

    /**
     * Returns true when scanStyleMap is empty or the activity is not a MaskEditActivity.
     */
    private fun getScanStyleMap(): Boolean {
        val activity = (activity as? MaskEditActivity)
        LogUtils.i(GsonUtils.toJson(activity?.scanStyleMap))
        return if (activity?.scanStyleMap?.values?.isNotEmpty() == true) {
            false
        } else {
            true
        }
    }

    /**
     * currentGroupBean is set first, so getConfirmedGroupBean returns this choice on the next
     * pass. updateStyle is tagged "Blur".
     */
    private fun updateStyleInActivity(groupBean: GroupBean) {
        (activity as? MaskEditActivity)?.currentGroupBean = groupBean
        (activity as? MaskEditActivity)?.updateStyle(groupBean, "Blur")
    }

    override fun initListener() {
        // Closing drops the local choice, asks the activity to delete the style and hides the
        // panel.
        mBinding.ivCloseBottom.clickNoRepeat {
            tempGroup = null
            (activity as? MaskEditActivity)?.deleteStyle()
            (activity as? MaskEditActivity)?.hideBlurFragment()
        }
        mBinding.ivConfirm.clickNoRepeat {
            // Confirm is refused with a toast while getImageStyles reports that no style exists.
            // Otherwise the "Blur" style is accepted and the panel closes.
            if (getImageStyles()) {
                Toaster.showLong(getString(R.string.please_select_style))
            } else {
                (activity as? MaskEditActivity)?.agreeStyle("Blur")
                (activity as? MaskEditActivity)?.hideBlurFragment()
            }
        }
    }
}
