/*
 * Lists media folders by name and marks one as selected. A tap on a row reports its adapter
 * position through `action`, stores that folder in `selectLocal` and redraws every row. The old
 * row then loses its highlight and the new row gains it. A row counts as selected when its folder
 * equals `selectLocal`.
 */
package com.quavoria.dama.ui.select

import android.graphics.Color
import android.view.View

import com.quavoria.dama.R
import com.quavoria.dama.base.BaseAdapter
import com.quavoria.dama.databinding.ItemTextAlbumBinding
import com.quavoria.dama.models.LocalMediaFolder
import com.quavoria.dama.utils.clickNoRepeat

class AlbumItemAdapter(items: List<LocalMediaFolder>) :
    BaseAdapter<LocalMediaFolder, ItemTextAlbumBinding>(items) {

    /**
     * Null means no row is highlighted; it can also be set from outside before the list is shown.
     */
    var selectLocal: LocalMediaFolder? = null
    var action: ((Int) -> Unit)? = null
    override fun getLayoutId(): Int {
        return R.layout.item_text_album
    }

    override fun getViewBinding(view: View): ItemTextAlbumBinding {
        return ItemTextAlbumBinding.bind(view)
    }

    override fun bind(binding: ItemTextAlbumBinding, holder: BaseViewHolder<ItemTextAlbumBinding>) {
        val clickPosition = holder.adapterPosition
        binding.txtTitle.text = items[clickPosition].folderName
        // The dark color marks the folder equal to `selectLocal`, and every other row gets the
        // second color.
        if (selectLocal == items[clickPosition]) {
            binding.txtTitle.setTextColor(Color.parseColor("#333333"))
        } else {
            binding.txtTitle.setTextColor(Color.parseColor("#64333333"))
        }
        binding.root.clickNoRepeat {
            // `action` runs before `selectLocal` changes, so code in the callback still sees the
            // previous selection here.
            action?.invoke(holder.adapterPosition)
            selectLocal = items[holder.adapterPosition]
            // The whole list is redrawn because the row that was highlighted before is not tracked
            // by position.
            notifyDataSetChanged()
        }
    }
}
