/*
 * Shows a centered popup with a progress bar and an image carousel of ScanListStyle items. Callers
 * may set progress, messages and items before or after the popup builds its view: values set
 * earlier are kept in fields and applied in onCreate, and values set later go straight to the
 * bound views. The carousel loops on its own only when there is more than one item. It starts when
 * the popup is shown and stops when it is dismissed. The close and cancel buttons only call
 * onCancel and never dismiss the popup themselves.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lxj.xpopup.core.CenterPopupView
import com.quavoria.dama.R
import com.quavoria.dama.databinding.DialogCartoonBlurringProgressBinding
import com.quavoria.dama.databinding.ItemBannerBlurringBinding
import com.quavoria.dama.models.ScanListStyle
import com.quavoria.dama.utils.clickNoRepeat
import com.youth.banner.adapter.BannerAdapter

class CartoonBlurringProgressDialog(context: Context) : CenterPopupView(context) {
    /**
     * Stays null until onCreate binds the view, so every setter uses safe calls and is a no-op on
     * the views before then.
     */
    private var mBinding: DialogCartoonBlurringProgressBinding? = null
    private var bannerItems: List<ScanListStyle> = emptyList()

    var progress: Int = 0
        set(value) {
            // Clamped before it is stored, so 130 becomes 100 and -5 becomes 0. The bar is updated
            // only once it is bound.
            field = value.coerceIn(0, 100)
            mBinding?.progressBar?.progress = field
        }

    /**
     * Both the close icon and the cancel text call this. Closing the popup is left to the
     * callback.
     */
    var onCancel: (() -> Unit)? = null

    override fun getImplLayoutId(): Int = R.layout.dialog_cartoon_blurring_progress

    override fun onCreate() {
        super.onCreate()
        val binding = DialogCartoonBlurringProgressBinding.bind(popupImplView)
        mBinding = binding

        // 初始化进度
        binding.progressBar.progress = progress

        // 设置轮播图
        setupBanner()

        // 关闭按钮
        binding.ivClose.clickNoRepeat { onCancel?.invoke() }

        // 取消按钮
        binding.tvCancel.clickNoRepeat { onCancel?.invoke() }
    }

    private fun setupBanner() {
        // The non-null assertion holds because this is called only from onCreate, after mBinding
        // is assigned.
        val banner = mBinding!!.banner

        // 设置Banner数据和适配器
        banner.setAdapter(BlurringBannerAdapter(bannerItems.toMutableList()))

        // 设置生命周期管理
        banner.context?.let { ctx ->
            if (ctx is LifecycleOwner) {
                // The banner is tied to the host lifecycle only when its context is a
                // LifecycleOwner; otherwise no observer is registered.
                banner.addBannerLifecycleObserver(ctx)
            }
        }

        // 设置自动轮播(如果有多张图)
        banner.isAutoLoop(bannerItems.size > 1)
        // 2500 milliseconds between pages, which applies only while auto loop is on.
        banner.setLoopTime(2500)

        // 禁用手动滑动
        banner.setUserInputEnabled(false)
    }

    /**
     * 设置Banner图片
     * @param items ScanListStyle 列表(可以包含1张或多张图)
     */
    fun setBannerItems(items: List<ScanListStyle>) {
        LogUtils.i(GsonUtils.toJson(items).toString())
        val previousList = emptyList<ScanListStyle>()
        // Stored so that onCreate and onShow can use the list even when it arrives before the view
        // exists.
        bannerItems = items

        // If the view is not created yet, only the field changes, and setupBanner picks it up in
        // onCreate.
        mBinding?.let { binding ->
            binding.banner.setAdapter(BlurringBannerAdapter(bannerItems.toMutableList()))

            // 根据数量决定是否自动轮播
            if (bannerItems.size > 1) {
                binding.banner.isAutoLoop(true)
                // Started here because onShow may already have run and skipped starting with the
                // earlier list.
                binding.banner.start()
            } else {
                binding.banner.isAutoLoop(false)
            }
        }
    }

    fun updateProgress(value: Int, message: String? = null) {
        progress = value
        // A null message leaves the current subtitle text unchanged.
        message?.let {
            mBinding?.tvSubtitle?.text = it
        }
    }

    override fun onShow() {
        super.onShow()
        // 开始轮播
        mBinding?.let { binding ->
            if (bannerItems.size > 1) {
                binding.banner.start()
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // 停止轮播
        mBinding?.banner?.stop()
    }

    /**
     * Each page loads the main image and the mask image. Its overlay animation runs only while the
     * page is attached to the window.
     */
    private class BlurringBannerAdapter(datas: List<ScanListStyle>) :
        BannerAdapter<ScanListStyle, BlurringBannerAdapter.ViewHolder>(datas) {

        inner class ViewHolder(val binding: ItemBannerBlurringBinding) :
            RecyclerView.ViewHolder(binding.root) {
            var needsAnimationRestart = false
        }

        override fun onCreateHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemBannerBlurringBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ViewHolder(binding)
        }

        override fun onBindView(
            holder: ViewHolder,
            data: ScanListStyle?,
            position: Int,
            size: Int
        ) {
            // A null item leaves the holder showing whatever it was bound to before.
            data?.let {
                // 设置原始图片
                loadImage(it.imagePath, holder.binding.ivMainFace, SizeUtils.dp2px(45f))
                holder.binding.ivMask.setBackgroundResource(R.drawable.bg_4db9f7_20)

                // 设置遮罩图片(display_url)
                loadImage(it.display_url, holder.binding.ivMask, SizeUtils.dp2px(20f))
                holder.binding.animatedOverlay.setRingCornerRadius(0f)

                holder.needsAnimationRestart = true
            }
        }

        /**
         * Animations follow window attachment, so only attached pages animate and detached ones
         * are stopped in the method below.
         */
        override fun onViewAttachedToWindow(holder: ViewHolder) {
            super.onViewAttachedToWindow(holder)
            // 启动动画
            holder.binding.animatedOverlay.startAnimations()
        }

        override fun onViewDetachedFromWindow(holder: ViewHolder) {
            super.onViewDetachedFromWindow(holder)
            // 停止动画
            holder.binding.animatedOverlay.stopAnimations()
        }

        /**
         * A gray color shows while loading and on failure. The radius is in pixels, converted from
         * 45 dp or 20 dp by the callers.
         */
        private fun loadImage(data: Any?, imageView: ImageView, radius: Int) {
            Glide.with(imageView.context)
                .load(data)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(android.R.color.darker_gray)
                .error(android.R.color.darker_gray)
                .transform(RoundedCorners(radius))
                .into(imageView)
        }
    }
}
