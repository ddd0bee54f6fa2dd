package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/*
 * Stands in for the popup views of XPopup (com.lxj.xpopup), which no registry here serves. A popup
 * is a full-screen layer added over the activity's content: a dimmed background holding the view
 * inflated from getImplLayoutId, placed by the popup's kind. Touching the background or pressing
 * back dismisses it, unless the builder turned that off.
 */

internal class PopupInfo {
    var dismissOnTouchOutside = true
    var dismissOnBackPressed = true
    var atView: View? = null
    var offsetX = 0
    var offsetY = 0
}

abstract class BasePopupView(context: Context) : FrameLayout(context), LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)

    /** Observers bound to the popup live from onCreate until it is dismissed. */
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    internal var popupInfo = PopupInfo()

    /** The view inflated from getImplLayoutId, ready from onCreate on. */
    lateinit var popupImplView: View
        protected set

    private var created = false
    private var backCallback: OnBackPressedCallback? = null

    protected abstract fun getImplLayoutId(): Int

    /** A width or height above 0 replaces the one of the layout. */
    protected open fun getPopupWidth(): Int = 0

    protected open fun getPopupHeight(): Int = 0

    /** Called once, when the popup is first shown. */
    protected open fun onCreate() {}

    protected open fun onShow() {}

    protected open fun onDismiss() {}

    /** Sets where popupImplView sits in the full-screen layer. */
    internal abstract fun place(params: LayoutParams)

    open fun show(): BasePopupView {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { show() }
            return this
        }
        if (parent != null) return this
        val activity = activity
        if (!created) {
            popupImplView = LayoutInflater.from(context).inflate(getImplLayoutId(), this, false)
            popupImplView.isClickable = true
            setBackgroundColor(Color.argb(0x7F, 0, 0, 0))
            setOnClickListener { if (popupInfo.dismissOnTouchOutside) dismiss() }
        }
        val params = popupImplView.layoutParams as LayoutParams
        place(params)
        if (getPopupWidth() > 0) params.width = getPopupWidth()
        if (getPopupHeight() > 0) params.height = getPopupHeight()
        if (popupImplView.parent == null) addView(popupImplView, params) else popupImplView.layoutParams = params
        activity.findViewById<ViewGroup>(android.R.id.content)
            .addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (activity is ComponentActivity) {
            backCallback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (popupInfo.dismissOnBackPressed) dismiss()
                }
            }.also { activity.onBackPressedDispatcher.addCallback(activity, it) }
        }
        if (!created) {
            created = true
            lifecycleRegistry.currentState = Lifecycle.State.CREATED
            onCreate()
        }
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        onShow()
        return this
    }

    open fun dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { dismiss() }
            return
        }
        val parent = parent as? ViewGroup ?: return
        parent.removeView(this)
        backCallback?.remove()
        backCallback = null
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        onDismiss()
    }

    /** The activity the popup shows over. */
    val activity: Activity
        get() {
            var c = context
            while (c !is Activity) {
                c = (c as? ContextWrapper)?.baseContext ?: throw IllegalStateException("A popup needs an activity")
            }
            return c
        }
}

/** Sits in the middle of the screen. */
abstract class CenterPopupView(context: Context) : BasePopupView(context) {
    override fun place(params: LayoutParams) {
        params.gravity = Gravity.CENTER
    }
}

/** Sits at the bottom of the screen. */
abstract class BottomPopupView(context: Context) : BasePopupView(context) {
    override fun place(params: LayoutParams) {
        params.gravity = Gravity.BOTTOM
    }
}

/** Sits below the builder's atView, moved by offsetX and offsetY; at the top without one. */
abstract class AttachPopupView(context: Context) : BasePopupView(context) {
    override fun place(params: LayoutParams) {
        params.gravity = Gravity.TOP or Gravity.START
        val anchor = popupInfo.atView ?: return
        val at = IntArray(2).also { anchor.getLocationInWindow(it) }
        val content = IntArray(2).also { (anchor.rootView.findViewById<View>(android.R.id.content) ?: anchor.rootView).getLocationInWindow(it) }
        params.leftMargin = at[0] - content[0] + popupInfo.offsetX
        params.topMargin = at[1] - content[1] + anchor.height + popupInfo.offsetY
    }
}
