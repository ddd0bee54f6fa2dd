/*
 * A FrameLayout whose touch handling outside code can take over through two optional lambdas. One
 * is asked before children see an event and the other when the container handles the event itself.
 * A true return consumes the event, while false or an unset lambda falls back to the FrameLayout
 * behavior.
 */
package com.quavoria.dama.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class RegionBoxContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var onInterceptTouchListener: ((MotionEvent) -> Boolean)? = null
    var onTouchListener: ((MotionEvent) -> Boolean)? = null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // A true result here takes the gesture away from child views, and the framework then sends
        // the rest of it to onTouchEvent.
        if (onInterceptTouchListener?.invoke(ev) == true) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (onTouchListener?.invoke(event) == true) {
            return true
        }
        return super.onTouchEvent(event)
    }
}
