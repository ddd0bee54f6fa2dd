/*
 * Makes a key/value pair with a selection flag passable through a Parcel, with the fields written
 * in the same order the constructor reads them.
 */
package com.quavoria.dama.models

import android.os.Parcel
import android.os.Parcelable

data class GroupNameBean(val key: String, val value: String, var is_selected: Boolean) : Parcelable {
    /**
     * Both strings are asserted non-null, so a null read throws. Any nonzero int for the flag
     * reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(value)
        dest.writeInt(if (is_selected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GroupNameBean> {
        override fun createFromParcel(parcel: Parcel): GroupNameBean = GroupNameBean(parcel)
        override fun newArray(size: Int): Array<GroupNameBean?> = arrayOfNulls(size)
    }
}
