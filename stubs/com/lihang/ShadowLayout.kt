package com.lihang

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Stands in for ShadowLayout (com.lihang), which no registry here serves: a FrameLayout that lays
 * out its children; the shadow and corner attributes of the layouts are not drawn.
 */
class ShadowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
