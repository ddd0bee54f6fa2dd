/*
 * Shows a bottom sheet with a two-column grid of scene options and reports the picked option's id
 * through onSceneSelected. In onCreate the binding is attached to the inflated popup layout.
 * setupRecyclerView then builds the adapter, trims the fixed list of five options by media type
 * and current scene, and wires item clicks. A tap passes the option's uppercase id to the callback
 * and then dismisses the sheet, so the callback must be assigned before a tap for the choice to
 * reach the caller.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.util.setOnDebouncedItemClick
import com.lxj.xpopup.core.BottomPopupView
import com.quavoria.dama.R
import com.quavoria.dama.databinding.DialogSwitchScenesBinding
import com.quavoria.dama.ui.dialog.adapter.SceneOptionAdapter
import com.quavoria.dama.utils.clickNoRepeat

/**
 * 切换场景底部弹窗
 */
class SwitchScenesDialog(
    context: Context, 
    val sceneKey: String?, 
    val isVideo: Boolean = false
) : BottomPopupView(context) {

    /**
     * Assigned in onCreate; because it is lateinit, reading it before then throws.
     */
    private lateinit var mBinding: DialogSwitchScenesBinding
    private var mAdapter: SceneOptionAdapter? = null
    
    // 场景选择回调
    var onSceneSelected: ((String) -> Unit)? = null

    // 场景选项数据类
    data class SceneOption(
        val id: String,
        val name: String,
        val iconRes: Int
    )

    // 所有预定义的场景选项
    private val sceneOptions = listOf(
        SceneOption("PERSON", context.getString(R.string.upload_face), R.mipmap.icon_scene_face),
        SceneOption("PLATE", context.getString(R.string.upload_plate), R.mipmap.icon_scene_plate),
        SceneOption("SENSITIVE", context.getString(R.string.upload_info), R.mipmap.icon_scene_data),
        SceneOption("PRIVACY", context.getString(R.string.private_parts), R.mipmap.icon_scene_part),
        SceneOption("CHAT", context.getString(R.string.upload_wechat), R.mipmap.icon_scene_chat)
    )

    /**
     * The popup base class inflates this layout, and onCreate binds to the resulting
     * popupImplView.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_switch_scenes
    }

    override fun onCreate() {
        super.onCreate()
        mBinding = DialogSwitchScenesBinding.bind(popupImplView)
        
        // The binding must be assigned before this call, because setupRecyclerView reads
        // mBinding.rvScenes.
        setupRecyclerView()
        
        // 关闭按钮点击事件
        mBinding.ivClose.clickNoRepeat {
            dismiss()
        }
    }

    private fun setupRecyclerView() {
        // 创建适配器
        mAdapter = SceneOptionAdapter()
        
        // 设置布局管理器为两列网格布局
        mBinding.rvScenes.layoutManager = GridLayoutManager(context, 2)
        
        // 设置适配器
        mBinding.rvScenes.adapter = QuickAdapterHelper.Builder(mAdapter!!).build().adapter
        
        // 过滤掉视频不支持的选项及当前场景
        val filteredOptions = sceneOptions.toMutableList()
        
        // Removal relies on data class equality: a freshly built SceneOption with the same id,
        // name and icon equals the one in the list, so remove drops it. Video hides SENSITIVE and
        // CHAT in both branches, so with no sceneKey a photo keeps all five options and a video
        // keeps three.
        if (sceneKey == null) {
            if (isVideo) {
                filteredOptions.remove(SceneOption("SENSITIVE", context.getString(R.string.upload_info), R.mipmap.icon_scene_data))
                filteredOptions.remove(SceneOption("CHAT", context.getString(R.string.upload_wechat), R.mipmap.icon_scene_chat))
            }
        } else {
            if (isVideo) {
                filteredOptions.remove(SceneOption("SENSITIVE", context.getString(R.string.upload_info), R.mipmap.icon_scene_data))
                filteredOptions.remove(SceneOption("CHAT", context.getString(R.string.upload_wechat), R.mipmap.icon_scene_chat))
                // sceneKey is matched in lowercase, so "person" removes the PERSON option. For a
                // video with sceneKey "person", only PLATE and PRIVACY remain, and any other key
                // leaves the three video options untouched.
                if (sceneKey == "person") {
                    filteredOptions.remove(SceneOption("PERSON", context.getString(R.string.upload_face), R.mipmap.icon_scene_face))
                }
                if (sceneKey == "plate") {
                    filteredOptions.remove(SceneOption("PLATE", context.getString(R.string.upload_plate), R.mipmap.icon_scene_plate))
                }
                if (sceneKey == "privacy") {
                    filteredOptions.remove(SceneOption("PRIVACY", context.getString(R.string.private_parts), R.mipmap.icon_scene_part))
                }
            } else {
                // For photos, each of the five lowercase keys drops its own option; for example
                // "chat" leaves four options, and an unknown key removes nothing.
                if (sceneKey == "sensitive") {
                    filteredOptions.remove(SceneOption("SENSITIVE", context.getString(R.string.upload_info), R.mipmap.icon_scene_data))
                }
                if (sceneKey == "chat") {
                    filteredOptions.remove(SceneOption("CHAT", context.getString(R.string.upload_wechat), R.mipmap.icon_scene_chat))
                }
                if (sceneKey == "person") {
                    filteredOptions.remove(SceneOption("PERSON", context.getString(R.string.upload_face), R.mipmap.icon_scene_face))
                }
                if (sceneKey == "plate") {
                    filteredOptions.remove(SceneOption("PLATE", context.getString(R.string.upload_plate), R.mipmap.icon_scene_plate))
                }
                if (sceneKey == "privacy") {
                    filteredOptions.remove(SceneOption("PRIVACY", context.getString(R.string.private_parts), R.mipmap.icon_scene_part))
                }
            }
        }
        
        // 设置选项列表
        mAdapter?.submitList(filteredOptions)
        
        // 设置点击事件监听器
        mAdapter?.setOnDebouncedItemClick { adapter, view, position ->
            val item = adapter.getItem(position) as SceneOption
            // The callback runs before dismiss, so the caller receives an uppercase id such as
            // "PLATE" while the sheet is still open.
            navigateToSceneDetail(item.id)
            dismiss()
        }
    }
    
    /**
     * Does nothing when no callback has been assigned.
     */
    private fun navigateToSceneDetail(sceneId: String) {
        // 使用回调接口返回选择的场景
        onSceneSelected?.invoke(sceneId)
    }
}
