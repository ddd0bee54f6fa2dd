/*
 * Binds SwitchScenesDialog.SceneOption items to RecyclerView rows that show an icon and a name.
 * onCreateViewHolder inflates each row and keeps its two views in ViewHolder, and onBindViewHolder
 * copies iconRes and name into them.
 */
package com.quavoria.dama.ui.dialog.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter4.BaseQuickAdapter
import com.quavoria.dama.databinding.ItemSceneOptionBinding
import com.quavoria.dama.ui.dialog.SwitchScenesDialog

class SceneOptionAdapter : BaseQuickAdapter<SwitchScenesDialog.SceneOption, SceneOptionAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int, item: SwitchScenesDialog.SceneOption?) {
        // A null item leaves a recycled row showing its previous content.
        item?.let {
            holder.ivIcon.setImageResource(it.iconRes)
            holder.tvName.text = it.name
        }
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing attachToRoot false lets the RecyclerView attach the row itself.
        val binding = ItemSceneOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    inner class ViewHolder(mBinding: ItemSceneOptionBinding) : RecyclerView.ViewHolder(mBinding.root) {
        val ivIcon: ImageView = mBinding.ivIcon
        val tvName: TextView = mBinding.tvName
    }
}
