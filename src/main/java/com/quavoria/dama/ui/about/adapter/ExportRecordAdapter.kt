/*
 * Shows export-history records in a RecyclerView. onCreateViewHolder inflates the item binding,
 * and ViewHolder keeps its views. onBindViewHolder then fills those views from each RecordLogData.
 * The thumbnail is loaded from the record's path with Glide, and a posted task makes it square
 * once the item's width is known.
 */
package com.quavoria.dama.ui.about.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter4.BaseQuickAdapter
import com.quavoria.dama.databinding.ItemExportHistoryBinding
import com.quavoria.dama.models.RecordLogData
import com.quavoria.dama.utils.DateUtils
import com.quavoria.dama.widget.RoundRectImageView

class ExportRecordAdapter : BaseQuickAdapter<RecordLogData, ExportRecordAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int, item: RecordLogData?) {
        // A null item binds nothing, so a recycled holder keeps whatever the previous record put
        // in it.
        item?.run {
            val url = this.path
            // Glide requests a 500 by 500 decode, and DiskCacheStrategy.ALL keeps both the source
            // and the resized result on disk.
            Glide.with(holder.ivThumbnail.context)
                .load(url)
                .override(500, 500)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.ivThumbnail)

            holder.ivPlayIcon.visibility = if (this.type) View.VISIBLE else View.GONE
            // The duration badge needs both a true type and a positive duration. A record with a
            // true type and duration 0 shows the play icon but no badge.
            if (this.type && this.duration > 0) {
                holder.tvDuration.visibility = View.VISIBLE
                holder.tvDuration.text = DateUtils.formatDurationTime(this.duration,true)
            } else {
                holder.tvDuration.visibility = View.GONE
            }

            // This is posted so it runs after layout, when root.width has been measured; on a
            // fresh view the width read here could still be 0. For an item 360 px wide, the
            // thumbnail becomes 360 px tall.
            holder.root.post {
                // 缩略图高度 = 条目宽度
                val params = holder.ivThumbnail.layoutParams
                params.height = holder.root.width
                holder.ivThumbnail.layoutParams = params
            }

        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
        val binding =
            ItemExportHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    /**
     * Keeps the binding's views so each bind reuses them instead of looking them up again.
     */
    class ViewHolder(mBinding: ItemExportHistoryBinding) : RecyclerView.ViewHolder(mBinding.root) {
        val ivThumbnail: RoundRectImageView = mBinding.ivThumbnail
        val ivPlayIcon: ImageView = mBinding.ivPlayIcon
        val tvDuration: TextView = mBinding.tvDuration
        val root: ConstraintLayout = mBinding.root
    }
}
