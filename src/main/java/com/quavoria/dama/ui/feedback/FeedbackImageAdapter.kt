/*
 * Shows the feedback images in a horizontal strip, or a single add tile when the list is empty.
 * The list is the activity's own, so the item count and view type are read from it on every call.
 * Each tile, whether a picture or the add tile, calls footerClicked when tapped, and the activity
 * uses that to open the gallery.
 */
package com.quavoria.dama.ui.feedback

import android.net.Uri
import android.view.View
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseAdapter
import com.quavoria.dama.databinding.ItemFeedbackBinding
import com.quavoria.dama.utils.clickNoRepeat

/**
 * FOOTER and NORMAL are the view types returned by getItemViewType.
 */
const val FOOTER = 0
const val NORMAL = 1
const val MAX = 4

class FeedbackImageAdapter(val images: MutableList<Uri>) :
    BaseAdapter<Uri, ItemFeedbackBinding>(images) {
    var footerClicked: (() -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.item_feedback
    }

    override fun getViewBinding(view: View): ItemFeedbackBinding {
        return ItemFeedbackBinding.bind(view)
    }

    override fun bind(
        binding: ItemFeedbackBinding,
        holder: BaseViewHolder<ItemFeedbackBinding>,
    ) {
        // The view type depends only on whether the list is empty, so every row of a non-empty
        // list is an image.
        val position = holder.adapterPosition
        if (getItemViewType(position) == NORMAL) {
            // Clears the padding and background the add tile sets, since a recycled view may have
            // shown it before.
            binding.imgAdd.setBackgroundColor(0x00000000)
            binding.imgAdd.setPadding(0, 0, 0, 0)
            Glide.with(binding.imgAdd.context)
                .load(images[position])
                .centerCrop()
                .into(binding.imgAdd)
        } else {
            binding.imgAdd.setPadding(
                SizeUtils.dp2px(28f),
                SizeUtils.dp2px(28f),
                SizeUtils.dp2px(28f),
                SizeUtils.dp2px(28f),
            )
            binding.imgAdd.setImageResource(R.mipmap.icon_add_blue)
            binding.imgAdd.setBackgroundResource(R.drawable.bg_ffffff_14)
        }
        // Set outside the branch, so tapping a shown image also calls footerClicked and lets the
        // user pick a replacement.
        binding.imgAdd.clickNoRepeat {
            footerClicked?.invoke()
        }
    }

    /**
     * One row is still reported with no images so the add tile shows: 0 images give 1 add row, and
     * 1 image gives 1 image row with no add tile.
     */
    override fun getItemCount(): Int {
        return if (images.isNotEmpty()) {
            images.size
        } else {
            1
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (images.isNotEmpty()) {
            NORMAL
        } else {
            FOOTER
        }
    }
}
