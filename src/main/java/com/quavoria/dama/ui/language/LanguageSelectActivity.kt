/*
 * Shows a selectable list of app languages with the active one checked. initData resolves the
 * saved choice from DataStoreManager, trying "app_language" first, then "system_language", and
 * otherwise using "system". It passes the list and a click callback to the nested LanguageAdapter,
 * which takes precedence over the package-level class of the same name. Picking a different row
 * calls changeAppLanguage, then updates the stored selection and redraws. Both the activity and
 * the adapter run codes through normalizeLanguageCode, so "zh" and "zh_cn" compare equal.
 */
package com.quavoria.dama.ui.language

import android.content.res.Resources
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.databinding.ActivityLanguageSelectBinding
import com.quavoria.dama.databinding.ItemLanguageBinding
import com.quavoria.dama.manager.DataStoreManager
import com.quavoria.dama.utils.clickNoRepeat
import java.util.Locale

class LanguageSelectActivity :
    BaseActivity<ActivityLanguageSelectBinding>(ActivityLanguageSelectBinding::inflate) {

    /**
     * Assigned in initData, before any row exists that could fire the click callback that uses it.
     */
    private lateinit var adapter: LanguageAdapter
    /**
     * Holds the concrete language in effect; "system" is replaced by the device language from
     * getSystemLanguageCode.
     */
    private var currentLanguage: String = ""
    /**
     * The user's choice as stored, which may be "system", kept in normalized form.
     */
    private var selectedLanguageCode: String = ""

    /**
     * List order is the row order; each nameKey is looked up as a string resource name when a row
     * is bound.
     */
    private val languages = listOf(
        LanguageItem("system", "language_system"),
        LanguageItem("en", "language_english"),
        LanguageItem("es", "language_spanish"),
        LanguageItem("ja", "language_japanese"),
        LanguageItem("fr", "language_french"),
        LanguageItem("de", "language_german"),
        LanguageItem("pt", "language_portuguese"),
        LanguageItem("ru", "language_russian"),
        LanguageItem("ko", "language_korean"),
        LanguageItem("ar", "language_arabic"),
        LanguageItem("zh_cn", "language_chinese")
    )

    override fun initData() {
        // 获取当前语言设置
        val appLanguage = DataStoreManager.getData("app_language", "")
        LogUtils.i("LanguageSelectActivity initData - appLanguage: $appLanguage")

        // For example, an empty "app_language" with "system_language" set to "zh" gives "zh_cn".
        // If both are empty, the result is "system".
        selectedLanguageCode = if (TextUtils.isEmpty(appLanguage)) {
            val systemLanguage = DataStoreManager.getData("system_language", "")
            LogUtils.i("LanguageSelectActivity initData - systemLanguage: $systemLanguage")
            when {
                // getData may return null here, so the safe call makes a null value fall through
                // to "system".
                systemLanguage?.isNotEmpty() == true && systemLanguage != "system" -> {
                    normalizeLanguageCode(systemLanguage)
                }
                else -> {
                    "system"
                }
            }
        } else {
            normalizeLanguageCode(appLanguage ?: "")
        }
        LogUtils.i("LanguageSelectActivity initData - selectedLanguageCode: $selectedLanguageCode")

        currentLanguage =
            if (selectedLanguageCode == "system") getSystemLanguageCode() else selectedLanguageCode
        currentLanguage = normalizeLanguageCode(currentLanguage)
        mBinding.txtBack.text = getString(R.string.select_language)

        // Comparing normalized codes makes a tap on the already-checked row do nothing, even when
        // the stored value is "zh" and the row is "zh_cn".
        adapter = LanguageAdapter(languages, selectedLanguageCode) { languageCode ->
            val normalizedSelected = normalizeLanguageCode(languageCode)
            val normalizedCurrent = normalizeLanguageCode(selectedLanguageCode)
            if (normalizedSelected != normalizedCurrent) {
                // Receives the raw row code, such as "system" or "zh_cn", before the local
                // selection state is updated.
                changeAppLanguage(languageCode)
                selectedLanguageCode = normalizedSelected
                currentLanguage =
                    if (languageCode == "system") getSystemLanguageCode() else selectedLanguageCode
                // Pushes the new selection into the adapter, which redraws every row.
                adapter.updateSelectedLanguage(selectedLanguageCode)
            }
        }
        mBinding.rvLanguage.layoutManager = LinearLayoutManager(this)
        mBinding.rvLanguage.adapter = adapter
    }

    /**
     * 规范化语言代码
     * 将 "zh" 统一映射到 "zh_cn"，其他语言代码保持不变
     */
    private fun normalizeLanguageCode(languageCode: String): String {
        // Only "zh" is rewritten; every other code, including "system" and the empty string, is
        // returned unchanged.
        return when (languageCode) {
            "zh" -> "zh_cn"
            else -> languageCode
        }
    }

    /**
     * 获取系统语言代码（用于"跟随系统"选项显示）
     */
    private fun getSystemLanguageCode(): String {
        val systemLocale = try {
            // 优先使用 Resources.getSystem()，获取系统级别的 locale
            Resources.getSystem().configuration.locales[0]
        } catch (e: Exception) {
            // 降级到 Locale.getDefault()
            Locale.getDefault()
        }
        // Only the language part is used and the country is ignored. For example, zh-TW gives
        // "zh_cn", pt-BR gives "pt", and an unlisted language such as "it" falls back to "en".
        val systemLanguage = systemLocale.language
        LogUtils.i("getSystemLanguageCode - real system language:$systemLanguage, country:${systemLocale.country}")

        // 映射语言代码
        val languageCode = when (systemLanguage) {
            "zh" -> "zh_cn"
            "es", "fr", "de", "pt", "ru", "ja", "ko", "ar" -> systemLanguage
            else -> "en"
        }
        return normalizeLanguageCode(languageCode)
    }

    override fun initListener() {
        // clickNoRepeat guards the back label against repeated taps before the screen is closed.
        mBinding.txtBack.clickNoRepeat {
            finish()
        }
    }

    /**
     * 语言列表Adapter
     */
    inner class LanguageAdapter(
        private val items: List<LanguageItem>,
        private var selectedCode: String,
        private val onItemClick: (String) -> Unit
    ) : RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {

        /**
         * Replaces the selection and redraws all rows, so the old check mark is cleared.
         */
        fun updateSelectedLanguage(languageCode: String) {
            this.selectedCode = languageCode
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemLanguageBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = items[position]
            // 直接从 values/strings.xml 获取语言名称
            val languageName = try {
                // When the resource is missing (id 0) or the lookup throws, the row shows the raw
                // code instead of a label.
                val resId = holder.itemView.context.resources.getIdentifier(
                    item.nameKey,
                    "string",
                    holder.itemView.context.packageName
                )
                if (resId != 0) {
                    holder.itemView.context.getString(resId)
                } else {
                    item.code
                }
            } catch (e: Exception) {
                item.code
            }

            holder.binding.tvLanguageName.text = languageName

            // Both sides are normalized, so a selectedCode of "zh" checks the "zh_cn" row.
            val normalizedItemCode = normalizeLanguageCode(item.code)
            val normalizedSelectedCode = normalizeLanguageCode(selectedCode)
            val isSelected = normalizedItemCode == normalizedSelectedCode

            if (isSelected) {
                holder.binding.ivCheck.visibility = android.view.View.VISIBLE
                holder.binding.tvLanguageName.setTextColor(0xFF4DB9F7.toInt())
            } else {
                holder.binding.ivCheck.visibility = android.view.View.GONE
                holder.binding.tvLanguageName.setTextColor(0xFF313131.toInt())
            }

            // The listener is set again on every bind because recycled holders move between
            // positions. It passes the raw item code to the activity callback.
            holder.itemView.setOnClickListener {
                onItemClick(item.code)
            }
        }

        override fun getItemCount(): Int = items.size

        inner class ViewHolder(val binding: ItemLanguageBinding) :
            RecyclerView.ViewHolder(binding.root)
    }
}
