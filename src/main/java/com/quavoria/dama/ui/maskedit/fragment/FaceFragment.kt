/*
 * Shows a four-column grid of face masking styles for the hosting MaskEditActivity and keeps the
 * activity's current selection in step with it. initData reads the arguments and builds the grid,
 * which starts a load through the activity-scoped MaskEditViewModel. Each result gets a "none"
 * entry with id -11 put in front, is kept in originalData, and then goes through a selection pass.
 * That pass uses the activity's currentGroupBean, or falls back to the first real entry, and
 * writes the choice back through currentGroupBean and updateStyle with "Wechat_Face".
 * onFragmentShown repeats the pass when the activity shows the fragment again, and the close and
 * confirm buttons hand control back to the activity.
 */
package com.quavoria.dama.ui.maskedit.fragment

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.hjq.toast.Toaster
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseFragment
import com.quavoria.dama.databinding.FragmentWechatBinding
import com.quavoria.dama.models.GroupBean
import com.quavoria.dama.models.GroupsResponse
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.ui.maskedit.MaskEditActivity
import com.quavoria.dama.ui.maskedit.MaskEditViewModel
import com.quavoria.dama.ui.maskedit.adapter.MaskOptionAdapter
import com.quavoria.dama.utils.clickNoRepeat
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FaceFragment : BaseFragment<FragmentWechatBinding>(FragmentWechatBinding::inflate) {

    private var localMedia: LocalMedia? = null
    private var damaObject: String? = null
    private var type: String? = null
    private var groupsBean: GroupsResponse? = null

    private val mViewModel: MaskEditViewModel by activityViewModels()

    private var adapter: MaskOptionAdapter? = null
    private var loadDataJob: Job? = null

    /**
     * Holds the loaded list with the -11 entry still in it; updateAdapterData filters a view of
     * it, so the selection passes always search the full list.
     */
    private var originalData: List<GroupBean> = emptyList() // 存储原始数据
    /**
     * Latest selection, built from a tapped item or a default; the close button clears it.
     */
    private var tempGroup: GroupBean? = null


    override fun initData() {
        localMedia = arguments?.getParcelable(ARG_LOCAL_MEDIA)
        groupsBean = arguments?.getParcelable(ARG_GROUPS_BEAN)
        damaObject = arguments?.getString(ARG_DAMA_OBJECT)
        type = arguments?.getString(ARG_TYPE)
        initRecyclerView()
    }


    /**
     * Any earlier launch is cancelled before a new one starts. The damaObject and type arguments
     * must both have been supplied, or the !! below throws.
     */
    private fun loadDamaModelList() {
        loadDataJob?.cancel()
        loadDataJob = lifecycleScope.launch {
            val it =
                mViewModel.getDamaModelList(damaObject!!, type!!, null, true)
            // Every emission hides the progress bar, errors included; only a non-null response
            // without an error replaces the options.
            it.observe(viewLifecycleOwner) { groupResponse ->
                showLoading(false)
                if (groupResponse != null && groupResponse.error == null) {
                    LogUtils.i("CustomizeMaskFragment 获取到的数据: ${groupResponse.data.size} 项")
                    // 在数据源开头添加“无”选项
                    val groupsWithNone = mutableListOf<GroupBean>()
                    groupsWithNone.add(
                        GroupBean(
                            -11,
                            groupsBean?.none_image_url.orEmpty(),
                            false
                        )
                    )
                    groupsWithNone.addAll(groupResponse.data)

                    originalData = groupsWithNone
                    updateBlurOptions(groupsWithNone)
                } else {
                    LogUtils.e("CustomizeMaskFragment 加载打码模型列表失败")
                }
            }
        }
    }

    override fun initListener() {
        // Drops the pending choice, asks the activity to delete the style, then hides this panel.
        mBinding.ivCloseBottom.clickNoRepeat {
            tempGroup = null
            val activity = activity as? MaskEditActivity
            activity?.deleteStyle()
            activity?.hideFaceFragment()
        }
        mBinding.ivConfirm.clickNoRepeat {
            // Blocks confirming while no style counts as chosen, shows a prompt and keeps the
            // panel open.
            if (getImageStyles()) {
                Toaster.showLong(getString(R.string.please_select_style))
                return@clickNoRepeat
            }
            val activity = activity as? MaskEditActivity
            activity?.agreeStyle("Wechat_Face")
            activity?.hideFaceFragment()
        }
    }

    private fun updateBlurOptions(data: List<GroupBean>) {
        // Returns early once the fragment is detached or its view is gone, because the steps below
        // use the binding and the activity.
        if (!isAdded || view == null) return

        val imageStyles = getImageStyles()
        var confirmedGroupBean = getConfirmedGroupBean()

        // A default is picked only when getImageStyles reports nothing chosen and the activity
        // holds no current group. For example, with [-11, -44, 7, 9] the filter leaves [7, 9] and
        // entry 7 becomes the default.
        if (imageStyles && originalData.isNotEmpty() && confirmedGroupBean == null) {
            // 跳过“无”选项和空项
            val notAddData = originalData.filter {
                it.id != -11 && it.id != -44
            }

            if (notAddData.isNotEmpty()) {
                val groupBean = notAddData.first()
                // Built as an item click builds it, so default and tapped selections look the same
                // to the activity.
                confirmedGroupBean = GroupBean(
                    groupBean.id,
                    groupBean.display_url,
                    groupBean.is_selected,
                    groupBean.face_coding_size
                )
            }
        }

        LogUtils.i("3:${imageStyles}:${GsonUtils.toJson(confirmedGroupBean)}")

        tempGroup = confirmedGroupBean
        // getScanStyleMap is true when the scan style map is empty or absent, so the -11 entry is
        // shown only while that map has values.
        updateAdapterData(!getScanStyleMap())

        // Receives null when neither the activity nor the fallback provides a group.
        adapter?.setSelectedPosition(confirmedGroupBean)

        // Sends the default to the activity as well, so its state matches the highlighted item
        // without a tap.
        tempGroup?.let {
            updateStyleInActivity(it)
        }
    }

    private fun updateAdapterData(showNoneItem: Boolean) {
        val dataCopy =
            if (showNoneItem) {
                originalData
            } else {
                originalData.filter {
                    it.id != -11
                }
            }
        adapter?.setData(dataCopy)
    }

    private fun initRecyclerView() {
        mBinding.hsvBlurOptions.layoutManager = GridLayoutManager(requireContext(), 4)

        // Each tap copies the tapped group's fields into a new GroupBean and makes it the
        // activity's current group at once; confirm is still needed to apply it.
        adapter = MaskOptionAdapter(
            onItemClick = { group ->
                tempGroup = GroupBean(
                    group.id,
                    group.display_url,
                    group.is_selected,
                    group.face_coding_size
                )

                updateStyleInActivity(tempGroup!!)
            },
        )
        mBinding.hsvBlurOptions.adapter = adapter

        // 初始数据加载
        loadDamaModelList()
    }


    /**
     * Redraws every row, since a changed option can affect all items.
     */
    fun updateOption(option: Int) {
        adapter?.setOption(option)
        adapter?.notifyDataSetChanged()
    }

    private fun showLoading(show: Boolean) {
        // 检查Fragment状态
        if (!isAdded || view == null) return


        // 更新加载指示器显示状态
        mBinding.progressBar.isVisible = show

        // 当加载中时，隐藏blur选项列表
        mBinding.hsvBlurOptions.isVisible = !show
    }

    private fun getConfirmedGroupBean(): GroupBean? {
        return (activity as? MaskEditActivity)?.currentGroupBean
    }

    /**
     * Returns true when no style counts as chosen. In all mode it returns the activity's
     * getAllScan result directly. Otherwise it is true when the image style map is empty or there
     * is no activity or map. The confirm button and both selection passes depend on this sense.
     */
    private fun getImageStyles(): Boolean {
        // 检查是否有全局扫描样式
        val maskEditActivity = activity as? MaskEditActivity
        if (maskEditActivity != null && maskEditActivity.getIsAll()) {
            return maskEditActivity.getAllScan()
        }
        LogUtils.i(GsonUtils.toJson(maskEditActivity?.getImageStyles()))
        return maskEditActivity?.getImageStyles()?.values?.let { it.size <= 0 } ?: true
    }

    private fun getScanStyleMap(): Boolean {
        LogUtils.i(GsonUtils.toJson((activity as? MaskEditActivity)?.scanStyleMap))
        return (activity as? MaskEditActivity)?.scanStyleMap?.values?.let { it.size <= 0 } ?: true
    }

    /**
     * currentGroupBean is set before updateStyle, so later reads through getConfirmedGroupBean see
     * this group.
     */
    private fun updateStyleInActivity(selectedGroup: GroupBean) {
        // 更新Activity中的当前选中组
        (activity as? MaskEditActivity)?.currentGroupBean = selectedGroup

        (activity as? MaskEditActivity)?.updateStyle(selectedGroup, "Wechat_Face")
    }


    // 用于从Activity调用来更新选中状态
    fun onFragmentShown() {
        // 当Fragment显示时调用，确保选中状态正确
        if (originalData.isEmpty()) {
            // Without data, the load callback runs the selection pass itself, so this returns at
            // once.
            loadDamaModelList()
            return
        }

        // Same selection steps as updateBlurOptions, but without its attached-view check.
        val imageStyles = getImageStyles()
        var confirmedGroupBean = getConfirmedGroupBean()

        if (imageStyles && originalData.isNotEmpty() && confirmedGroupBean == null) {

            val notAddData = originalData.filter {
                it.id != -11 && it.id != -44
            }

            if (notAddData.isNotEmpty()) {
                val groupBean = notAddData.first()
                confirmedGroupBean = GroupBean(
                    groupBean.id,
                    groupBean.display_url,
                    groupBean.is_selected,
                    groupBean.face_coding_size
                )
            }
        }

        LogUtils.i("3:${imageStyles}:${GsonUtils.toJson(confirmedGroupBean)}")

        tempGroup = confirmedGroupBean
        updateAdapterData(!getScanStyleMap())

        adapter?.setSelectedPosition(confirmedGroupBean)
        tempGroup?.let {
            updateStyleInActivity(it)
        }
    }

    /**
     * Stops a load still in progress when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadDataJob?.cancel()
    }

    companion object {
        private const val ARG_DAMA_OBJECT = "arg_dama_object"
        private const val ARG_GROUPS_BEAN = "arg_groups_bean"
        private const val ARG_TYPE = "arg_type"
        private const val ARG_LOCAL_MEDIA = "arg_local_media"

        /**
         * Only non-null values are stored. damaObject and type default to null here, but loading
         * fails without them.
         */
        fun newInstance(
            localMedia: LocalMedia?,
            damaObject: String? = null,
            type: String? = null,
            groupsBean: GroupsResponse?
        ): FaceFragment {
            val fragment = FaceFragment()
            val args = Bundle()
            localMedia?.let {
                args.putParcelable(ARG_LOCAL_MEDIA, localMedia)
            }
            damaObject?.let {
                args.putString(ARG_DAMA_OBJECT, damaObject)
            }
            type?.let {
                args.putString(ARG_TYPE, type)
            }
            groupsBean?.let {
                args.putParcelable(ARG_GROUPS_BEAN, it)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
