package com.quavoria.dama.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 *<pre>
 *     desc  : RecyclerView 适配器基类，子类给出布局、绑定与数据填充
 *</pre>
 */
abstract class BaseAdapter<T, VB : ViewBinding>(val items: List<T>) :
    RecyclerView.Adapter<BaseAdapter.BaseViewHolder<VB>>() {

    abstract fun getLayoutId(): Int
    abstract fun getViewBinding(view: View): VB
    abstract fun bind(binding: VB, holder: BaseViewHolder<VB>)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<VB> {
        val view = LayoutInflater.from(parent.context).inflate(getLayoutId(), parent, false)
        return BaseViewHolder(getViewBinding(view))
    }

    override fun onBindViewHolder(holder: BaseViewHolder<VB>, position: Int) {
        bind(holder.binding, holder)
    }

    override fun getItemCount(): Int = items.size

    class BaseViewHolder<VB : ViewBinding>(val binding: VB) : RecyclerView.ViewHolder(binding.root)
}
