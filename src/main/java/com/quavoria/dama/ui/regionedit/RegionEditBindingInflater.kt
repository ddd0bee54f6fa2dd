/*
 * Function object that inflates the region edit screen's view binding from the LayoutInflater it
 * is given.
 */
package com.quavoria.dama.ui.regionedit

import android.view.LayoutInflater
import com.quavoria.dama.databinding.ActivityRegionEditBinding

internal object RegionEditBindingInflater : (LayoutInflater) -> ActivityRegionEditBinding {
    override fun invoke(p1: LayoutInflater) = ActivityRegionEditBinding.inflate(p1)
}
