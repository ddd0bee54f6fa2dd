/*
 * Shows a full-screen popup that lists local media folders, highlights the currently selected one
 * and reports which row was tapped. Callers may call setFolders before or after the view exists:
 * it stores the list and selection in fields that onCreate reads when it builds the adapter, and
 * once the binding exists it swaps in a fresh adapter directly. A row tap sends that row's index
 * in the folders list to onFolderSelected and then dismisses. Tapping the overlay or the popup
 * root also dismisses without a callback.
 */
package com.quavoria.dama.ui.dialog

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lxj.xpopup.core.AttachPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.quavoria.dama.R
import com.quavoria.dama.databinding.ItemFolderListBinding
import com.quavoria.dama.databinding.PopupFolderListBinding
import com.quavoria.dama.models.LocalMediaFolder
import com.quavoria.dama.utils.clickNoRepeat

/**
 * 文件夹列表弹窗
 * 意图：显示本地相册文件夹列表
 * 输入：文件夹列表和当前选中的文件夹
 * 输出：返回点击的文件夹位置
 */
class FolderListPopup(context: Context) : AttachPopupView(context) {

    /**
     * Assigned only in onCreate; setFolders checks isInitialized to tell whether the view is built
     * yet.
     */
    private lateinit var mBinding: PopupFolderListBinding

    // 回调：选中文件夹
    var onFolderSelected: ((position: Int) -> Unit)? = null

    /**
     * Holds data passed through setFolders before onCreate runs, so the first adapter still shows
     * it.
     */
    private var folders: List<LocalMediaFolder> = emptyList()
    private var selectedFolder: LocalMediaFolder? = null

    override fun getImplLayoutId(): Int = R.layout.popup_folder_list

    /**
     * Width and height both match the screen, so the overlay and root cover the whole display.
     */
    override fun getPopupWidth(): Int = XPopupUtils.getScreenWidth(context)

    // 占满全屏
    override fun getPopupHeight(): Int = XPopupUtils.getScreenHeight(context)

    override fun onCreate() {
        super.onCreate()
        mBinding = PopupFolderListBinding.bind(popupImplView)

        // 设置 RecyclerView
        mBinding.rvFolderList.layoutManager = LinearLayoutManager(context)
        // The callback's position is an index into the folders list given here, and dismiss
        // follows the callback.
        mBinding.rvFolderList.adapter = FolderListAdapter(folders, selectedFolder) { position ->
            onFolderSelected?.invoke(position)
            dismiss()
        }

        // 点击背景关闭
        mBinding.backgroundOverlay.clickNoRepeat {
            dismiss()
        }

        // 点击列表外区域关闭
        popupImplView.clickNoRepeat {
            // Clicks that land on the root rather than on a list row also close the popup.
            dismiss()
        }
    }
    override fun onShow() {
        super.onShow()

        // The cast throws ClassCastException unless the popup was built with an Activity context.
        BarUtils.setStatusBarLightMode(context as Activity,true)


    }
    override fun onDismiss() {
        super.onDismiss()

        // Status bar light mode is set to true again on dismiss, just as on show.
        BarUtils.setStatusBarLightMode(context as Activity,true)

    }

    /**
     * 设置文件夹列表数据
     * @param folders 文件夹列表
     * @param selectedFolder 当前选中的文件夹
     */
    fun setFolders(folders: List<LocalMediaFolder>, selectedFolder: LocalMediaFolder?) {
        this.folders = folders
        this.selectedFolder = selectedFolder
        // 如果已经初始化，更新适配器
        if (::mBinding.isInitialized) {
            // A new adapter replaces the old one, so the list and the highlight are rebuilt from
            // the new arguments.
            mBinding.rvFolderList.adapter = FolderListAdapter(folders, selectedFolder) { position ->
                onFolderSelected?.invoke(position)
                dismiss()
            }
        }
    }

    /**
     * 文件夹列表 Adapter
     */
    private class FolderListAdapter(
        private val folders: List<LocalMediaFolder>,
        private val selectedFolder: LocalMediaFolder?,
        private val onItemClick: (position: Int) -> Unit
    ) : RecyclerView.Adapter<FolderListAdapter.ViewHolder>() {

        inner class ViewHolder(private val binding: ItemFolderListBinding) : RecyclerView.ViewHolder(binding.root) {

            /**
             * Fills one row: name, item count, thumbnail, selection colours and the click handler.
             */
            fun bind(folder: LocalMediaFolder, isSelected: Boolean) {
                binding.tvFolderName.text = folder.folderName
                binding.tvFolderCount.text = folder.folderTotalNum.toString()

                // 加载缩略图
                if (!folder.firstImagePath.isNullOrEmpty()) {
                    Glide.with(binding.ivThumbnail.context)
                        .load(folder.firstImagePath)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(android.R.color.darker_gray)
                        .error(android.R.color.darker_gray)
                        .centerCrop()
                        .into(binding.ivThumbnail)
                } else {
                    // 没有缩略图时使用默认占位图
                    binding.ivThumbnail.setImageResource(android.R.color.darker_gray)
                }

                // 设置选中状态（高亮显示）
                if (isSelected) {
                    // Colours are ARGB; the selected row is fully opaque, while unselected rows
                    // use alpha 0x64, which is 100 of 255 and so about 39 percent.
                    binding.tvFolderName.setTextColor(0xFF1A1A19.toInt())  // 深色高亮
                    binding.tvFolderCount.setTextColor(0xFF999999.toInt())
                } else {
                    binding.tvFolderName.setTextColor(0x641A1A19.toInt())  // 默认黑色
                    binding.tvFolderCount.setTextColor(0x64999999.toInt())  // 灰色
                }

                // 点击切换文件夹
                binding.root.clickNoRepeat {
                    // adapterPosition is read at click time, not at bind time, so it gives the
                    // row's current position.
                    onItemClick(adapterPosition)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemFolderListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val folder = folders[position]
            // 判断是否选中：bucketId 和 folderName 都相同才是同一个文件夹
            val isSelected = selectedFolder != null && folder.bucketId == selectedFolder!!.bucketId && folder.folderName == selectedFolder!!.folderName
            holder.bind(folder, isSelected)
        }

        override fun getItemCount(): Int = folders.size
    }
}
