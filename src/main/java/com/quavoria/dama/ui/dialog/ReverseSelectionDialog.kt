/*
 * Shows a centered popup grid of face images, five per row. The user taps images to toggle them,
 * can invert the whole selection, and then confirms or cancels. The selection is kept as imageId
 * values, not list positions. setFaceImages and setInitialSelection store the data, FaceAdapter
 * reads faceImages and selectedIndices on every bind, and each change notifies the adapter.
 * Confirm passes a list of the chosen ids to onSelectionConfirmed before dismissing.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lxj.xpopup.core.CenterPopupView
import com.quavoria.dama.R
import com.quavoria.dama.databinding.DialogReverseSelectionBinding
import com.quavoria.dama.databinding.ItemFaceSelectionBinding
import com.quavoria.dama.models.ScanList
import com.quavoria.dama.utils.clickNoRepeat

class ReverseSelectionDialog(context: Context) : CenterPopupView(context) {
    /**
     * Stays null until onCreate binds popupImplView. The setters below use ?. so they can run
     * before the popup is shown. The click and invert paths use !! because they only run after
     * onCreate.
     */
    private var mBinding: DialogReverseSelectionBinding? = null
    
    // 所有脸部图片列表
    private var faceImages: List<ScanList> = emptyList()
    
    // 当前选中的图片ID
    private val selectedIndices = mutableSetOf<Int>()
    
    // 回调函数
    var onSelectionConfirmed: ((List<Int>) -> Unit)? = null
    /**
     * Only the cancel button invokes this; the close icon dismisses without calling it.
     */
    var onCancel: (() -> Unit)? = null

    override fun getImplLayoutId() = R.layout.dialog_reverse_selection

    override fun onCreate() {
        super.onCreate()
        mBinding = DialogReverseSelectionBinding.bind(popupImplView)
        // 设置RecyclerView
        mBinding!!.rvFaces.apply {
            layoutManager = GridLayoutManager(context, 5)
            // The adapter is created here, so faces and selections stored earlier by the setters
            // are picked up on its first layout.
            adapter = FaceAdapter()
        }
        
        // 关闭按钮
        mBinding!!.ivClose.clickNoRepeat {
            dismiss()
        }
        
        // 反选按钮
        mBinding!!.llInvert.clickNoRepeat {
            invertSelection()
        }
        
        // 取消按钮
        mBinding!!.tvCancel.clickNoRepeat {
            onCancel?.invoke()
            dismiss()
        }
        
        // 确认按钮
        mBinding!!.tvConfirm.clickNoRepeat {
            // toList copies the set, so later changes to selectedIndices leave the callback's list
            // unchanged; the list keeps the set's insertion order.
            onSelectionConfirmed?.invoke(selectedIndices.toList())
            dismiss()
        }
    }
    
    /**
     * 设置脸部图片列表
     */
    fun setFaceImages(images: List<ScanList>) {
        faceImages = images
        mBinding?.rvFaces?.adapter?.notifyDataSetChanged()
    }
    
    /**
     * 设置初始选中状态
     */
    fun setInitialSelection(indices: List<Int>) {
        selectedIndices.clear()
        // Duplicate ids in indices collapse into one entry because the target is a set.
        selectedIndices.addAll(indices)
        LogUtils.i("${GsonUtils.toJson(indices)}")
        mBinding?.rvFaces?.adapter?.notifyDataSetChanged()
    }
    
    /**
     * 反选操作
     */
    private fun invertSelection() {
        val allIndices = faceImages.map { it.imageId }
        // Only the sizes are compared. With ids [1,2,3] and all three selected, the result is
        // empty; with only 1 selected, it becomes {2,3}.
        if (selectedIndices.size == allIndices.size) {
            // 如果全选了，则反选为全不选
            selectedIndices.clear()
        } else {
            // 否则选中当前未选中的项
            val newSelection = allIndices.minus(selectedIndices)
            selectedIndices.clear()
            selectedIndices.addAll(newSelection)
        }

        mBinding!!.rvFaces.adapter?.notifyDataSetChanged()
    }
    
    /**
     * 切换选中状态
     */
    private fun toggleSelection(imageId: Int, index: Int) {
        if (selectedIndices.contains(imageId)) {
            selectedIndices.remove(imageId)
        } else {
            selectedIndices.add(imageId)
        }
        // Only the tapped row is redrawn, using the position captured when that row was bound.
        mBinding!!.rvFaces.adapter?.notifyItemChanged(index)
    }
    
    private inner class FaceAdapter : RecyclerView.Adapter<FaceAdapter.ViewHolder>() {
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemFaceSelectionBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ViewHolder(binding)
        }
        
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(position)
        }
        
        override fun getItemCount() = faceImages.size
        
        inner class ViewHolder(private val binding: ItemFaceSelectionBinding) : RecyclerView.ViewHolder(binding.root) {
            
            fun bind(position: Int) {
                val faceItem = faceImages[position]
                val isSelected = selectedIndices.contains(faceImages[position].imageId)
                
                // 加载头像图片
                if (faceItem.imageId >= 0 && faceItem.imageId < 1000) {
                    // Ids from 0 to 999 get a circular crop and the bg_4db9f7_22 overlay. Any
                    // other id, such as 1000 or -1, gets 8dp rounded corners and bg_4db9f7_8_1, so
                    // the overlay shape follows the image shape.
                    Glide.with(binding.ivFace.context)
                        .load(faceItem.imagePath)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(android.R.color.darker_gray)
                        .error(android.R.color.darker_gray)
                        .circleCrop()
                        .into(binding.ivFace)
                    binding.vOverlay.setBackgroundResource(R.drawable.bg_4db9f7_22)
                } else {
                    // 使用Glide加载圆角图片
                    Glide.with(binding.ivFace.context)
                        .load(faceItem.imagePath)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(android.R.color.darker_gray)
                        .error(android.R.color.darker_gray)
                        .transform(RoundedCorners(SizeUtils.dp2px(8f)))
                        .into(binding.ivFace)
                    binding.vOverlay.setBackgroundResource(R.drawable.bg_4db9f7_8_1)
                }
                
                // 设置选中状态
                binding.ivCheck.visibility = if (isSelected) View.VISIBLE else View.GONE
                // The check mark and overlay share one visibility and are shown only for selected
                // ids; both values are set on every bind, so recycled views never keep a stale
                // state.
                binding.vOverlay.visibility = if (isSelected) View.VISIBLE else View.GONE
                // 设置点击事件（整个item可点击）
                binding.root.clickNoRepeat {
                    // The listener is replaced on each bind, so a recycled view toggles the item
                    // it currently shows.
                    toggleSelection(faceItem.imageId, position)
                }
            }
        }
    }
}
