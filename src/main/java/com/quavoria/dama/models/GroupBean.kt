/*
 * Makes a group entry passable through a Parcel. writeToParcel writes the six fields in
 * constructor order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order. Booleans are sent as 1 or 0, and is_selected is the only mutable field.
 */
package com.quavoria.dama.models

import android.os.Parcel
import android.os.Parcelable

data class GroupBean(
    val id: Int,
    val display_url: String,
    var is_selected: Boolean,
    val face_coding_size: List<String>? = null,
    val isCartoon: Boolean = false,
    val wechat_chat_aggregation: Boolean = false
) : Parcelable {
    /**
     * Reads must follow the writeToParcel order exactly. display_url is asserted non-null, so a
     * null string read there throws, while a null face_coding_size list comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.createStringArrayList(),
        parcel.readInt() != 0,
        parcel.readInt() != 0
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(display_url)
        dest.writeInt(if (is_selected) 1 else 0)
        dest.writeStringList(face_coding_size)
        dest.writeInt(if (isCartoon) 1 else 0)
        dest.writeInt(if (wechat_chat_aggregation) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GroupBean> {
        override fun createFromParcel(parcel: Parcel): GroupBean = GroupBean(parcel)
        override fun newArray(size: Int): Array<GroupBean?> = arrayOfNulls(size)
    }
}
