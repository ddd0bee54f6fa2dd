/*
 * A centered popup that shows a progress bar, a title and a banner of ScanListStyle images, with
 * two controls that both call onCancel. The views exist only after onCreate binds popupImplView.
 * Progress and banner items set before that are kept in fields and applied in onCreate, and later
 * calls write to the views directly. The banner loops only when it has more than one item: it
 * starts on show or on setBannerItems and stops on dismiss. Each banner page loads two images with
 * Glide and runs an overlay animation while it is attached to the window.
 */
package com.quavoria.dama.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lxj.xpopup.core.CenterPopupView
import com.quavoria.dama.R
import com.quavoria.dama.databinding.DialogBlurringProgressBinding
import com.quavoria.dama.databinding.ItemBannerBlurringBinding
import com.quavoria.dama.models.ScanListStyle
import com.quavoria.dama.utils.clickNoRepeat
import com.youth.banner.adapter.BannerAdapter

class BlurringProgressDialog(
    context: Context
) : CenterPopupView(context) {

    /**
     * Stays null until onCreate, and every view access uses safe calls, so calls made before then
     * only update fields.
     */
    private var mBinding: DialogBlurringProgressBinding? = null
    private var bannerItems: List<ScanListStyle> = emptyList()

    var onCancel: (() -> Unit)? = null

    fun setBannerItems(items: List<ScanListStyle>) {
        LogUtils.i("${GsonUtils.toJson(items)}")
        bannerItems = items.ifEmpty { emptyList() }
        // Once the popup is created, the adapter is replaced at once. Before that, setupBanner
        // picks up bannerItems in onCreate.
        mBinding?.let { binding ->
            binding.banner.setAdapter(BlurringBannerAdapter(bannerItems.toMutableList()))
            if (bannerItems.size > 1) {
                binding.banner.isAutoLoop(true)
                binding.banner.start()
            } else {
                binding.banner.isAutoLoop(false)
            }
        }
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_blurring_progress

    override fun onCreate() {
        super.onCreate()
        mBinding = DialogBlurringProgressBinding.bind(popupImplView)
        // Applies a progress value that was set before the views existed.
        mBinding?.progressBar?.setProgress(progress)
        setupBanner()
        mBinding?.ivClose?.clickNoRepeat {
            onCancel?.invoke()
        }
        mBinding?.tvCancel?.clickNoRepeat {
            onCancel?.invoke()
        }
    }

    /**
     * The value is clamped to 0..100, so 130 stores 100 and -5 stores 0. The bar is updated only
     * once the binding exists.
     */
    var progress: Int = 0
        set(value) {
            field = value.coerceIn(0, 100)
            mBinding?.progressBar?.setProgress(field)
        }

    private fun setupBanner() {
        mBinding?.banner?.apply {
            adapter = BlurringBannerAdapter(bannerItems.toMutableList())
            // A lifecycle observer is added only when the context is a LifecycleOwner. Otherwise
            // none is attached.
            if (context is LifecycleOwner) {
                addBannerLifecycleObserver(context as LifecycleOwner)
            }
            isAutoLoop(bannerItems.size > 1)
            // Pages change every 2500 ms, and user input is disabled, so the banner cannot be
            // swiped.
            setLoopTime(2_500L)
            setUserInputEnabled(false)
        }

    }

    /**
     * A null message leaves the current title unchanged.
     */
    fun updateProgress(value: Int, message: String? = null) {
        progress = value

        message?.let {
            mBinding?.tvTitle?.text = it
        }

    }

    override fun onDismiss() {
        super.onDismiss()
        mBinding?.banner?.stop()
    }

    override fun onShow() {
        super.onShow()
        // Looping restarts on each show only when there are several items. The null check covers a
        // show that happens before onCreate.
        if (bannerItems.size > 1 && mBinding != null) {
            mBinding!!.banner.start()
        }
    }

    private class BlurringBannerAdapter(
        datas: MutableList<ScanListStyle>
    ) : BannerAdapter<ScanListStyle, BlurringBannerAdapter.ViewHolder>(datas) {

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
            data ?: return
            // An imageId in 0..999 uses 45dp and 20dp image corners and a ring radius of 0. Any
            // other id, negative ones included, uses 15dp, 4dp and a ring radius of 15.
            if (data.imageId>=0 && data.imageId<1000){
                loadImage(data.imagePath,holder.binding.ivMainFace,SizeUtils.dp2px(45f))
                holder.binding.ivMask.setBackgroundResource(R.drawable.bg_4db9f7_20)
                loadImage(data.display_url,holder.binding.ivMask,SizeUtils.dp2px(20f))
                holder.binding.animatedOverlay.setRingCornerRadius(0f)
            }else{
                loadImage(data.imagePath,holder.binding.ivMainFace,SizeUtils.dp2px(15f))
                holder.binding.ivMask.setBackgroundResource(R.drawable.bg_4db9f7_4)
                loadImage(data.display_url,holder.binding.ivMask,SizeUtils.dp2px(4f))
                holder.binding.animatedOverlay.setRingCornerRadius(15f)
            }
            holder.needsAnimationRestart = true
        }

        /**
         * Overlay animations start on attach and stop on detach, so only pages in the window
         * animate.
         */
        override fun onViewAttachedToWindow(holder: ViewHolder) {
            super.onViewAttachedToWindow(holder)
            holder.binding.animatedOverlay.startAnimations()
        }

        override fun onViewDetachedFromWindow(holder: ViewHolder) {
            super.onViewDetachedFromWindow(holder)
            holder.binding.animatedOverlay.stopAnimations()
        }

        override fun getItemCount(): Int {
            return super.getItemCount()
        }

        /**
         * Glide caches on disk with DiskCacheStrategy.ALL and shows darker_gray while loading or
         * on error. Corners are rounded by a pixel radius that callers convert from dp.
         */
        private fun loadImage(image: Any?, imageView: ImageView, radius: Int) {
            Glide.with(imageView.context)
                .load(image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(android.R.color.darker_gray)
                .error(android.R.color.darker_gray)
                .transform(
                    RoundedCorners(radius)
                )
                .into(imageView)
        }

        inner class ViewHolder(
            val binding: ItemBannerBlurringBinding
        ) : androidx.recyclerview.widget.RecyclerView.ViewHolder(binding.root) {
            /**
             * Set to true when new data is bound.
             */
            var needsAnimationRestart: Boolean = false
        }
    }
}
