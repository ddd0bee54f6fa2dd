/*
 * Binds a list of ScanList entries to ItemScanBinding rows in a RecyclerView, showing each row
 * either as a name label or as a thumbnail scaled to a fixed 46dp height, with an optional style
 * image drawn in ivStyle. Callers change the adapter's state (the selected list, the groups map,
 * the tempStyles map and the hideAllStyles flag), and every mutator except setSelect ends with
 * notifyDataSetChanged so that all rows rebind. During bind, selection toggles the viewStore
 * highlight and tempStyles, looked up by imageId, supplies the style's display_url. A scene_key of
 * "person", in any letter case, switches every row to larger corner radii and the matching
 * backgrounds.
 */
package com.quavoria.dama.ui.maskedit.adapter

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.quavoria.dama.R
import com.quavoria.dama.databinding.ItemScanBinding
import com.quavoria.dama.models.ScanList
import com.quavoria.dama.models.ScanListStyle
import java.util.Locale

/**
 * 扫描列表适配器
 *
 * 使用Glide加载图片，并显示Id图样式
 */
class ScanListAdapter(
    private var items: List<ScanList> = emptyList(),
    // 场景标识，"person" 使用大圆角样式
    var scene_key: String,
    private val onItemClick: ((Int, ScanList) -> Unit)? = null,
    ) :
    RecyclerView.Adapter<ScanListAdapter.ViewHolder>() {

    /**
     * Items currently marked as selected; bind tests membership with contains, so matching follows
     * ScanList's equals.
     */
    private val seleclt = mutableListOf<ScanList>()

    /**
     * Replaces the whole selection, and null or empty input leaves it empty. No notify is issued,
     * so rows already on screen keep their old highlight until something else rebinds them, such
     * as a following setData.
     */
    fun setSelect(select: List<ScanList>?) {
        seleclt.clear()
        if (!select.isNullOrEmpty()) {
            seleclt.addAll(select)
        }
    }

    /**
     * 更新数据
     */
    fun setData(data: List<ScanList>) {
        // Keeps the given list reference as the backing data for getItemCount and
        // onBindViewHolder.
        this.items = data
        notifyDataSetChanged()
    }

    //素材底板
    val groups: MutableMap<Int, ScanListStyle> = mutableMapOf<Int, ScanListStyle>()

    //Id图 id
    val tempStyles = mutableMapOf<Int, ScanListStyle>()

    fun setGroup(group: ScanListStyle) {
        // Keyed by imageId, so a later group with the same imageId replaces the earlier one.
        groups.put(group.imageId, group)
        notifyDataSetChanged()

    }

    /**
     * Merges imageId-to-style pairs into groups: a non-null value inserts or overwrites, and a
     * null value removes that key. With clear set, the map is emptied first, so {1:A, 2:null}
     * leaves exactly {1:A}. Without clear, keys not named in the argument survive.
     */
    fun setGroups(group: Map<Int, ScanListStyle?>, clear: Boolean = false) {

        if (clear) {
            groups.clear()
            for ((key, value) in group) {
                if (value == null) {
                    if (groups.containsKey(key)) {
                        groups.remove(key)
                    }
                } else {
                    groups.put(key, value)
                }
            }

        } else {
            for ((key, value) in group) {
                if (value == null) {
                    if (groups.containsKey(key)) {
                        groups.remove(key)
                    }
                } else {
                    groups.put(key, value)
                }
            }
        }

        notifyDataSetChanged()
    }

    /**
     * Removes each listed imageId from groups; ids that are not present are simply skipped.
     */
    fun removeAll(imageIds: List<Int>) {

        imageIds.forEach { id ->
            groups.remove(id)
        }
        notifyDataSetChanged()
    }

    fun clearGroups() {

        groups.clear()
        notifyDataSetChanged()
    }

    /**
     * A null style deletes the entry, so that row shows no style image on its next bind.
     */
    fun setTempStyle(imageId: Int, style: ScanListStyle?) {
        if (style == null) {
            tempStyles.remove(imageId)
        } else {
            tempStyles[imageId] = style
        }
        notifyDataSetChanged()
    }

    // 批量设置临时样式
    fun setTempStyles(temp: Map<Int, ScanListStyle?>) {
        // Same rule as setGroups: null removes and non-null overwrites. This method never clears
        // the existing entries first.
        for ((key, value) in temp) {
            if (value == null) {
                tempStyles.remove(key)
            } else {
                tempStyles.put(key, value)
            }
        }
        LogUtils.i(GsonUtils.toJson(temp).toString())

        notifyDataSetChanged()
    }


    /**
     * Empties both maps and then rebinds once.
     */
    fun clearALL() {

        tempStyles.clear()
        groups.clear()
        notifyDataSetChanged()
    }

    //清除本地的样式
    fun clearTempStyles() {

        tempStyles.clear()
        notifyDataSetChanged()
    }

    // 是否隐藏所有样式
    private var hideAllStyles: Boolean = false

    /**
     * While this flag is set, ivStyle is hidden on every row, but tempStyles is left untouched, so
     * clearing the flag brings the styles back.
     */
    fun setHideAllStyles(hide: Boolean) {
        this.hideAllStyles = hide
        notifyDataSetChanged()
    }


    /**
     * attachToRoot is false because RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemScanBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    override fun getItemCount() = items.size


    inner class ViewHolder(private val binding: ItemScanBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Pending bitmap request for this holder, kept so that a rebind can cancel it.
         */
        private var bitmapTarget: CustomTarget<Bitmap>? = null

        fun bind(item: ScanList, position: Int) {
            // Holders are recycled, so the previous load must be cancelled first. Otherwise a late
            // onResourceReady for the old item would resize this row and draw the wrong image.
            bitmapTarget?.let { Glide.with(binding.ivScan.context).clear(it) }
            bitmapTarget = null
            val originImagePath = item.imagePath
            binding.viewStore.visibility =
                if (seleclt.contains(item)) View.VISIBLE else View.GONE
            // The style comes only from tempStyles, matched on the item's imageId.
            var style = tempStyles.get(item.imageId)
            // Row height in pixels; at a density of 2.0 it is 92px.
            val fixedHeight = SizeUtils.dp2px(46f)
            // A non-empty name selects text mode, and the image path is then not loaded.
            if (!item.name.isNullOrEmpty()) {
                // 渲染框
                binding.tvName.visibility = View.VISIBLE
                binding.ivScan.visibility = View.GONE

                binding.tvName.text = item.name
                val radius: Float
                // The style image gets a 10dp radius for "person" and 4dp otherwise, with
                // backgrounds chosen to match.
                radius = if (scene_key.lowercase(Locale.getDefault()) == "person") {
                    binding.viewStore.setBackgroundResource(R.drawable.bg_4db9f7_20)
                    binding.ivStyle.setBackgroundResource(R.drawable.bg_4db9f7_10)
                    binding.tvName.setBackgroundResource(R.drawable.bg_f2f5f9_20)

                    10f

                } else {
                    binding.viewStore.setBackgroundResource(R.drawable.bg_4db9f7_8_1)
                    binding.ivStyle.setBackgroundResource(R.drawable.bg_4db9f7_4)
                    binding.tvName.setBackgroundResource(R.drawable.bg_f2f5f9_8)
                    4f
                }
                // The hide flag takes precedence over any style that is present.
                if (hideAllStyles) {
                    binding.ivStyle.visibility = View.GONE
                } else {
                    // isNullOrEmpty on the safe call covers both a missing style and an empty
                    // display_url.
                    if (!style?.display_url.isNullOrEmpty()) {
                        binding.ivStyle.visibility = View.VISIBLE
                        Glide.with(binding.ivScan.context).load(style?.display_url)
                            .transform(RoundedCorners(SizeUtils.dp2px(radius))).into(binding.ivStyle)
                    } else {
                        binding.ivStyle.visibility = View.GONE
                    }
                }
            } else {
                // 渲染图片
                binding.tvName.visibility = View.GONE
                binding.ivScan.visibility = View.VISIBLE
                // The height is fixed before loading; the width is set only once the bitmap's size
                // is known.
                val layoutParams = binding.ivScan.layoutParams
                layoutParams.height = fixedHeight // 设置新的高度
                binding.ivScan.scaleType = ImageView.ScaleType.CENTER_CROP
                binding.ivScan.layoutParams = layoutParams

                // 加载图片
                if (!originImagePath.isNullOrEmpty()) {
                    binding.ivScan.visibility = View.VISIBLE

                    // 使用 Glide 加载图片
                    binding.ivStyle.visibility = View.GONE
                    // The bitmap is fetched only to read its dimensions. The visible image is then
                    // loaded again into ivScan with rounded corners.
                    bitmapTarget = Glide.with(binding.ivScan.context).asBitmap().load(originImagePath)
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap, transition: Transition<in Bitmap>?
                            ) {
                                // 获取原始宽高
                                val originalWidth = resource.width
                                val originalHeight = resource.height

                                // Guards the division against a zero height and skips the resize
                                // for a degenerate bitmap.
                                if (originalWidth > 0 && originalHeight > 0) {
                                    val aspectRatio = originalWidth.toFloat() / originalHeight
                                    // Width follows the source aspect ratio: a 1200x800 bitmap
                                    // gives a ratio of 1.5, and with the 92px example height the
                                    // width is 138px.
                                    val newWidth = (fixedHeight * aspectRatio).toInt()

                                    // 按原图宽高比更新 ImageView 的宽度
                                    val layoutParams = binding.ivScan.layoutParams
                                    layoutParams.width = newWidth
                                    binding.ivScan.layoutParams = layoutParams
                                }
                                // In image mode the style radius is 10dp or 4dp, while the
                                // thumbnail itself uses 20dp or 8dp.
                                val  radius: Float
                                // 设置图片到 ImageView
                                radius = if (scene_key.lowercase(Locale.getDefault()) == "person") {
                                    binding.viewStore.setBackgroundResource(R.drawable.bg_4db9f7_20)
                                    binding.ivStyle.setBackgroundResource(R.drawable.bg_4db9f7_10)
                                    Glide.with(binding.ivScan.context).load(originImagePath)
                                        .transform(RoundedCorners(SizeUtils.dp2px(20f)))
                                        .into(binding.ivScan)
                                    10f
                                } else {
                                    binding.viewStore.setBackgroundResource(R.drawable.bg_4db9f7_8_1)
                                    binding.ivStyle.setBackgroundResource(R.drawable.bg_4db9f7_4)
                                    Glide.with(binding.ivScan.context).load(originImagePath)
                                        .transform(RoundedCorners(SizeUtils.dp2px(8f))).into(binding.ivScan)
                                    4f
                                }


                                // 加载样式图片
                                if(hideAllStyles){
                                binding.ivStyle.visibility = View.GONE
                            }else {
                                    // style and hideAllStyles are read when the callback runs;
                                    // style holds the value captured when bind started.
                                    if (!style?.display_url.isNullOrEmpty()) {
                                        binding.ivStyle.visibility = View.VISIBLE
                                        Glide.with(binding.ivScan.context).load(style?.display_url)
                                            .transform(RoundedCorners(SizeUtils.dp2px(radius)))
                                            .into(binding.ivStyle)
                                    } else {
                                        binding.ivStyle.visibility = View.GONE
                                    }
                                }
                            }

                            // Nothing is released here, because the delivered bitmap is only
                            // measured and never placed into a view.
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }
                        })
                } else {
                    // 处理 originImagePath 为空的情况
                    binding.ivScan.visibility = View.GONE
                    // Clears the drawable so that a recycled holder does not keep showing the
                    // previous item's image.
                    binding.ivScan.setImageDrawable(null)
                }
            }
            // The position captured at bind time is passed to the callback together with the item.
            binding.root.setOnClickListener { onItemClick?.invoke(position, item) }
        }

    }
}
