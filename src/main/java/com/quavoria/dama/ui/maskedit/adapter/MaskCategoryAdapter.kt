/*
 * Shows GroupNameBean values as selectable text chips in a RecyclerView, highlighting the row
 * equal to the chosen selection. setSelectedItem stores the selection and rebinds every row, and
 * onBindViewHolder colours each row by comparing it with that selection.
 */
package com.quavoria.dama.ui.maskedit.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter4.BaseQuickAdapter
import com.quavoria.dama.R
import com.quavoria.dama.databinding.ItemMaskCategoryBinding
import com.quavoria.dama.models.GroupNameBean

class MaskCategoryAdapter : BaseQuickAdapter<GroupNameBean, MaskCategoryAdapter.ViewHolder>() {

    var select: GroupNameBean? = null
    /**
     * Written only while binding the row that equals select, so it stays -1 until that row is
     * bound and otherwise keeps the last such position.
     */
    var selectIndex: Int = -1
    override fun onBindViewHolder(holder: ViewHolder, position: Int, item: GroupNameBean?) {
        item?.let {
            holder.tvTitle.text = it.value

            // Uses ==, so the equality of GroupNameBean decides the match; a null select matches
            // no row.
            if (select == it){
                selectIndex = position
                holder.tvTitle.setTextColor(Color.WHITE)
                holder.tvTitle.setBackgroundResource(R.drawable.bg_4db9f7_8)
            }else{
                holder.tvTitle.setTextColor(Color.parseColor("#313131"))
                holder.tvTitle.setBackgroundResource(R.drawable.bg_e6e5e4_8)
            }

        }
    }

    /**
     * 外部设置当前选中的项目
     */
    fun setSelectedItem(item: GroupNameBean?) {
        select = item
        notifyDataSetChanged()
    }

    inner class ViewHolder(mBinding: ItemMaskCategoryBinding) :
        RecyclerView.ViewHolder(mBinding.root) {
        val tvTitle: TextView = mBinding.txt
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val binding = ItemMaskCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }
}
