package com.quavoria.dama.ui.maskedit

import android.view.View
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.databinding.ActivityMaskEditBinding
import com.quavoria.dama.models.GroupBean
import com.quavoria.dama.models.GroupResponse
import com.quavoria.dama.models.GroupsResponse
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.models.ScanList
import com.quavoria.dama.models.ScanListStyle
import com.quavoria.dama.ui.maskedit.adapter.ScanListAdapter
import com.quavoria.dama.ui.maskedit.fragment.StickerFragment
import com.quavoria.dama.utils.BurialHelper
import java.util.ArrayList
import java.util.HashMap

class MaskEditActivity : BaseActivity<ActivityMaskEditBinding>() {

    private var adapter: ScanListAdapter? = null
    /**
     * Values are read by imageId when building temp styles. The map key itself is not used there.
     */
    private var selectedScanItem: HashMap<Int, ScanList> = hashMapOf()

    //左侧选中的是不是全部
    private var isAll = false

    private var cachedDamaObject: String? = null
    internal var cachedSceneKey: String? = null
    internal var localMedia: LocalMedia? = null
    private var isBlurFragmentVisible: Boolean = false
    private var isMosaicFragmentVisible: Boolean = false
    private var isCustomizeMaskFragmentVisible: Boolean = false
    private var isStickerFragmentVisible: Boolean = false

    private var isFaceFragmentVisible: Boolean = false
    private var isCartoonFragmentVisible: Boolean = false

    private var lastGroupBean: GroupBean? = null

    /**
     * Keyed by tool type, such as "Sticker", and read when that tool's fragment is shown.
     */
    internal val preloadedFragmentData = mutableMapOf<String, GroupResponse>()
    private var mScanList: MutableList<ScanList> = ArrayList()

    /**
     * Snapshot consumed by deleteStyle. When it is null, deleteStyle resets to the empty state.
     */
    private var beforeUpdateStyleState: BeforeUpdateStyleState? = null


    /**
     * Tapping the open tool again closes it. Tapping another tool closes all the others first.
     * Unknown types are ignored.
     */
    private fun onToolButtonClick(type: String, groupsResponse: GroupsResponse) {
        when (type) {
            "Cartoon" -> {
                if (!isCartoonFragmentVisible) {
                    hideAllFragments()
                    showCartoonFragment(groupsResponse)
                } else {
                    hideCartoonFragment()
                }
            }
            "Mosaic" -> {
                if (!isMosaicFragmentVisible) {
                    hideAllFragments()
                    showMosaicFragment(groupsResponse)
                } else {
                    hideMosaicFragment()
                }
            }

            "Blur" -> {
                if (!isBlurFragmentVisible) {
                    hideAllFragments()
                    showBlurFragment(groupsResponse)
                } else {
                    hideBlurFragment()
                }
            }

            "Customize" -> {
                if (!isCustomizeMaskFragmentVisible) {
                    hideAllFragments()
                    showCustomizeMaskFragment(groupsResponse)

                } else {
                    hideCustomizeMaskFragment()
                }
            }

            "WechatFace" -> {
                if (!isFaceFragmentVisible) {
                    hideAllFragments()
                    showFaceFragment(groupsResponse)
                } else {
                    hideFaceFragment()
                }
            }

            "Sticker" -> {
                if (!isStickerFragmentVisible) {
                    hideAllFragments()
                    showStickerFragment(groupsResponse)
                } else {
                    hideStickerFragment()
                }
            }
        }
    }

    /**
     * 隐藏所有已显示的 Fragment
     */
    private fun hideAllFragments() {
        // The bottom bar and container are reset before each fragment is hidden. The show
        // functions then flip both back.
        mBinding.bottomTools.visibility = View.VISIBLE
        mBinding.fragmentContainer.visibility = View.GONE

        if (isStickerFragmentVisible) hideStickerFragment()
        if (isBlurFragmentVisible) hideBlurFragment()
        if (isMosaicFragmentVisible) hideMosaicFragment()
        if (isCustomizeMaskFragmentVisible) hideCustomizeMaskFragment()
        if (isCartoonFragmentVisible) hideCartoonFragment()
        if (isFaceFragmentVisible) hideFaceFragment()
    }

    /**
     * 显示贴纸 Fragment 并加载数据
     */
    private fun showStickerFragment(groupsResponse: GroupsResponse) {
        if (isStickerFragmentVisible) return
        // This must run before the flag below is set. Otherwise hideAllFragments would see the
        // sticker flag as true and hide the fragment being opened.
        hideAllFragments()
        isStickerFragmentVisible = true

        mBinding.bottomTools.visibility = View.INVISIBLE
        mBinding.fragmentContainer.visibility = View.VISIBLE

        val fm = supportFragmentManager
        // The fragment is looked up by tag so repeated opens show the same instance rather than
        // stacking new ones in the container.
        var f = fm.findFragmentByTag("StickerFragment") as? StickerFragment
        val wasCreated: Boolean
        if (f == null) {
            wasCreated = true
            // Throws if cachedDamaObject is still null when the sticker tool is first opened.
            f = StickerFragment.newInstance(localMedia, cachedDamaObject!!, "Sticker", groupsResponse)
            fm.beginTransaction()
                .add(mBinding.fragmentContainer.id, f, "StickerFragment")
                .commitAllowingStateLoss()
        } else {
            wasCreated = false
            fm.beginTransaction()
                .show(f)
                .commitAllowingStateLoss()
        }
        f.setOnHeightUpdatedListener(object : StickerFragment.OnHeightUpdatedListener {
            override fun onHeightUpdated(height: Int) {
            }
        })
        // Data is pushed only when it was preloaded under the "Sticker" key. Otherwise the
        // fragment keeps whatever it already holds.
        val data = preloadedFragmentData["Sticker"]
        if (data != null) {
            f.setData(data)
        }

        // A newly added fragment has no view until the queued commit runs, so onFragmentShown is
        // posted twice to run after the transaction and the fragment's own layout. If the view is
        // still null then, the call is skipped. A reused fragment already has a view and is
        // notified at once.
        if (wasCreated) {
            mBinding.root.post {
                f.view?.post { f.onFragmentShown() }
            }
        } else {
            f.onFragmentShown()
        }
    }


    /**
     * 替换风格时根据操作重置遮罩
     */
    fun deleteStyle() {
        // Restores the snapshot taken in beforeUpdateStyleState. The all and single branches
        // differ only in that the all branch also rebuilds the current group bean.
        val state = beforeUpdateStyleState

        if (state != null) {
            LogUtils.i("5:" + GsonUtils.toJson(state))

            if (isAll) {
                // 处于“全部应用”模式：恢复到调用此次之前状态（包括群组）
                adapter?.clearTempStyles()
                adapter?.isHideAllStyles = false
                adapter?.setTempStyles(state.adapterGroups as MutableMap<Int, ScanListStyle?>)

                // 恢复 currentGroupBean（如果之前保存过，则重建，否则置空）
                val s = state.adapterGroups?.get(-1)
                val groupBean = s?.let { GroupBean(it.id, it.display_url,it.is_selected,it.face_coding_size,it.isCartoon) }
                setCurrentGroupBean(groupBean)

                // 恢复左侧预览图视图
                if (state.ivStyleVisible && !state.ivStyleDisplayUrl.isNullOrEmpty()) {

                    // Corners are 10dp in the "person" scene and 4dp in every other scene. The
                    // same rule is used for each ivStyle load.
                    val roundedCorners = if (cachedSceneKey=="person") {
                        RoundedCorners(SizeUtils.dp2px(10f))
                    } else {
                        RoundedCorners(SizeUtils.dp2px(4f))
                    }
                    Glide.with(this)
                        .load(state.ivStyleDisplayUrl)
                        .transform(roundedCorners)
                        .into(mBinding.ivStyle)
                    mBinding.ivStyle.visibility = View.VISIBLE
                } else {
                    mBinding.ivStyle.visibility = View.GONE
                }
            } else {
                // 单图模式：仅恢复指定图片的 style（覆盖默认新选风格）
                adapter?.clearTempStyles()
                adapter?.isHideAllStyles = false
                adapter?.setTempStyles(state.adapterGroups as MutableMap<Int, ScanListStyle?>)

                // 尝试恢复左侧预览图
                if (state.ivStyleVisible && !state.ivStyleDisplayUrl.isNullOrEmpty()) {

                    val roundedCorners = if (cachedSceneKey=="person") {
                        RoundedCorners(SizeUtils.dp2px(10f))
                    } else {
                        RoundedCorners(SizeUtils.dp2px(4f))
                    }
                    Glide.with(this)
                        .load(state.ivStyleDisplayUrl)
                        .transform(roundedCorners)
                        .into(mBinding.ivStyle)
                    mBinding.ivStyle.visibility = View.VISIBLE
                } else {
                    mBinding.ivStyle.visibility = View.GONE
                }
            }
        } else {
            // 没有记录时恢复为“空/最小状态”
            setCurrentGroupBean(null)
            adapter?.clearTempStyles()
            LogUtils.i("6:"+ GsonUtils.toJson(adapter?.tempStyles))
            adapter?.isHideAllStyles = false
            mBinding.ivStyle.visibility = View.GONE
        }
    }


    //替换风格
    fun updateStyle(item: GroupBean, category: String) {

        // A group with id -11 clears styles instead of applying one, and it is not stored in
        // lastGroupBean.
        if (item.id == -11) {
            BurialHelper.track("处理页#选择打码类型")
            if (isAll) {
                adapter?.isHideAllStyles = true
                mBinding.ivStyle.visibility = View.GONE
                adapter?.clearTempStyles()
            } else {
                adapter?.isHideAllStyles = false
                val tempStyles = mutableMapOf<Int, ScanListStyle?>()

                // Each selected image gets a null style. The map is keyed by imageId, not by the
                // selection key, so items sharing an imageId collapse into one entry.
                selectedScanItem.entries.forEach {
                    tempStyles[it.value.imageId] = null
                }

                adapter?.setTempStyles(tempStyles)
                mBinding.ivStyle.visibility = View.GONE
            }

        } else {
            lastGroupBean = item
            BurialHelper.track("处理页#选择打码类型",item.id.toString())
            LogUtils.i("isall:$isAll")

            // In all mode the chosen style appears only in the ivStyle preview, and per-image temp
            // styles are dropped.
            if (isAll) {
                adapter?.isHideAllStyles = true
                val roundedCorners = if ( cachedSceneKey =="person") {
                    RoundedCorners(SizeUtils.dp2px(10f))
                } else {
                    RoundedCorners(SizeUtils.dp2px(4f))
                }
                Glide.with(this)
                    .load(item.display_url)
                    .transform(roundedCorners)
                    .into(mBinding.ivStyle)
                mBinding.ivStyle.visibility = View.VISIBLE
                adapter?.clearTempStyles()
            } else {
                adapter?.isHideAllStyles = false

                // In the "chat" scene, if any selected item has imageId -13 or -15 and the chosen
                // group allows aggregation, the style goes to every -13/-15 item in mScanList.
                // Selected items outside that pair are left out.
                if (cachedSceneKey == "chat") {

                     val scanlist=selectedScanItem.values.find { it.imageId==-13||it.imageId==-15 }
                    if (scanlist!=null&&item.wechat_chat_aggregation){
                        val tempStyles = mutableMapOf<Int, ScanListStyle?>()
                        val ll= mScanList.filter { it.imageId==-13||it.imageId==-15 }
                        ll.forEach {
                            val style = ScanListStyle(
                                it.imagePath,it.imageId,it.box,it.originPath,
                                item.id,
                                item.display_url,
                                item.is_selected,
                                item.face_coding_size,
                                item.isCartoon
                            )
                            tempStyles[it.imageId] = style
                        }
                        adapter?.setTempStyles(tempStyles)
                    }else{
                        val tempStyles = mutableMapOf<Int, ScanListStyle?>()

                        selectedScanItem.entries.forEach {
                            val style = ScanListStyle(
                                it.value.imagePath,it.value.imageId,it.value.box,it.value.originPath,
                                item.id,
                                item.display_url,
                                item.is_selected,
                                item.face_coding_size,
                                item.isCartoon
                            )
                            tempStyles[it.value.imageId] = style
                        }

                        adapter?.setTempStyles(tempStyles)
                    }

                } else {
                    val tempStyles = mutableMapOf<Int, ScanListStyle?>()

                    selectedScanItem.entries.forEach {
                        val style = ScanListStyle(
                            it.value.imagePath,it.value.imageId,it.value.box,it.value.originPath,
                            item.id,
                            item.display_url,
                            item.is_selected,
                            item.face_coding_size,
                            item.isCartoon
                        )
                        tempStyles[it.value.imageId] = style
                    }

                    adapter?.setTempStyles(tempStyles)
                }

                mBinding.ivStyle.visibility = View.GONE
            }
        }
    }

}
