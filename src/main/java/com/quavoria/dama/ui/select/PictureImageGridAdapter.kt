/*
 * Shows local photos and videos in a grid where at most one item is selected at a time, with an
 * optional camera tile at adapter position 0. When `isDisplayCamera` is on, every adapter position
 * is one more than its index in `items`, and each lookup and notify call shifts by that one. The
 * selection is held in `selectorConfig`: a tap on an unselected item clears the result and adds
 * that item, and a tap on the selected item removes it. Only the tapped row and the previously
 * selected row are redrawn. The tap then reports the list index through `imgAction` or `action`.
 */
package com.quavoria.dama.ui.select

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.quavoria.dama.R
import com.quavoria.dama.config.SelectorConfig
import com.quavoria.dama.databinding.ItemCameraBinding
import com.quavoria.dama.databinding.ItemImageCheckBinding
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.utils.DateUtils
import com.quavoria.dama.utils.clickNoRepeat
import com.quavoria.dama.utils.PictureMimeType

/**
 * 图库GridMix
 */
class PictureImageGridAdapter(val selectorConfig: SelectorConfig) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items = mutableListOf<LocalMedia>()
    var isDisplayCamera: Boolean = false
    /**
     * Holds the media chosen by the last tap, so its row can be redrawn after the next tap. It is
     * null after a deselect.
     */
    private var lastSelectedPosition: LocalMedia? = null
    var action: ((Int) -> Unit)? = null
    var cameraAction: (() -> Unit)? = null
    var imgAction: ((Int) -> Unit)? = null
    /**
     * The list is used as given rather than copied, so the caller and the adapter share it.
     */
    fun setData(list: MutableList<LocalMedia>) {
        items = list
        notifyDataSetChanged()
    }

    fun getData(): MutableList<LocalMedia> {
        return items
    }

    /**
     * No notification is sent here, so rows for the appended media appear only after the caller
     * notifies the adapter.
     */
    fun addALL(list: List<LocalMedia>) {
        items.addAll(list)
    }

    override fun getItemViewType(position: Int): Int {
        if (isDisplayCamera && position == 0) {
            return ADAPTER_TYPE_CAMERA
        }
        // For example, with the camera on, position 5 reads `items[4]`.
        val itemPosition = if (isDisplayCamera) {
            position - 1
        } else {
            position
        }
        val mimeType = items[itemPosition].mimeType
        return if (PictureMimeType.isHasVideo(mimeType)) {
            ADAPTER_TYPE_VIDEO
        } else {
            ADAPTER_TYPE_IMAGE
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            ADAPTER_TYPE_CAMERA -> {
                val binding = ItemCameraBinding.inflate(inflater, parent, false)
                ViewHolderOne(binding)
            }

            ADAPTER_TYPE_IMAGE, ADAPTER_TYPE_VIDEO -> {
                val binding = ItemImageCheckBinding.inflate(inflater, parent, false)
                ViewHolderTwo(binding)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        if (holder is ViewHolderOne) {
            // The work is posted so it runs after layout, when the width is known. Setting the
            // height equal to the width makes the tile square.
            holder.binding.root.post {
                val lp: ViewGroup.LayoutParams = holder.binding.root.layoutParams
                lp.height = (1.0f * holder.binding.root.width).toInt()
                holder.binding.root.layoutParams = lp
            }

            holder.binding.root.setBackgroundColor(Color.parseColor("#FFF7F7F7"))
            holder.binding.imgCamera.setImageResource(R.mipmap.icon_carma)
            holder.binding.root.clickNoRepeat {
                cameraAction?.invoke()
            }
        } else if (holder is ViewHolderTwo) {
            var position = pos
            if (isDisplayCamera) {
                position -= 1
            }
            // `position` is an index in `items`, and the click handlers below use this value as it
            // was at bind time.
            val media = items[position]
            holder.binding.root.post {
                val lp: ViewGroup.LayoutParams = holder.binding.root.layoutParams
                lp.height = (1.0f * holder.binding.root.width).toInt()
                holder.binding.root.layoutParams = lp
            }

            Glide.with(holder.binding.img.context).load(media.path)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.binding.img)
            // The check mark follows `selectorConfig`, not `lastSelectedPosition`, so a selection
            // made elsewhere is also shown.
            if (selectorConfig.selectedResult?.contains(media) == true) {
                holder.binding.btnCheck.setImageResource(R.mipmap.icon_login_select_yes)
            } else {
                holder.binding.btnCheck.setImageResource(R.mipmap.icon_check_no)
            }
            // The duration text is set on every row but is visible only on video rows.
            holder.binding.time.visibility =
                if (getItemViewType(pos) == ADAPTER_TYPE_VIDEO) View.VISIBLE else View.GONE
            holder.binding.time.text = DateUtils.formatDurationTime(media.duration, true)
            holder.binding.imgCover.visibility = View.GONE
            // A tap on the image and a tap on the check button run the same selection steps; they
            // differ only in which callback gets the index.
            holder.binding.img.clickNoRepeat {
                val preSelectPosition = lastSelectedPosition
                if (selectorConfig.selectedResult?.contains(media) == true) {
                    selectorConfig.removeSelect(media)
                    lastSelectedPosition = null
                } else {
                    // Clearing the result before adding keeps the selection to a single item.
                    selectorConfig.removeAllSelectResult()
                    selectorConfig.addSelectResult(media)
                    lastSelectedPosition = media
                }
                // The list index is turned back into an adapter position. For example, with the
                // camera on, item 3 refreshes row 4.
                notifyItemChanged(
                    position + if (isDisplayCamera) 1 else 0
                )
                if (preSelectPosition != null) {
                    val preSelectedIndex = items.indexOf(preSelectPosition)
                    // The check skips a second refresh of the row that was just redrawn, and it
                    // skips media that is no longer in the list.
                    if (preSelectedIndex != -1 && preSelectedIndex != position) {
                        notifyItemChanged(preSelectedIndex + if (isDisplayCamera) 1 else 0)
                    }
                }
                imgAction?.invoke(position)
            }
            holder.binding.btnCheck.clickNoRepeat {
                val preSelectPosition = lastSelectedPosition
                if (selectorConfig.selectedResult?.contains(media) == true) {
                    selectorConfig.removeSelect(media)
                    lastSelectedPosition = null
                } else {
                    selectorConfig.removeAllSelectResult()
                    selectorConfig.addSelectResult(media)
                    lastSelectedPosition = media
                }
                notifyItemChanged(
                    position + if (isDisplayCamera) 1 else 0
                )
                if (preSelectPosition != null) {
                    val preSelectedIndex = items.indexOf(preSelectPosition)
                    if (preSelectedIndex != -1 && preSelectedIndex != position) {
                        notifyItemChanged(preSelectedIndex + if (isDisplayCamera) 1 else 0)
                    }
                }
                action?.invoke(position)
            }
        }
    }

    override fun getItemCount(): Int {
        // The camera tile adds one row ahead of the media.
        return if (isDisplayCamera) items.size + 1 else items.size
    }

    class ViewHolderTwo(val binding: ItemImageCheckBinding) : RecyclerView.ViewHolder(binding.root)
    class ViewHolderOne(val binding: ItemCameraBinding) : RecyclerView.ViewHolder(binding.root)
    companion object {
        const val ADAPTER_TYPE_CAMERA = 1
        const val ADAPTER_TYPE_IMAGE = 2
        const val ADAPTER_TYPE_VIDEO = 3
    }
}
