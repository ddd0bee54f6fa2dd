package com.lxj.xpopup

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo

/**
 * Stands in for XPopup (com.lxj.xpopup), which no registry here serves: the builder options the
 * app sets, handed to the popup by asCustom.
 */
class XPopup {

    class Builder(@Suppress("unused") private val context: Context) {
        private val info = PopupInfo()

        fun dismissOnTouchOutside(dismiss: Boolean) = apply { info.dismissOnTouchOutside = dismiss }

        fun dismissOnBackPressed(dismiss: Boolean) = apply { info.dismissOnBackPressed = dismiss }

        /** Popups here are never dragged, so this changes nothing. */
        fun enableDrag(enable: Boolean) = this

        fun atView(view: View) = apply { info.atView = view }

        fun offsetX(offsetX: Int) = apply { info.offsetX = offsetX }

        fun offsetY(offsetY: Int) = apply { info.offsetY = offsetY }

        /** Takes a nullable popup, as the app passes one; null fails here. */
        fun asCustom(popupView: BasePopupView?): BasePopupView {
            popupView!!.popupInfo = info
            return popupView
        }
    }
}
