package com.quavoria.dama.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code from the three constructor properties.
 */
@Parcelize
data class Identity(val id: Int, val style_id: Int, val category: String) : Parcelable
