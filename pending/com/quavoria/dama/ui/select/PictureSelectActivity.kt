package com.quavoria.dama.ui.select

import android.content.ContentUris
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.hjq.toast.Toaster
import com.lxj.xpopup.XPopup
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.config.Config
import com.quavoria.dama.config.SelectMimeType
import com.quavoria.dama.config.SelectorConfig
import com.quavoria.dama.databinding.ActivityPictureSelectBinding
import com.quavoria.dama.models.LocalMedia
import com.quavoria.dama.models.LocalMediaFolder
import com.quavoria.dama.ui.dialog.FolderListPopup
import com.quavoria.dama.utils.PictureMimeType
import com.quavoria.dama.utils.clickNoRepeat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 相册选择页面：按目录列出图片/视频，单选后返回或进入裁剪
 */
class PictureSelectActivity : BaseActivity<ActivityPictureSelectBinding>(ActivityPictureSelectBinding::inflate) {

    private var mAdapter: PictureImageGridAdapter? = null
    private var albumAdapter: AlbumItemAdapter? = null
    private val folders = mutableListOf<LocalMediaFolder>()
    private var allMedia: List<LocalMedia> = emptyList()
    // 媒体 id 对应的目录 bucketId，以及目录名
    private val mediaBucket = HashMap<Long, Long>()
    private val bucketNames = HashMap<Long, String>()
    // 当前显示的类型：全部/图片/视频
    private var showMode = SelectMimeType.ofAll()

    override fun initData() {
        mAdapter = PictureImageGridAdapter(SelectorConfig)
        mBinding.recycler.layoutManager = GridLayoutManager(this, 4)
        mBinding.recycler.adapter = mAdapter
        albumAdapter = AlbumItemAdapter(folders)
        mBinding.fileList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mBinding.fileList.adapter = albumAdapter
        // 只有图片和视频都可选时才显示类型切换
        mBinding.linMode.visibility = if (SelectorConfig.chooseMode == SelectMimeType.ofAll()) View.VISIBLE else View.GONE
        mBinding.linPermission.visibility = View.GONE
        lifecycleScope.launch {
            allMedia = withContext(Dispatchers.IO) { queryMedia() }
            SelectorConfig.setDataDataSource(allMedia.toMutableList())
            mBinding.linPermission.visibility = if (allMedia.isEmpty()) View.VISIBLE else View.GONE
            buildFolders()
        }
    }

    override fun initListener() {
        mBinding.txtBack.clickNoRepeat { finish() }
        mBinding.submit.clickNoRepeat { submit() }
        mBinding.txtModelTotal.clickNoRepeat { switchMode(SelectMimeType.ofAll()) }
        mBinding.txtModelImage.clickNoRepeat { switchMode(SelectMimeType.ofImage()) }
        mBinding.txtModelVideo.clickNoRepeat { switchMode(SelectMimeType.ofVideo()) }
        albumAdapter?.action = { position -> showFolder(folders[position]) }
        mBinding.llProjectSelector.clickNoRepeat {
            val popup = FolderListPopup(this)
            popup.setFolders(folders, SelectorConfig.currentLocalMediaFolder)
            popup.onFolderSelected = { position -> showFolder(folders[position]) }
            XPopup.Builder(this).atView(mBinding.headerBar).asCustom(popup).show()
        }
        // Auto 模式下点选即返回
        mAdapter?.imgAction = {
            if (SelectorConfig.isAuto && SelectorConfig.getSelectCount() > 0) submit()
        }
    }

    /**
     * 查询设备中的图片和/或视频，按修改时间倒序
     */
    private fun queryMedia(): List<LocalMedia> {
        val mediaTypes = when (SelectorConfig.chooseMode) {
            SelectMimeType.ofImage() -> "${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}"
            SelectMimeType.ofVideo() -> "${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}"
            else -> "${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE},${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}"
        }
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
        )
        val result = mutableListOf<LocalMedia>()
        contentResolver.query(
            MediaStore.Files.getContentUri("external"), projection,
            "${MediaStore.Files.FileColumns.MEDIA_TYPE} IN ($mediaTypes) AND ${MediaStore.MediaColumns.SIZE} > 0",
            null, "${MediaStore.MediaColumns.DATE_MODIFIED} DESC"
        )?.use { cursor ->
            fun column(name: String) = cursor.getColumnIndexOrThrow(name)
            while (cursor.moveToNext()) {
                val id = cursor.getLong(column(MediaStore.Files.FileColumns._ID))
                val mimeType = cursor.getString(column(MediaStore.MediaColumns.MIME_TYPE)) ?: continue
                val isVideo = PictureMimeType.isHasVideo(mimeType)
                // 只保留 chooseMode 要求的类型
                if (SelectorConfig.chooseMode != SelectMimeType.ofAll() && isVideo != (SelectorConfig.chooseMode == SelectMimeType.ofVideo())) continue
                val uri = ContentUris.withAppendedId(
                    if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
                )
                val bucketId = cursor.getLong(column(MediaStore.MediaColumns.BUCKET_ID))
                result.add(LocalMedia(
                    id, uri.toString(), cursor.getString(column(MediaStore.MediaColumns.DATA)) ?: "", mimeType,
                    if (isVideo) cursor.getLong(column(MediaStore.MediaColumns.DURATION)) else 0L,
                    cursor.getInt(column(MediaStore.MediaColumns.WIDTH)), cursor.getInt(column(MediaStore.MediaColumns.HEIGHT)),
                    cursor.getLong(column(MediaStore.MediaColumns.SIZE))
                ))
                mediaBucket[id] = bucketId
                bucketNames[bucketId] = cursor.getString(column(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)) ?: ""
            }
        }
        return result
    }

    private fun filtered(): List<LocalMedia> = allMedia.filter {
        when (showMode) {
            SelectMimeType.ofImage() -> !PictureMimeType.isHasVideo(it.mimeType)
            SelectMimeType.ofVideo() -> PictureMimeType.isHasVideo(it.mimeType)
            else -> true
        }
    }

    /**
     * 第一个目录为全部（最近），其后按 bucket 分组
     */
    private fun buildFolders() {
        val media = filtered()
        folders.clear()
        folders.add(LocalMediaFolder(-1, getString(R.string.recents), media.firstOrNull()?.path, media.size))
        media.groupBy { mediaBucket[it.id] ?: 0L }.forEach { (bucketId, list) ->
            folders.add(LocalMediaFolder(bucketId, bucketNames[bucketId], list[0].path, list.size))
        }
        SelectorConfig.addAlbumDataSource(folders)
        showFolder(folders[0])
    }

    private fun showFolder(folder: LocalMediaFolder) {
        SelectorConfig.currentLocalMediaFolder = folder
        albumAdapter?.selectLocal = folder
        albumAdapter?.notifyDataSetChanged()
        mBinding.tvProjectName.text = folder.folderName
        val media = filtered().filter { folder.bucketId == -1L || mediaBucket[it.id] == folder.bucketId }
        mAdapter?.setData(media.toMutableList())
    }

    private fun switchMode(mode: Int) {
        showMode = mode
        mBinding.txtModelTotal.isSelected = mode == SelectMimeType.ofAll()
        mBinding.txtModelImage.isSelected = mode == SelectMimeType.ofImage()
        mBinding.txtModelVideo.isSelected = mode == SelectMimeType.ofVideo()
        buildFolders()
    }

    private fun submit() {
        if (SelectorConfig.getSelectCount() == 0) {
            Toaster.showShort(getString(R.string.select_tip))
            return
        }
        val media = SelectorConfig.selectedResult[0]
        // 要求裁剪且给了比例时，先进裁剪页
        if (SelectorConfig.crop && SelectorConfig.cropRatio != 0 && !PictureMimeType.isHasVideo(media.mimeType)) {
            val intent = Intent(this, CropActivity::class.java)
            intent.putExtra("path", media.realPath)
            intent.putExtra("ratio", SelectorConfig.cropRatio)
            startActivityForResult(intent, Config.REQUEST_CROP)
            return
        }
        finishWithResult()
    }

    private fun finishWithResult() {
        val intent = Intent()
        intent.putParcelableArrayListExtra(Config.EXTRA_RESULT_SELECTION, ArrayList(SelectorConfig.selectedResult))
        setResult(RESULT_OK, intent)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val cropPath = data?.getStringExtra("path")
        if (requestCode == Config.REQUEST_CROP && resultCode == RESULT_OK && cropPath != null) {
            // 裁剪后的文件替换所选图片的路径
            SelectorConfig.selectedResult[0].realPath = cropPath
            SelectorConfig.selectedResult[0].path = cropPath
            finishWithResult()
        }
    }
}
