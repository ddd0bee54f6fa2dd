/*
 * Carries a list of GroupBean items and four URLs, and lets Android write it to a Parcel and
 * rebuild it. writeToParcel writes the item count, then each item, then the URLs.
 * CREATOR.createFromParcel reads them back in exactly that order, so both methods must change
 * together.
 */
package com.quavoria.dama.models

import android.os.Parcel
import android.os.Parcelable

data class GroupResponse(
        val data: List<GroupBean>,
        val pc_image_url: String? = null,
        val customer_url: String? = null,
        val none_image_url: String,
        val custom_style_add_image_url: String
) : BaseResponse(), Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count tells createFromParcel how many items to read. An empty list writes 0 and
        // reads back as an empty list.
        parcel.writeInt(data.size)
        data.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeString(pc_image_url)
        parcel.writeString(customer_url)
        parcel.writeString(none_image_url)
        parcel.writeString(custom_style_add_image_url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupResponse> {
        override fun createFromParcel(parcel: Parcel): GroupResponse {
            val data = arrayListOf<GroupBean>().apply {
                repeat(parcel.readInt()) {
                    add(GroupBean.createFromParcel(parcel))
                }
            }
            return GroupResponse(
                    data,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<GroupResponse?> {
            return arrayOfNulls(size)
        }
    }
}
