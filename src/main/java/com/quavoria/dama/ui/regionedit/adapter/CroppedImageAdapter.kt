/*
 * Shows a list of bitmaps in a RecyclerView, one image per row. The adapter holds the caller's
 * mutable list, so changes made through `addBitmap`, `setBitmaps` and `clearBitmaps` also change
 * that list. Rows are notified after each change. The two bulk methods recycle every bitmap they
 * drop, so those bitmaps must not be drawn anywhere else afterwards.
 */
package com.quavoria.dama.ui.regionedit.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quavoria.dama.databinding.ItemCroppedImageBinding

class CroppedImageAdapter(private val bitmaps: MutableList<Bitmap>) :
    RecyclerView.Adapter<CroppedImageAdapter.ViewHolder>() {

    inner class ViewHolder(private val binding: ItemCroppedImageBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(bitmap: Bitmap) {
            // Drawing a recycled bitmap throws at draw time, so a recycled entry is skipped. The
            // reused view then keeps whatever image it showed before.
            if (!bitmap.isRecycled) {
                binding.ivCroppedImage.setImageBitmap(bitmap)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemCroppedImageBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(bitmaps[position])
    }

    override fun getItemCount(): Int = bitmaps.size

    fun addBitmap(bitmap: Bitmap) {
        bitmaps.add(bitmap)
        // After the add, the new bitmap sits at the last index; for example, with 3 items before,
        // row 3 is inserted.
        notifyItemInserted(bitmaps.size - 1)
    }

    fun setBitmaps(newBitmaps: List<Bitmap>) {
        // Recycle old bitmaps to free memory
        for (bitmap in bitmaps) {
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
        // Clear the existing bitmaps list and add new ones
        bitmaps.clear()
        // Bitmaps in `newBitmaps` are not recycled here; only the entries that were dropped from
        // the old list are.
        bitmaps.addAll(newBitmaps)
        // Notify that the dataset has changed
        notifyDataSetChanged()
    }

    fun clearBitmaps() {
        for (bitmap in bitmaps) {
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
        bitmaps.clear()
        notifyDataSetChanged()
    }
}
