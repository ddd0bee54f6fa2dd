/*
 * Displays GroupBean mask options in a RecyclerView, with three layouts chosen by item id and one
 * selected item tracked by id. Selection changes either through setSelectedPosition or through a
 * row click. Both find the old and new positions by id and notify only those rows, and bind then
 * draws the indicator for the row whose id matches selectGroupBean. Rows are sized when created,
 * and clicks report the item through onItemClick while close taps in custom mode report the id
 * through onDeleteClick.
 */
package com.quavoria.dama.ui.maskedit.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.quavoria.dama.R
import com.quavoria.dama.databinding.ItemMaskOptionBinding
import com.quavoria.dama.databinding.ItemMaskOptionId11Binding
import com.quavoria.dama.databinding.ItemMaskOptionId44Binding
import com.quavoria.dama.models.GroupBean
import com.quavoria.dama.utils.clickNoRepeat

class MaskOptionAdapter(
    private var items: List<GroupBean> = emptyList(),
    var isCustom: Boolean = false,
    private val onItemClick: ((item: GroupBean) -> Unit)? = null
) :
    RecyclerView.Adapter<MaskOptionAdapter.ViewHolder>() {

    // 自定义模式下点击关闭按钮时回调，参数为 item id
    var onDeleteClick: ((id: Int) -> Unit)? = null

    /**
     * Read in bind to pick the size label: 0 gives the large text and any other value gives the
     * medium one.
     */
    private var option = 0


    fun setData(data: List<GroupBean>) {
        items = data
        notifyDataSetChanged()
    }

    /**
     * Does not notify, so rows already bound keep their label until they are rebound.
     */
    fun setOption(option: Int) {
        this.option = option
    }

    /**
     * Held by reference but matched to rows by id, so a different instance with the same id still
     * counts as selected.
     */
    private var selectGroupBean: GroupBean? = null

    // 存储上一个选中的 item 的位置
    private var previousSelectedPosition = RecyclerView.NO_POSITION

    fun setSelectedPosition(groupBean: GroupBean?) {
        // 保存上一个选中的位置
        val oldPosition = selectGroupBean?.let { old ->
            items.indexOfFirst { it.id == old.id }
        } ?: -1

        // 更新当前选中的 item
        selectGroupBean = groupBean

        val newPosition = groupBean?.let { new ->
            items.indexOfFirst { it.id == new.id }
        } ?: -1
        LogUtils.i(
            "${
                GsonUtils.toJson(
                    groupBean
                )
            }:oldPosition$oldPosition:newPosition:$newPosition"
        )
        // 通知 RecyclerView 更新旧的 item
        if (oldPosition != -1 && oldPosition != newPosition) {
            // When the old and new positions are equal, neither notify runs, so selecting the
            // already selected item rebinds nothing.
            notifyItemChanged(oldPosition)
        }

        // 通知 RecyclerView 更新新的 item
        if (newPosition != -1 && newPosition != oldPosition) {
            notifyItemChanged(newPosition)
        }

        // 更新上一个选中的位置
        previousSelectedPosition = newPosition
    }


    companion object {
        private const val VIEW_TYPE_NORMAL = 0
        private const val VIEW_TYPE_ID_11 = 1
        private const val VIEW_TYPE_ID_44 = 2
    }

    /**
     * Ids -11 and -44 get their own layouts, and every other id, including other negatives, uses
     * the normal one.
     */
    override fun getItemViewType(position: Int): Int {
        val id = items[position].id
        return when (id) {
            -11 -> VIEW_TYPE_ID_11
            -44 -> VIEW_TYPE_ID_44
            else -> VIEW_TYPE_NORMAL
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = when (viewType) {
            VIEW_TYPE_ID_11 -> {
                val idBinding = ItemMaskOptionId11Binding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                // The -11 layout has an indicator but no description or close button, so those
                // stay null and bind skips them through safe calls.
                ViewHolder(
                    idBinding.root,
                    idBinding.ivOption,
                    idBinding.vSelectedIndicator,
                    null,
                    null
                )
            }

            VIEW_TYPE_ID_44 -> {
                val idBinding = ItemMaskOptionId44Binding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                // The -44 layout has only the image, so selection, description and close are never
                // shown for it.
                ViewHolder(
                    idBinding.root,
                    idBinding.ivOption,
                    null,
                    null,
                    null
                )
            }

            else -> {
                val normalBinding = ItemMaskOptionBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                ViewHolder(
                    normalBinding.root,
                    normalBinding.ivOption,
                    normalBinding.vSelectedIndicator,
                    normalBinding.tvDesc,
                    normalBinding.imgClose
                )
            }
        }

        // 设置布局参数

        // parent here is the RecyclerView itself. When it is not a
        // RecyclerView, layoutManager is null and the fixed square size is used.
        val recyclerView = parent as? RecyclerView
        val layoutManager = recyclerView?.layoutManager

        // 获取默认的面具大小（dp转换为px）
        val defaultMaskSize = (70 * parent.context.resources.displayMetrics.density).toInt()

        // Example: at density 2.0 the size is 140 px, so a grid row gets MATCH_PARENT width and
        // 140 px height, while any other manager gets 140 by 140.
        if (layoutManager is GridLayoutManager) {
            // 对于 GridLayoutManager
            val layoutParams = binding.rootView.layoutParams as? GridLayoutManager.LayoutParams
                ?: GridLayoutManager.LayoutParams(
                    GridLayoutManager.LayoutParams.MATCH_PARENT,
                    defaultMaskSize
                )

            // 设置宽度为 MATCH_PARENT，高度为默认面具大小
            layoutParams.width = GridLayoutManager.LayoutParams.MATCH_PARENT
            layoutParams.height = defaultMaskSize
            layoutParams.setMargins(0, 0, 0, 0) // 移除默认的margin，避免额外间距

            binding.rootView.layoutParams = layoutParams
        } else {
            // 对于其他类型的 LayoutManager，设置宽高
            binding.rootView.layoutParams.width = defaultMaskSize
            binding.rootView.layoutParams.height = defaultMaskSize
        }
        return binding
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The selected flag is computed by id each time a row binds, so notifyItemChanged on a
        // position is enough to redraw it.
        holder.bind(
            items[position],
            selectGroupBean != null && items[position].id == selectGroupBean!!.id
        )
    }

    override fun getItemCount() = items.size

    inner class ViewHolder(
        val rootView: View,
        private val ivOption: ImageView,
        private val vSelectedIndicator: View?,
        private val tvDesc: TextView?,
        val imgClose: ImageView?
    ) : RecyclerView.ViewHolder(rootView) {

        fun bind(item: GroupBean, isSelected: Boolean) {

            // The condition reduces to id != -44, so images load for every id except -44, and only
            // when display_url is non-empty; Glide rounds the corners by 8 dp and shows the
            // background drawable while loading or on error.
            if (item.id != -44 || item.id == -11) {
                item.display_url?.takeIf { it.isNotEmpty() }?.let {
                    Glide.with(rootView.context)
                        .load(item.display_url)
                        .placeholder(R.drawable.bg_f0f9ff_16)
                        .error(R.drawable.bg_f0f9ff_16)
                        .transform(RoundedCorners(ConvertUtils.dp2px(8f)))
                        .into(ivOption)
                }
            }


            vSelectedIndicator?.visibility =
                if (isSelected && (item.id != -44 || item.id != -11)) View.VISIBLE else View.GONE

            // 设置文字描述

            item.face_coding_size?.let {
                // Any non-null face_coding_size shows the label; its value is not used, and only
                // option chooses the text.
                tvDesc?.visibility = View.VISIBLE
                if (option == 0) {
                    tvDesc?.text = rootView.context.getString(R.string.face_mask_size_large)
                } else {
                    tvDesc?.text = rootView.context.getString(R.string.face_mask_size_medium)
                }
            } ?: rootView.let {
                // Hidden for a null size so a recycled row does not keep a label from a previous
                // item.
                tvDesc?.visibility = View.GONE
            }

            // 设置关闭按钮的显示
            imgClose?.visibility =
                if (isCustom) View.VISIBLE else View.GONE
            // 设置点击事件

            rootView.clickNoRepeat {
                // 获取当前被点击项的位置
                val currentPosition = bindingAdapterPosition
                // bindingAdapterPosition is NO_POSITION while the row is being removed or is not
                // yet laid out, so such clicks are ignored.
                if (currentPosition != RecyclerView.NO_POSITION) {
                    // 获取上一个选中的位置
                    val oldSelectedPosition = selectGroupBean?.let { old ->
                        items.indexOfFirst { it.id == old.id }
                    } ?: RecyclerView.NO_POSITION

                    // 更新当前选中的 item
                    selectGroupBean = item

                    // 1. 通知旧的 item 取消选中状态
                    if (oldSelectedPosition != RecyclerView.NO_POSITION && oldSelectedPosition != currentPosition) {
                        // The old row is looked up again by id in the current list rather than
                        // taken from a stored position, so the lookup reflects the list as it is
                        // at click time.
                        notifyItemChanged(oldSelectedPosition)
                    }

                    // 2. 更新当前 item 为选中状态
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        // The clicked row is always rebound, even when it was already selected,
                        // unlike in setSelectedPosition.
                        notifyItemChanged(currentPosition)
                    }

                    // 3. 保存当前选中的位置
                    previousSelectedPosition = currentPosition

                    // 执行传入的点击事件
                    onItemClick?.invoke(item)
                }
            }

            // Ids -11 and -44 never report a delete, and nothing is reported unless isCustom is
            // true at the moment of the tap.
            imgClose?.clickNoRepeat {
                //取消
                if (item.id != -11 && item.id != -44 && isCustom)
                    onDeleteClick?.invoke(item.id)

            }
        }
    }
}
