package com.lxj.xpopup.util

import android.content.Context

/** Stands in for XPopupUtils of XPopup (com.lxj.xpopup), which no registry here serves. */
object XPopupUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
