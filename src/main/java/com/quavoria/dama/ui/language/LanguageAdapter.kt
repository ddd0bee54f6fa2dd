/*
 * Binds LanguageItem rows for a BaseQuickAdapter list, showing each language's label from string
 * resources and marking one row as selected. updateSelectedLanguage stores the chosen code and
 * redraws, and onBindViewHolder compares each row's code against it, treating "zh" as the "zh_cn"
 * row.
 */
package com.quavoria.dama.ui.language

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter4.BaseQuickAdapter
import com.quavoria.dama.databinding.ItemLanguageBinding

class LanguageAdapter : BaseQuickAdapter<LanguageItem, LanguageAdapter.ViewHolder>() {
    
    /**
     * Starts null, so no row is checked until updateSelectedLanguage is called, because item codes
     * are non-null and the "zh" rule needs selectedCode to be "zh".
     */
    private var selectedCode: String? = null
    
    fun updateSelectedLanguage(languageCode: String) {
        this.selectedCode = languageCode
        // Every row is redrawn because both the previously checked row and the new one change.
        notifyDataSetChanged()
    }
    
    override fun onBindViewHolder(holder: ViewHolder, position: Int, item: LanguageItem?) {
        item?.let {
            // 直接从 values/strings.xml 获取语言名称
            val languageName = try {
                // getIdentifier returns 0 when no string with this name exists; in that case, or
                // on any exception, the raw code such as "ja" is shown.
                val resId = holder.itemView.context.resources.getIdentifier(
                    it.nameKey,
                    "string",
                    holder.itemView.context.packageName
                )
                if (resId != 0) {
                    holder.itemView.context.getString(resId)
                } else {
                    it.code
                }
            } catch (e: Exception) {
                it.code
            }
            holder.tvLanguageName.text = languageName
            
            // 更新选中状态
            val isSelected = it.code == selectedCode || 
                (it.code == "zh_cn" && selectedCode == "zh")
            if (isSelected) {
                holder.ivCheck.visibility = android.view.View.VISIBLE
                holder.tvLanguageName.setTextColor(0xFF4DB9F7.toInt())
            } else {
                holder.ivCheck.visibility = android.view.View.GONE
                holder.tvLanguageName.setTextColor(0xFF313131.toInt())
            }
        }
    }
    
    class ViewHolder(mBinding: ItemLanguageBinding) : RecyclerView.ViewHolder(mBinding.root) {
        val tvLanguageName: android.widget.TextView = mBinding.tvLanguageName
        val ivCheck: android.widget.ImageView = mBinding.ivCheck
    }
    
    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val binding = ItemLanguageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }
}
