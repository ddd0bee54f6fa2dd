/*
 * Holds one group entry: its name, type, optional label URL, optional list of GroupNameBean items
 * and a selection flag. It writes these to a Parcel and reads them back in the same order. A
 * marker before the list keeps a null list apart from an empty one.
 */
package com.quavoria.dama.models

import android.os.Parcel
import android.os.Parcelable

data class GroupsBean(
        val name: String,
        val type: String,
        var label_url: String?,
        val group_names: List<GroupNameBean>?,
        var is_selected: Boolean
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(label_url)
        // Marker 0 means the list is null. Marker 1 means a size and the items follow. An empty
        // list writes 1 then 0 and reads back as an empty list, not null.
        if (group_names == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(group_names!!.size)
            group_names.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        // The flag is written as 1 or 0. Reading treats any non-zero int as true.
        parcel.writeInt(if (is_selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupsBean> {
        override fun createFromParcel(parcel: Parcel): GroupsBean {
            return GroupsBean(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else arrayListOf<GroupNameBean>().apply {
                        repeat(parcel.readInt()) {
                            add(GroupNameBean.createFromParcel(parcel))
                        }
                    },
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<GroupsBean?> {
            return arrayOfNulls(size)
        }
    }


}
