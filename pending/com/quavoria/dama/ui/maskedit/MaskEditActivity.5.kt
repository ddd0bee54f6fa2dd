package com.quavoria.dama.ui.maskedit

import androidx.core.view.isVisible
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.databinding.ActivityMaskEditBinding
import com.quavoria.dama.models.CartoonBean
import com.quavoria.dama.models.CartoonFaceInfoBean
import com.quavoria.dama.models.GroupBean
import com.quavoria.dama.models.ScanList
import com.quavoria.dama.models.ScanListStyle
import com.quavoria.dama.ui.maskedit.adapter.ScanListAdapter

class MaskEditActivity :
    BaseActivity<ActivityMaskEditBinding>() {
    private var mScanList = mutableListOf<ScanList>()

    private var adapter: ScanListAdapter? = null

    /**
     * 最新一次模糊参数
     */
    private val scanStyleMap = mutableMapOf<Int, Pair<GroupBean, String>>()

    /**
     * Null means no style is chosen. In the all-images mode this is the style applied to every
     * image.
     */
    private var currentGroupBean: GroupBean? = null // 当前选中模糊样式

    private var isVideo: Boolean = false

    private var mScanId: Int = 0

    private var beforeUpdateStyleState: BeforeUpdateStyleState? = null

    /**
     * 是否全部图片使用
     */
    private var isAll: Boolean = false

    /**
     * 卡通化备份列表，判断卡通 使用过的列表
     */
    private var cartoonScanItem = hashMapOf<String, CartoonBean>()

    /**
     * Applies the chosen style either to every image (isAll) or per image from the adapter. It
     * records a snapshot in beforeUpdateStyleState, refills scanStyleMap keyed by imageId with the
     * style and category, then enables saving or starts blurring.
     */
    fun agreeStyle(category: String) {
        LogUtils.i("开始${GsonUtils.toJson(adapter?.tempStyles)}")
        if (isAll) {
            // True only for a non-null, non-cartoon style. A cartoon style gets its snapshot after
            // cartoon processing, and a null style clears it.
            if (currentGroupBean?.isCartoon() == false) {
                beforeUpdateStyleState = null

                val previewState = mBinding.ivStyle.isVisible
                val previewPath = if (mBinding.ivStyle.isVisible && getCurrentGroupBean() != null) {
                    getCurrentGroupBean()?.display_url
                } else {
                    null
                }
                // In the all-images mode the snapshot holds one entry under key -1 instead of one
                // per image.
                val styleState = mapOf(-1 to ScanListStyle("-1", -1, null, "", id = currentGroupBean!!.id, display_url = currentGroupBean!!.display_url, is_selected = currentGroupBean!!.is_selected(), face_coding_size = currentGroupBean!!.face_coding_size))
                beforeUpdateStyleState = BeforeUpdateStyleState(styleState, previewState, previewPath = previewPath)
            } else if (currentGroupBean == null) {
                beforeUpdateStyleState = null
            }
        } else {
            // Pending per-image choices in tempStyles are committed to groups first, because
            // everything below reads groups.
            adapter?.setGroups(adapter?.tempStyles as MutableMap<Int, ScanListStyle?>, true)
            LogUtils.i("接受${GsonUtils.toJson(adapter?.groups)}")
            val cartoons = adapter?.groups?.filter { it.value.isCartoon() } // 已经选择过卡通化的图片
            // If any cartoon style is chosen, the snapshot is not set here; it is recorded later
            // from the rebuilt map.
            if (cartoons == null || cartoons.isEmpty()) {
                beforeUpdateStyleState = null
                beforeUpdateStyleState = BeforeUpdateStyleState(adapter?.groups, false)
            }
        }

        LogUtils.i(GsonUtils.toJson(beforeUpdateStyleState).toString())
        // Runs after the snapshot is taken, so the snapshot is recorded before the style list is
        // shown again.
        adapter?.setHideAllStyles(false)

        if (isAll) {
            LogUtils.i(GsonUtils.toJson(currentGroupBean).toString())

            // A current style with id -11 clears every applied style, disables saving and, for
            // images, reloads the preview. It returns before any cartoon or blur step runs.
            if (currentGroupBean?.id == -11) {
                scanStyleMap.clear()
                mBinding.tvSave.isEnabled = false
                if (!isVideo) {
                    loadPreviewImage()
                }

                return
            }

            if (currentGroupBean?.isCartoon() == true) {
                val listFace = mutableListOf<CartoonFaceInfoBean>()

                mScanList.forEach { scan ->
                    if (!cartoonScanItem.containsKey("${scan.imageId}&${currentGroupBean!!.id}") &&
                        scan.box != null &&
                        scan.originPath != null
                    ) {
                        listFace.add(CartoonFaceInfoBean(scan.imageId, scan.imagePath, scan.originPath!!, scan.box!!))
                    }
                }
                // When every eligible image already has a result for this style, the dialog is
                // skipped and the same state is applied at once.
                if (listFace.isNotEmpty()) {
                    // The snapshot, scanStyleMap and the next step are set only inside this
                    // callback, so the earlier state stays in place until it runs.
                    showCartoonBlurringProgressDialog(listFace) {
                        val previewState = mBinding.ivStyle.isVisible
                        val previewPath = if (mBinding.ivStyle.isVisible && getCurrentGroupBean() != null) {
                            getCurrentGroupBean()?.display_url
                        } else {
                            null
                        }
                        // Same snapshot as the non-cartoon case, but flagged isCartoon so the
                        // restored state keeps the cartoon flag.
                        val styleState = mapOf(-1 to ScanListStyle("-1", -1, null, "", id = currentGroupBean!!.id, display_url = currentGroupBean!!.display_url, is_selected = currentGroupBean!!.is_selected(), face_coding_size = currentGroupBean!!.face_coding_size, isCartoon = true))
                        beforeUpdateStyleState = BeforeUpdateStyleState(styleState, previewState, previewPath = previewPath)
                        mScanList.forEach {
                            scanStyleMap[it.imageId] = Pair(currentGroupBean!!, category)
                        }
                        if (isVideo) {
                            mBinding.tvSave.isEnabled = true
                        } else if (mScanId != 0) {
                            showBlurringProgressDialog()
                        }
                    }
                } else {
                    val previewState = mBinding.ivStyle.isVisible
                    val previewPath = if (mBinding.ivStyle.isVisible && getCurrentGroupBean() != null) {
                        getCurrentGroupBean()?.display_url
                    } else {
                        null
                    }
                    val styleState = mapOf(-1 to ScanListStyle("-1", -1, null, "", id = currentGroupBean!!.id, display_url = currentGroupBean!!.display_url, is_selected = currentGroupBean!!.is_selected(), face_coding_size = currentGroupBean!!.face_coding_size, isCartoon = true))
                    beforeUpdateStyleState = BeforeUpdateStyleState(styleState, previewState, previewPath = previewPath)
                    mScanList.forEach {
                        scanStyleMap[it.imageId] = Pair(currentGroupBean!!, category)
                    }
                    if (isVideo) {
                        mBinding.tvSave.isEnabled = true
                    } else if (mScanId != 0) {
                        showBlurringProgressDialog()
                    }
                }
            } else if (currentGroupBean != null) {
                // A non-cartoon style for all images needs no per-face work, so every image gets
                // it directly.
                mScanList.forEach {
                    scanStyleMap[it.imageId] = Pair(currentGroupBean!!, category)
                }
                if (isVideo) {
                    mBinding.tvSave.isEnabled = true
                } else if (mScanId != 0) {
                    showBlurringProgressDialog()
                }
            }
        } else {
            // A null or zero size means no image has a style, so saving is disabled and, for
            // images, the preview is reloaded.
            val size = adapter?.groups?.values?.size
            if (size != null && size > 0) {
                val cartoons = adapter?.groups?.filter { it.value.isCartoon() } // 已经选择过卡通化的图片
                if (cartoons == null || cartoons.isEmpty()) {
                    // Cleared before refilling so that an image whose style was removed keeps no
                    // stale entry.
                    scanStyleMap.clear()
                    adapter?.groups?.forEach {
                        scanStyleMap[it.value.imageId] = Pair(
                            GroupBean(
                                id = it.value.id,
                                display_url = it.value.display_url,
                                is_selected = it.value.is_selected(),
                                face_coding_size = it.value.face_coding_size,
                                isCartoon = it.value.isCartoon()
                            ),
                            category
                        )
                    }
                    if (isVideo) {
                        mBinding.tvSave.isEnabled = true
                    } else if (mScanId != 0) {
                        showBlurringProgressDialog()
                    }
                } else {
                    val hasList = mutableListOf<CartoonFaceInfoBean>()

                    cartoons.forEach {
                        // Keys in cartoonScanItem are "imageId&styleId", so image 7 with style 3
                        // is "7&3". Only pairs with no stored result are sent for cartoon
                        // processing.
                        if (!cartoonScanItem.containsKey("${it.key}&${it.value.id}")) {
                            val scan = mScanList.find { scan -> scan.imageId == it.key }
                            if (scan != null && scan.box != null && scan.originPath != null) {
                                hasList.add(CartoonFaceInfoBean(scan.imageId, scan.imagePath!!, scan.originPath!!, scan.box!!, faceStyleId = it.value.id))
                            }
                        }
                    }

                    if (hasList.isNotEmpty()) {
                        // The map is captured before the dialog opens, and the callback rebuilds
                        // from this reference.
                        val groups = adapter?.groups

                        showCartoonBlurringProgressDialog(hasList) {
                            val newGroups = mutableMapOf<Int, ScanListStyle>()

                            groups?.forEach {
                                if (it.value.isCartoon()) {
                                    val filter = cartoonScanItem.filter { itMap ->
                                        itMap.key == "${it.value.imageId}&${it.value.id}" // 已在当前接受下，做过卡通化的图片
                                    }
                                        .toList()
                                    // A stored cartoon result replaces display_url with its
                                    // algo_url. Without one, the style's own display_url is kept.
                                    if (filter.isNotEmpty()) {
                                        val first = filter.first()
                                        newGroups[it.key] = ScanListStyle(
                                            it.value.imagePath,
                                            it.value.imageId,
                                            it.value.box,
                                            it.value.originPath,
                                            id = it.value.id,
                                            display_url = first.second.algo_url,
                                            is_selected = it.value.is_selected(),
                                            face_coding_size = it.value.face_coding_size,
                                            isCartoon = it.value.isCartoon(),
                                        )
                                    } else {
                                        newGroups[it.key] = ScanListStyle(
                                            it.value.imagePath,
                                            it.value.imageId,
                                            it.value.box,
                                            it.value.originPath,
                                            id = it.value.id,
                                            display_url = it.value.display_url,
                                            is_selected = it.value.is_selected(),
                                            face_coding_size = it.value.face_coding_size,
                                            isCartoon = it.value.isCartoon(),
                                        )
                                    }
                                } else {
                                    newGroups[it.key] = it.value
                                }
                            }
                            // newGroups becomes tempStyles and is then committed to groups, so
                            // both hold the rebuilt entries and the snapshot matches them.
                            adapter?.setTempStyles(newGroups as MutableMap<Int, ScanListStyle?>)
                            beforeUpdateStyleState = BeforeUpdateStyleState(newGroups, false)

                            adapter?.setGroups(adapter?.tempStyles as MutableMap<Int, ScanListStyle?>, true)
                            LogUtils.i(GsonUtils.toJson(beforeUpdateStyleState).toString())
                            scanStyleMap.clear()
                            groups?.forEach {
                                scanStyleMap[it.value.imageId] = Pair(
                                    GroupBean(
                                        id = it.value.id,
                                        display_url = it.value.display_url,
                                        is_selected = it.value.is_selected(),
                                        face_coding_size = it.value.face_coding_size,
                                        isCartoon = it.value.isCartoon()
                                    ),
                                    category
                                )
                            }
                            // For video this only re-enables saving. Images run the blur dialog,
                            // and only when mScanId is nonzero.
                            if (isVideo) {
                                mBinding.tvSave.isEnabled = true
                            } else if (mScanId != 0) {
                                showBlurringProgressDialog()
                            }
                        }
                    } else {
                        // Same rebuild as the callback path, done at once because every cartoon
                        // image already has a stored result.
                        val newGroups = adapter?.groups?.mapValues {
                            if (it.value.isCartoon()) {
                                val filter = cartoonScanItem.filter { itMap ->
                                    itMap.key == "${it.value.imageId}&${it.value.id}" // 已在当前接受下，做过卡通化的图片
                                }
                                    .toList()
                                if (filter.isNotEmpty()) {
                                    val first = filter.first()
                                    ScanListStyle(
                                        it.value.imagePath,
                                        it.value.imageId,
                                        it.value.box,
                                        it.value.originPath,
                                        id = it.value.id,
                                        display_url = first.second.algo_url,
                                        is_selected = it.value.is_selected(),
                                        face_coding_size = it.value.face_coding_size,
                                        isCartoon = it.value.isCartoon(),
                                    )
                                } else {
                                    ScanListStyle(
                                        it.value.imagePath,
                                        it.value.imageId,
                                        it.value.box,
                                        it.value.originPath,
                                        id = it.value.id,
                                        display_url = it.value.display_url,
                                        is_selected = it.value.is_selected(),
                                        face_coding_size = it.value.face_coding_size,
                                        isCartoon = it.value.isCartoon(),
                                    )
                                }
                            } else {
                                it.value
                            }
                        }
                        adapter?.setTempStyles(newGroups as MutableMap<Int, ScanListStyle?>)
                        beforeUpdateStyleState = BeforeUpdateStyleState(newGroups, false)
                        LogUtils.i(GsonUtils.toJson(beforeUpdateStyleState).toString())
                        adapter?.setGroups(adapter?.tempStyles as MutableMap<Int, ScanListStyle?>, true)
                        LogUtils.i(GsonUtils.toJson(beforeUpdateStyleState).toString())
                        scanStyleMap.clear()
                        adapter?.groups?.forEach {
                            scanStyleMap[it.value.imageId] = Pair(
                                GroupBean(
                                    id = it.value.id,
                                    display_url = it.value.display_url,
                                    is_selected = it.value.is_selected(),
                                    face_coding_size = it.value.face_coding_size,
                                    isCartoon = it.value.isCartoon()
                                ),
                                category
                            )
                        }
                        if (isVideo) {
                            mBinding.tvSave.isEnabled = true
                        } else if (mScanId != 0) {
                            showBlurringProgressDialog()
                        }
                    }
                }
            } else {
                mBinding.tvSave.isEnabled = false
                if (!isVideo) {
                    loadPreviewImage()
                }
            }
        }
    }

}
