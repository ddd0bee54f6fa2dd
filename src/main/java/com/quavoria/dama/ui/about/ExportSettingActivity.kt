/*
 * Lists saved export records in a two-column grid and saves a tapped record's file through the
 * view model's savePhoto. initData prunes old logs, loads the log list, keeps only records whose
 * file can still be reached, and shows either the grid or the empty label. A tap shows a loading
 * state, and each emission of the returned LiveData hides it and opens ExportSuccessActivity with
 * the record's type and path. On API 28 and below, the save waits for the write-storage
 * permission.
 */
package com.quavoria.dama.ui.about

import android.Manifest
import android.os.Build
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.util.setOnDebouncedItemClick
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ForwardScope
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.base.BaseViewModel
import com.quavoria.dama.databinding.ActivityExportSettingBinding
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.models.RecordLogData
import com.quavoria.dama.ui.about.adapter.ExportRecordAdapter
import com.quavoria.dama.ui.maskedit.ExportSuccessActivity
import com.quavoria.dama.utils.clickNoRepeat
import com.quavoria.dama.utils.FileUtil
import java.io.File

class ExportSettingActivity : BaseActivity<ActivityExportSettingBinding>(ActivityExportSettingBinding::inflate) {
    private val mViewModel: BaseViewModel by viewModels()
    private var mAdapter: ExportRecordAdapter? = null
    private var mList = mutableListOf<RecordLogData>()
    override fun initData() {
        // 定期清理旧日志
        DataStoreManager.deleteOldLogs(this)
        mList.clear()
        // Paths starting with "http" (which includes "https") are kept without a check, and local
        // paths are kept only if the file exists. asReversed returns a reversed view of the
        // filtered copy, so the last record read is shown first.
        mList = DataStoreManager.readLogs().filter { record ->
            val pathExists = when {
                // 判断路径是否是网络路径
                record.path.startsWith("http") -> {
                    true // 网络路径不需要检查本地存在性
                }

                else -> {
                    File(record.path).exists() // 本地路径检查文件是否存在
                }
            }
            return@filter pathExists // 过滤出路径存在的记录
        }.toMutableList().asReversed()

        // If no records survive the filter, the grid is hidden and the empty label is shown
        // instead.
        if (mList.size > 0) {
            mBinding.recyclerView.visibility = View.VISIBLE
            mBinding.tvEmpty.visibility = View.GONE
        } else {
            mBinding.recyclerView.visibility = View.GONE
            mBinding.tvEmpty.visibility = View.VISIBLE
        }
        mAdapter = ExportRecordAdapter()
        mBinding.recyclerView.layoutManager = GridLayoutManager(this, 2)
        mBinding.recyclerView.adapter = QuickAdapterHelper.Builder(mAdapter!!).build().adapter
        mAdapter?.submitList(mList)
        // i is the adapter position of the tapped record, and getItem resolves it against the list
        // submitted above.
        mAdapter?.setOnDebouncedItemClick { baseQuickAdapter: BaseQuickAdapter<RecordLogData, *>, _: View, i: Int ->
            val item = baseQuickAdapter.getItem(i)
            item as RecordLogData
            // Up to API 28 the runtime WRITE_EXTERNAL_STORAGE grant is requested first, and
            // nothing is saved unless it is granted. Permanently denied requests get a dialog that
            // sends the user to settings.
            if (Build.VERSION.SDK_INT <= 28) {
                PermissionX.init(this)
                    .permissions(mutableListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    .explainReasonBeforeRequest()
                    .onForwardToSettings { scope: ForwardScope, deniedList: List<String> ->
                        scope.showForwardToSettingsDialog(
                            deniedList,
                            getString(R.string.permission_need_manual_enable),
                            getString(R.string.go_to_settings),
                            getString(R.string.cancel)
                        )
                    }.request { allGranted: Boolean, _: List<String>, _: List<String> ->
                        if (allGranted) {
                            showLoading("保存中")
                            // A true item.type gives VIDEO_<generated>.mp4, and false gives
                            // IMAGE_<generated>.jpg.
                            val livedata = mViewModel.savePhoto(
                                item.path,
                                if (item.type) "VIDEO_" + FileUtil.generateFileName() + ".mp4" else "IMAGE_" + FileUtil.generateFileName() + ".jpg",
                                this@ExportSettingActivity
                            )
                            // Bound to this activity's lifecycle, so emissions reach the observer
                            // only while the activity is active.
                            livedata.observe(this@ExportSettingActivity) {
                                hideLoading()
                                ExportSuccessActivity.startFromExportSetting(
                                    this@ExportSettingActivity,
                                    item.type,
                                    item.path
                                )
                            }
                        }
                    }
            } else {
                showLoading(getString(R.string.saving))
                // This is the same save as in the permission branch, except the name comes from
                // generateImageFileName.
                val livedata = mViewModel.savePhoto(
                    if (item.type) item.path else item.path,
                    if (item.type) "VIDEO_" + FileUtil.generateImageFileName() + ".mp4" else "IMAGE_" + FileUtil.generateImageFileName() + ".jpg",
                    this
                )
                livedata.observe(this) {
                    hideLoading()
                    ExportSuccessActivity.startFromExportSetting(this, item.type, item.path)
                }
            }

        }
    }

    override fun initListener() {
        // Back closes this screen.
        mBinding.txtBack.clickNoRepeat {
            finish()
        }
    }
}
