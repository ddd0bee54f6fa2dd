/*
 * Passes a callback to the activity's captureRegionBoxImages that sets the annual-expand button's
 * selection text, leading icon and background.
 */
package com.quavoria.dama.ui.regionedit

import com.quavoria.dama.R

class RegionEditActivityAnnualExpandAction(private val activity: RegionEditActivity) {
    operator fun invoke() {
        activity.captureRegionBoxImages {
            // The view changes are posted through runOnUiThread because views may only be touched
            // on the main thread, whichever thread runs the callback.
            activity.runOnUiThread {
                activity.mBinding.tvAnnualExpand.text = activity.getString(R.string.selection)
                activity.mBinding.tvAnnualExpand.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    activity.getDrawable(R.mipmap.icon_annual_expand),
                    null,
                    null,
                    null
                )
                activity.mBinding.tvAnnualExpand.setBackgroundResource(R.drawable.bg_4db9f7_8)
            }
        }
    }
}
