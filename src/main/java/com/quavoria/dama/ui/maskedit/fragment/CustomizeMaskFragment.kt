/*
 * Shows a four-column grid of custom mask templates for the hosting MaskEditActivity and lets the
 * user pick, delete or upload one. Each list is wrapped by buildCustomizeMaskData with two
 * synthetic entries, id -44 (opens the upload flow) and id -11 (built from the none image URL);
 * the list reaches the fragment through setData or loadDamaModelList. The chosen template is kept
 * in tempGroup and pushed into the activity's currentGroupBean, which later syncs read back as the
 * confirmed value. Uploading runs as a chain: permission request, picker, crop, upload-URL fetch,
 * file upload, style creation, then a reload. The isReLoad, isUploadNew and loadGeneration flags
 * coordinate these reloads with the selection logic.
 */
package com.quavoria.dama.ui.maskedit.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.hjq.toast.Toaster
import com.lxj.xpopup.XPopup
import com.permissionx.guolindev.PermissionX
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseFragment
import com.quavoria.dama.config.Config
import com.quavoria.dama.config.SelectMimeType
import com.quavoria.dama.config.SelectorConfig
import com.quavoria.dama.databinding.FragmentCustomizeMaskBinding
import com.quavoria.dama.models.GroupBean
import com.quavoria.dama.models.GroupResponse
import com.quavoria.dama.models.GroupsResponse
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.ui.dialog.ConfirmDialog
import com.quavoria.dama.ui.dialog.TemplateUploadDialog
import com.quavoria.dama.ui.maskedit.MaskEditActivity
import com.quavoria.dama.ui.maskedit.MaskEditViewModel
import com.quavoria.dama.ui.maskedit.adapter.MaskOptionAdapter
import com.quavoria.dama.ui.select.CropActivity
import com.quavoria.dama.ui.select.PictureSelectActivity
import com.quavoria.dama.utils.BurialHelper
import com.quavoria.dama.utils.clickNoRepeat
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 自定义打码模板Fragment
 */
class CustomizeMaskFragment : BaseFragment<FragmentCustomizeMaskBinding>(
    FragmentCustomizeMaskBinding::inflate
) {

    /**
     * Scoped to the activity, so the fragment and MaskEditActivity share one view model instance.
     */
    private val mViewModel: MaskEditViewModel by activityViewModels()

    private var localMedia: LocalMedia? = null

    /**
     * Set after a successful delete or upload. Once it is true, every later setData call ignores
     * its argument and reloads through loadDamaModelList.
     */
    private var isReLoad = false

    /**
     * Only its none_image_url is read here, to build the id -11 entry.
     */
    private var groupsBean: GroupsResponse?=null

    /**
     * Passed to getDamaModelList and createCustomerStyle with !!, so it must be present in the
     * arguments before any load or upload. It also picks the crop ratio.
     */
    private var damaObject: String? = null
    private var type: String? = null

    /**
     * Read once by updateCustomizeMaskOptions, which then selects the last real template and
     * clears the flag. Only the reload after an upload is affected.
     */
    private var isUploadNew = false  // 是否是新上传的模版

    private var loadDataJob: Job? = null  // 跟踪加载数据的 Job

    /**
     * Incremented on each load and captured by that load's observer, which drops responses from
     * older loads. Example: load 1 captures 1 and load 2 raises the counter to 2; if load 1's
     * LiveData emits later, 1 != 2, so the response is ignored.
     */
    private var loadGeneration = 0

    private var adapter: MaskOptionAdapter? = null

    // 原始数据（含"上传"和"无需打码"选项）
    private var originalData: List<GroupBean> = emptyList()
    
    // 临时保存的打码模板（等待确认）
    private var tempGroup : GroupBean? = null

    /**
     * Called with the clamped pixel height each time updateFragmentHeight runs. The call is
     * null-safe, so any height computed before the listener is set is not reported.
     */
    private var heightUpdatedListener: OnHeightUpdatedListener? = null

    fun setOnHeightUpdatedListener(listener: OnHeightUpdatedListener) {
        this.heightUpdatedListener = listener
    }

    companion object {
        private const val ARG_LOCAL_MEDIA = "arg_local_media"
        private const val ARG_DAMA_OBJECT = "arg_dama_object"
        private const val ARG_TYPE = "arg_type"
        private const val ARG_GROUPSBEAN = "arg_groups_bean"

        /**
         * 创建Fragment实例
         */
        fun newInstance(localMedia: LocalMedia?, damaObject: String? = null, type: String? = null, groupsBean: GroupsResponse?): CustomizeMaskFragment {
            // Null values are left out of the bundle, so the matching getters in initData return
            // null for them.
            val fragment = CustomizeMaskFragment()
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
                args.putParcelable(ARG_GROUPSBEAN, groupsBean)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * 接收Fragment高度更新的接口
     */
    interface OnHeightUpdatedListener {
        /**
         * fragmentHeight is in pixels: the list height plus the bottom action bar height, capped
         * at two thirds of the screen.
         */
        fun onHeightUpdated(fragmentHeight: Int)
    }

    /**
     * Reads back the bundle written by newInstance and creates the adapter. Later calls reach the
     * adapter through null-safe calls, so they do nothing if this step has not run.
     */
    override fun initData() {
        // 从arguments中获取数据
        localMedia = arguments?.getParcelable<LocalMedia>(ARG_LOCAL_MEDIA)
        damaObject = arguments?.getString(ARG_DAMA_OBJECT)
        type = arguments?.getString(ARG_TYPE)
        groupsBean = arguments?.getParcelable(ARG_GROUPSBEAN) 

        // 初始化RecyclerView
        initRecyclerView()
    }
    
    /**
     * 当 fragment 被显示时调用
     */
    fun onFragmentShown() {
        // An empty originalData means nothing has loaded yet. It is also empty after setData got a
        // null or error response, so the next show tries to load again.
        if (originalData.isEmpty()) {
            // 首次加载 - 显示 loading 并加载数据
            showLoading(true)
            loadDamaModelList(true)
        } else {
            // 数据已加载，只需同步 UI 状态
            val isGlobalScanMode = getImageStyles()
            val confirmedGroupBean = getConfirmedGroupBean()  // 从 Activity 获取已确认的值
            
            // 计算应该选中的模板（默认选中第一个）
            val defaultGroupBean = if (isGlobalScanMode && originalData.isNotEmpty() && confirmedGroupBean == null) {
                val filteredData = originalData.filter { it.id != -11 && it.id != -44 }
                if (filteredData.isNotEmpty()) {
                    filteredData.first()
                } else {
                    confirmedGroupBean
                }
            } else {
                confirmedGroupBean
            }
            LogUtils.i("3:${isGlobalScanMode}:${GsonUtils.toJson(defaultGroupBean)}")
            // 同步 tempGroup 状态
            tempGroup = defaultGroupBean
            
            // 更新 adapter 数据和 UI
            updateAdapterData(!getScanStyleMap())
            adapter?.setSelectedPosition(defaultGroupBean)
            // 更新 Activity 状态
            tempGroup?.let {
                updateStyleInActivity(it)
            }
        }
    }

    private fun initRecyclerView() {
        // Four columns. updateFragmentHeight relies on this count when it computes the number of
        // rows.
        mBinding.hsvCustomizeOptions.layoutManager = GridLayoutManager(requireContext(), 4)
        adapter = MaskOptionAdapter(
            items = emptyList(),
            isCustom = true,
            onItemClick = { option ->
                // 处理选项点击
                if (option.id == -44) {
                    // 点击了"上传"按钮，弹出上传模版对话框
                    BurialHelper.track("处理页#上传模版")
                    showUploadModelDialog()
                } else {
                    tempGroup = option
                    updateStyleInActivity(option)
                }
            },
        )
        // Receives a style id. A style that is in use is first removed from the activity's
        // scanStyleMap and then deleted. Either way, an "OK" reply sets isReLoad and reloads the
        // list with a height update.
        adapter?.onDeleteClick = {
            requireContext().let { context ->
                val confirmDialog = ConfirmDialog(context)
                confirmDialog.message = getString(R.string.confirm_delete_style)
                confirmDialog.cancelText = getString(R.string.cancel)
                confirmDialog.confirmText = getString(R.string.submit)
                confirmDialog.onCancel = {
                }
                confirmDialog.onConfirm = {
                    if (isStyleUnused(it)){
                        // Observed with the fragment itself as lifecycle owner, so the reply is
                        // delivered only while the fragment is at least started.
                        mViewModel.deleteCustomerStyle(it).observe(this){
                            if (it!=null&&it.message=="OK"){
                                isReLoad=true
                                loadDamaModelList(true)
                            }
                        }
                    }else{
                        removeStyleFromScanStyleMap(it)
                        mViewModel.deleteCustomerStyle(it).observe(this){
                            if (it!=null&&it.message=="OK"){
                                isReLoad=true
                                loadDamaModelList(true)
                            }
                        }
                    }
                }
                XPopup.Builder(requireContext()).asCustom(confirmDialog).show()
            }
        }

        mBinding.hsvCustomizeOptions.adapter = adapter
    }
    /**
     * Back press and outside taps cannot close this dialog. Only choosing a template closes it,
     * and that choice moves on to the permission request.
     */
    private fun showUploadModelDialog() {
        requireContext().let {
            val dialog = TemplateUploadDialog(it)
            dialog.onTemplateSelected = {
                dialog.dismiss()
                // 请求存储权限并跳转到图片选择页面
                requestStoragePermissionAndSelectImage()
            }
            XPopup.Builder(requireContext())
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(dialog)
                .show()
        }
    }
    /**
     * 请求存储权限并跳转到图片选择页面
     */
    private fun requestStoragePermissionAndSelectImage() {
        // Picks permissions by SDK level. API 34 and above adds READ_MEDIA_VISUAL_USER_SELECTED
        // for partial photo access, API 33 asks for the media permissions only, and anything older
        // falls to READ_EXTERNAL_STORAGE.
        val permissions = when {
            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE -> {
                listOf(
                    android.Manifest.permission.READ_MEDIA_IMAGES,
                    android.Manifest.permission.READ_MEDIA_VIDEO,
                    android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                )
            }
            android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.TIRAMISU -> {
                listOf(
                    android.Manifest.permission.READ_MEDIA_IMAGES,
                    android.Manifest.permission.READ_MEDIA_VIDEO,
                )
            }
            else -> {
                listOf(android.Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }

        PermissionX.init(this)
            .permissions(permissions)
            .explainReasonBeforeRequest()
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                val message = getString(R.string.permission_explain_reason)
                val positiveButtonText = getString(R.string.submit)
                val negativeButtonText = getString(R.string.cancel)
                scope.showRequestReasonDialog(deniedList, message, positiveButtonText, negativeButtonText)
            }
            .onForwardToSettings { scope, deniedList ->
                val message = getString(R.string.permission_need_manual_enable)
                val positiveButtonText = getString(R.string.go_to_settings)
                val negativeButtonText = getString(R.string.cancel)
                scope.showForwardToSettingsDialog(deniedList, message, positiveButtonText, negativeButtonText)
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted || grantedList.contains(android.Manifest.permission.READ_MEDIA_IMAGES) || grantedList.contains(android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
                    openImageSelector()
                }
            }
    }
    /**
     * 打开图片选择器
     */
    private fun openImageSelector() {
        // 重置选择配置并清空之前的选择结果
        SelectorConfig.cropRatio = 0
        // SelectorConfig is set through shared properties, so earlier selections are cleared and
        // image-only mode with cropping is set before each launch.
        SelectorConfig.removeAllSelectResult()
        SelectorConfig.chooseMode = SelectMimeType.ofImage()
        SelectorConfig.crop = true
        // 跳转到 PictureSelectActivity
        val intent = Intent(requireContext(), PictureSelectActivity::class.java)
        // The result returns to onActivityResult under REQUEST_ALBUM.
        startActivityForResult(intent, Config.REQUEST_ALBUM)
    }

    /**
     * Entry point for a list supplied from outside. An error or null response clears originalData
     * and the grid, which lets onFragmentShown load again later. While isReLoad is set, the
     * response is ignored and the list reloads without a height update.
     */
    fun setData(groupResponse: GroupResponse?) {
        if (isReLoad){
            loadDamaModelList(false)
            return
        }
        if (groupResponse != null && groupResponse.error == null) {
            originalData = buildCustomizeMaskData(groupResponse.data)
            updateCustomizeMaskOptions(originalData)
        } else {
            originalData = emptyList()
            updateCustomizeMaskOptions(emptyList())
        }
    }

    /**
     * 构建自定义打码数据，包含"上传"和"无需打码"选项
     */
    private fun buildCustomizeMaskData(responseData: List<GroupBean>): List<GroupBean> {
        // The order is fixed: the upload entry at position 0, the -11 entry at position 1, then
        // the server templates in their given order.
        val finalGroupBeanList = arrayListOf<GroupBean>()
        finalGroupBeanList.add(GroupBean(id = -44, display_url = "s", is_selected = false))
        // When groupsBean is missing, the image URL falls back to an empty string.
        finalGroupBeanList.add(GroupBean(-11, groupsBean?.none_image_url ?: "", is_selected = false))
        finalGroupBeanList.addAll(responseData)
        return finalGroupBeanList
    }

    /**
     * 加载打码模型列表
     * @param updateHeight 是否更新容器高度，默认 true
     */
    private fun loadDamaModelList(updateHeight: Boolean = true) {
        // 取消之前的加载任务
        loadDataJob?.cancel()
        // The incremented value is captured here before the coroutine starts, so this load's
        // observer can tell whether a newer load has replaced it.
        val generation = ++loadGeneration

        // 使用 Fragment 的 lifecycleScope
        loadDataJob = lifecycleScope.launch {
            // The coroutine only registers a LiveData observer tied to viewLifecycleOwner.
            // Cancelling the Job does not detach an observer that is already registered, so stale
            // emissions are filtered by the generation check instead.
            mViewModel.getDamaModelList(
                damaObject!!,
                type!!,
                null,
                true
            ).observe(viewLifecycleOwner) { response ->
                if (generation != loadGeneration) return@observe
                // 隐藏 loading 状态
                showLoading(false)

                // On failure the loading indicator is still hidden, and the previous originalData
                // and grid stay as they were.
                if (response != null && response.error == null) {
                    LogUtils.i("CustomizeMaskFragment 获取到的数据: ${response.data.size} 项")
                    val finalGroupBeanList = buildCustomizeMaskData(response.data)
                    originalData = finalGroupBeanList
                    updateCustomizeMaskOptions(finalGroupBeanList, updateHeight)
                } else {
                    LogUtils.e("CustomizeMaskFragment 加载打码模型列表失败")
                }
            }
        }
    }

    /**
     * 更新自定义打码选项和容器高度
     * @param updateHeight 是否更新容器高度，默认 true
     */
    private fun updateCustomizeMaskOptions(data: List<GroupBean>, updateHeight: Boolean = true) {
        // Skips all work once the view is gone or the fragment is detached, because the binding
        // and the activity are needed below.
        if (view == null || !isAdded) return
        
        // 计算应该选中的模板（默认选中第一个）
        val confirmedGroupBean = getConfirmedGroupBean()  // 从 Activity 获取已确认的值
        // After an upload, the last real template is selected. If there are none, the selection
        // falls back to the activity's current value.
        if (isUploadNew){
            // 新上传的模版选中最后一个
            val filteredData = originalData.filter { it.id != -11 && it.id != -44 }
            if (filteredData.isNotEmpty()) {
                tempGroup=filteredData.last()
            }else tempGroup=confirmedGroupBean
            isUploadNew=false
        }else {
            val isGlobalScanMode = getImageStyles()
            val defaultGroupBean = if (isGlobalScanMode && originalData.isNotEmpty() && confirmedGroupBean == null) {
                val filteredData = originalData.filter { it.id != -11 && it.id != -44 }
                if (filteredData.isNotEmpty()) {
                    filteredData.first()
                } else {
                    confirmedGroupBean
                }
            } else {
                confirmedGroupBean
            }
            LogUtils.i("3:${isGlobalScanMode}:${GsonUtils.toJson(defaultGroupBean)}")
            tempGroup = defaultGroupBean
        }

        // The visible list is rebuilt before the selection is applied, so setSelectedPosition
        // works against the filtered list.
        updateAdapterData(!getScanStyleMap())
        adapter?.setSelectedPosition(tempGroup)
        
        // 更新 Activity 状态
        tempGroup?.let {
            updateStyleInActivity(it)
        }

        // Posted so it runs after the pending layout pass. By then llBottomActions may have a
        // measured height for updateFragmentHeight to use.
        view?.post {
            // 隐藏loading，显示内容
            showLoading(false)
            if (updateHeight) {
                updateFragmentHeight()
            }
        }
    }

    /**
     * 根据 showOtherOption 构建数据并更新 adapter
     */
    private fun updateAdapterData(showOtherOption: Boolean) {
        // originalData is not changed here. Hiding the -11 entry only changes what the adapter
        // receives.
        val data = if (showOtherOption) {
            // 显示"其他"选项
            originalData
        } else {
            // 隐藏"其他"选项（过滤掉 id == -11）
            originalData.filter { it.id != -11 }
        }
        adapter?.setData(data)
    }

    /**
     * 更新选项（供外部调用）
     */
    fun updateOption(option: Int) {
        // Forwards the option to the adapter and redraws the whole grid.
        adapter?.setOption(option)
        adapter?.notifyDataSetChanged()
    }

    /**
     * 显示/隐藏 loading 状态
     */
    private fun showLoading(show: Boolean) {
        if (view == null || !isAdded) return
        
        // The progress bar and the grid are never visible at the same time.
        mBinding.progressBar.visibility = if (show) View.VISIBLE else View.GONE
        mBinding.hsvCustomizeOptions.visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * 更新Fragment高度
     * 根据内容动态调整Fragment高度，通过接口回调通知外部更新容器高度
     */
    private fun updateFragmentHeight() {
        // Example with a 2400 px screen at density 3: the maximum is 1600, the default bar is 168,
        // one row is 270 and the minimum list height is 300. Ten items give (10+3)/4 = 3 rows, so
        // 810 px, and a total of 978. Thirty items give 8 rows, so 2160, which is clamped to 1432,
        // for a total of 1600.
        if (view == null) return
        
        val screenHeight = resources.displayMetrics.heightPixels
        // Fragment的最大高度（屏幕的2/3）
        val maxFragmentHeight = (screenHeight * 2 / 3)
        
        // 获取屏幕密度用于dp转px
        val density = resources.displayMetrics.density
        
        // 获取底部操作栏的实际高度（如果已测量）
        val bottomActionsHeight = if (mBinding.llBottomActions.measuredHeight > 0) {
            mBinding.llBottomActions.measuredHeight
        } else {
            (56 * density).toInt() // 默认值56dp
        }
        
        // Item高度（dp转px）
        val itemHeight = (90 * density).toInt() // 约90dp
        
        // 4列的GridLayoutManager，根据数据数量计算行数
        val actualItemCount = adapter?.itemCount ?: 0
        
        // 内容最小高度限制（至少100dp）
        var recyclerHeight = (100 * density).toInt()
        
        // 如果有显示内容，计算列表高度
        if (actualItemCount > 0) {
            // 计算行数（每列4个，向上取整）
            val rowCount = (actualItemCount + 3) / 4
            // 计算内容高度（行数 × 单行高度）
            val contentHeight = rowCount * itemHeight
            // 应用最小和最大高度限制
            recyclerHeight = contentHeight.coerceIn(recyclerHeight, maxFragmentHeight - bottomActionsHeight)
        }
        // 计算Fragment的总高度（列表高度 + 底部操作栏高度）
        val fragmentHeight = recyclerHeight + bottomActionsHeight
        // 应用最大高度限制
        val clampedHeight = fragmentHeight.coerceAtMost(maxFragmentHeight)
        
        // 更新Fragment高度
        view?.layoutParams?.height = clampedHeight
        // Assigning the same params object back makes the view request a new layout, so the
        // changed height takes effect.
        view?.layoutParams = view?.layoutParams
        
        // 通知外部更新容器高度
        heightUpdatedListener?.onHeightUpdated(clampedHeight)
    }

    /**
     * 根据是否全选判断 Activity 中是否尚未选择样式
     * @return 未选择样式时为 true
     */
    private fun getImageStyles(): Boolean {
        // Returns true when the activity reports no style chosen. In isAll mode it defers to
        // getAllScan. Otherwise it is true when getImageStyles is empty, or when the host is not a
        // MaskEditActivity.
        val activity = activity as? MaskEditActivity
        if (activity?.isAll == true) {
            return activity.getAllScan()
        }

        LogUtils.i("${GsonUtils.toJson(activity?.getImageStyles()).toString()}")
        return   activity?.getImageStyles()?.size?.let { it <= 0 }?:true
    }
    /**
     * True when scanStyleMap has no values or cannot be reached. Used, after negation, to decide
     * whether the -11 entry is shown.
     */
    private fun getScanStyleMap():Boolean{
        val activity = activity as? MaskEditActivity
        LogUtils.i("${GsonUtils.toJson(activity?.scanStyleMap).toString()}")
        return   activity?.scanStyleMap?.values?.size?.let { it<=0 }?:true
    }


    /**
     * Called before deleting a style that is still in use, so the activity stops referring to it.
     */
    private fun removeStyleFromScanStyleMap(styleId: Int){
        LogUtils.i("删除样式: styleid=$styleId")
        val activity = activity as? MaskEditActivity
        activity?.removeStyleFromScanStyleMap(styleId)
    }

    /**
     * In isAll mode a style counts as unused unless it is the activity's current group. Otherwise
     * it is unused when no value in getImageStyles has that id, or when the activity is
     * unavailable.
     */
    private fun isStyleUnused(styleId: Int):Boolean{
        val activity = activity as? MaskEditActivity
        if (activity?.isAll == true) {
            LogUtils.i("${(activity.currentGroupBean?.id==styleId).toString()}:::s")
            return  activity.currentGroupBean?.id!=styleId
        }
        LogUtils.i("${GsonUtils.toJson(activity?.getImageStyles()).toString()}:::s")
        val matchingStyles = activity?.getImageStyles()?.filter { it.value.id == styleId }
        LogUtils.i( "${GsonUtils.toJson(matchingStyles)}:::s")
         return   matchingStyles.isNullOrEmpty()
    }

    /**
     * 从 Activity 获取已确认的 GroupBean（点击确认按钮后保存的值）
     */
    private fun getConfirmedGroupBean(): GroupBean? {
        // Reads the same currentGroupBean that updateStyleInActivity writes. A previewed choice
        // therefore becomes the starting value for later syncs.
        val activity = activity as? MaskEditActivity
        return activity?.currentGroupBean
    }

    /**
     * 通知 Activity 更新样式（仅更新预览，不保存到 confirmed）
     */
    private fun updateStyleInActivity(groupBean: GroupBean) {
        // 始终更新 currentGroupBean
        (activity as? MaskEditActivity)?.let { activity ->
            activity.currentGroupBean = groupBean
        }
        // 调用 Activity 的更新方法来更新预览
        (activity as? MaskEditActivity)?.updateStyle(groupBean,"Customize")
    }

    /**
     * Close clears the pending choice and asks the activity to delete the style before hiding.
     * Confirm refuses while getImageStyles reports no style chosen, and otherwise commits the
     * choice under the "Customize" tag.
     */
    override fun initListener() {
        // 关闭按钮
        mBinding.ivCloseBottom.clickNoRepeat {
            tempGroup=null
            (activity as? MaskEditActivity)?.deleteStyle()
            (activity as? MaskEditActivity)?.hideCustomizeMaskFragment()
        }

        // 确认按钮
        mBinding.ivConfirm.clickNoRepeat {
            // 从 Activity 重新获取最新状态进行验证
            val isGlobalScanMode = getImageStyles()
            if (isGlobalScanMode) {
                Toaster.showLong(getString(R.string.please_select_style))
                return@clickNoRepeat
            }
            (activity as? MaskEditActivity)?.agreeStyle("Customize")
            (activity as? MaskEditActivity)?.hideCustomizeMaskFragment()
        }
    }

    /**
     * Observers bound to viewLifecycleOwner are detached by LiveData when the view is destroyed,
     * and the load Job is dropped here as well.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 取消加载任务
        loadDataJob?.cancel()
        loadDataJob = null
    }

    /**
     * Activity 结果回调：处理图片选择和裁剪结果
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Successful picker and crop results move the upload chain forward. Cancelled or failed
        // results are only tracked, and the chain stops there.
        super.onActivityResult(requestCode, resultCode, data)

        when {
            // PictureSelectActivity 返回结果
            requestCode == Config.REQUEST_ALBUM && resultCode == Activity.RESULT_OK -> {
                handleAlbumResult(data)
            }

            // CropActivity 返回结果
            requestCode == Config.REQUEST_CROP && resultCode == Activity.RESULT_OK -> {
                handleCropResult(data)
            }

            // 取消操作
            requestCode == Config.REQUEST_ALBUM && resultCode != Activity.RESULT_OK -> {
                BurialHelper.track("自定义模版#取消上传")
            }
            requestCode == Config.REQUEST_CROP && resultCode != Activity.RESULT_OK -> {
                BurialHelper.track("自定义模版#取消裁剪")
            }
        }
    }

    /**
     * 处理图片选择结果
     */
    private fun handleAlbumResult(data: Intent?) {
        // Only the first selected image is used, passed by its realPath to CropActivity. An empty
        // or missing result does nothing.
        val selectedImages = data?.getParcelableArrayListExtra<LocalMedia>("extra_result_media")
        if (!selectedImages.isNullOrEmpty()) {
            val imagePath = selectedImages[0].realPath

            // 跳转到裁剪页面
            val intent = Intent(context, CropActivity::class.java)
            intent.putExtra("path", imagePath)
            // CropActivity receives ratio_11_3 when damaObject lowercased equals "车牌", otherwise ratio_1_1.
            intent.putExtra("ratio", if (damaObject?.lowercase() == "车牌") Config.ratio_11_3 else Config.ratio_1_1)
            // The cropped file path returns to onActivityResult under REQUEST_CROP.
            startActivityForResult(intent, Config.REQUEST_CROP)
        }
    }

    /**
     * 处理裁剪结果并上传
     */
    private fun handleCropResult(data: Intent?) {
        // A null or empty path stops the chain silently. The loading indicator has not been shown
        // yet at this point.
        val path = data?.getStringExtra("path")
        if (path != null && path.isNotEmpty()) {
            BurialHelper.track("自定义模版#保存")
            uploadCustomTemplate(path)
        }
    }

    /**
     * 上传自定义模版到后台
     */
    private fun uploadCustomTemplate(path: String) {

        // 显示 loading
        showLoading(true)

        // 获取上传地址后上传图片
        mViewModel.getUploadInfo("jpg","IMAGE").observe(this) {
            // A null upload info hides the loading indicator and ends the chain. Otherwise put_url
            // receives the file and oss_name is used later to register the style.
            if (it != null) {
                uploadImageFile(it.put_url,File(path), it.oss_name)
            }else showLoading(false)
        }
    }
    /**
     * Steps run in order: upload the file to put_url, then register the style under oss_name. The
     * loading indicator is hidden again when the upload returns no result or registration does
     * not return "OK".
     */
    private fun uploadImageFile(url: String, file: File, ossName: String) {
        mViewModel.upload(url, file).observe(this) {
            if (it == null) {
                showLoading(false)
                return@observe
            }
            // Runs only after the upload returned a non-null result.
            mViewModel.createCustomerStyle(ossName, damaObject!!).observe(this) {
                if (it?.message == "OK") {
                    if (view != null && isAdded) {
                        // Shows the grid before reloading, because showLoading(true) had hidden
                        // it.
                        mBinding.hsvCustomizeOptions.visibility = View.VISIBLE
                    }
                    // isReLoad makes later setData calls reload, and isUploadNew makes the coming
                    // updateCustomizeMaskOptions call select the last real template.
                    isReLoad = true
                    isUploadNew=true
                    loadDamaModelList(true)
                } else showLoading(false)
            }
        }
    }
}
