/*
 * Binds SceneInfo items to scene cards in a BaseQuickAdapter list: each card shows the description
 * as its title, shows or hides a play icon from video_icon_show, and loads the url image with
 * Glide, using the same placeholder while loading and on failure. Each holder keeps its views from
 * ItemSceneCardBinding and rounds the image once. When a holder is recycled, its Glide request is
 * cleared so a pending load does not fill the reused card.
 */
package com.quavoria.dama.ui.feature.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter4.BaseQuickAdapter
import com.quavoria.dama.R
import com.quavoria.dama.databinding.ItemSceneCardBinding
import com.quavoria.dama.models.SceneInfo
import com.quavoria.dama.utils.setRoundedCorner

class SceneCardAdapter :
    BaseQuickAdapter<SceneInfo, SceneCardAdapter.ViewHolder>() {

    class ViewHolder(mBinding: ItemSceneCardBinding) :
        RecyclerView.ViewHolder(mBinding.root) {
        val tvTitle = mBinding.tvTitle
        val ivPlayIcon = mBinding.ivPlayIcon
        val ivScene = mBinding.ivScene

        init {
            // This runs once per holder at creation, not on every bind.
            ivScene.setRoundedCorner(24f)
        }
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        item: SceneInfo?
    ) {
        // A null item leaves the holder showing whatever it was last bound to.
        item?.let {
            holder.tvTitle.text = it.description
            holder.ivPlayIcon.visibility = if (it.video_icon_show) View.VISIBLE else View.GONE
            Glide.with(holder.ivScene.context)
                .load(it.url)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.mipmap.icon_holder)
                .error(R.mipmap.icon_holder)
                .into(holder.ivScene)
        }
    }

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val inflate =
            ItemSceneCardBinding.inflate(
                LayoutInflater.from(
                    parent.context
                ),
                parent,
                false
            )
        return ViewHolder(inflate)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // The type check is needed because this override receives the general
        // RecyclerView.ViewHolder type.
        if (holder is ViewHolder) {
            Glide.with(holder.ivScene.context)
                .clear(holder.ivScene)
        }
    }
}
