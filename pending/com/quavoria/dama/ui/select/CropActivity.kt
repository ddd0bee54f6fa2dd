package com.quavoria.dama.ui.select

import android.content.Intent
import android.graphics.BitmapFactory
import com.hjq.toast.Toaster
import com.quavoria.dama.R
import com.quavoria.dama.base.BaseActivity
import com.quavoria.dama.config.Config
import com.quavoria.dama.databinding.ActivityCropBinding
import com.quavoria.dama.utils.FileUtil
import com.quavoria.dama.utils.clickNoRepeat

/**
 * 裁剪页面：按传入比例裁剪 path 处的图片，返回裁剪后的文件路径
 */
class CropActivity : BaseActivity<ActivityCropBinding>(ActivityCropBinding::inflate) {

    override fun initData() {
        val bitmap = BitmapFactory.decodeFile(intent.getStringExtra("path"))
        if (bitmap == null) {
            Toaster.showShort(getString(R.string.resource_fetch_failed))
            finish()
            return
        }
        // 100 为 1:1，101 为车牌的 11:3
        val isPlate = intent.getIntExtra("ratio", Config.ratio_1_1) == Config.ratio_11_3
        mBinding.txtStyle.text = if (isPlate) "11:3" else "1:1"
        mBinding.cropView.setImageBitmap(bitmap)
        mBinding.cropView.setCropRatio(if (isPlate) 11f / 3f else 1f)
    }

    override fun initListener() {
        mBinding.txtBack.clickNoRepeat { finish() }
        mBinding.submit.clickNoRepeat {
            val path = mBinding.cropView.getCropBitmap()?.let {
                FileUtil.saveBitmapToCache(this, it, FileUtil.generateImageFileName())
            }
            if (path == null) {
                Toaster.showShort(getString(R.string.compress_fail))
                return@clickNoRepeat
            }
            setResult(RESULT_OK, Intent().putExtra("path", path))
            finish()
        }
    }
}
