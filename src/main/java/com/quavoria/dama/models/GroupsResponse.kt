/*
 * Carries a list of GroupsBean entries and three nullable URLs for the Parcel round trip. It
 * writes the item count, then each item, then the URLs, and reads them back in that same order.
 */
package com.quavoria.dama.models

import android.os.Parcel
import android.os.Parcelable

data class GroupsResponse(
        val data: List<GroupsBean>,
        val customer_url: String?,
        val none_image_url: String?,
        val custom_style_add_image_url: String?
) : BaseResponse(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(data.size)
        data.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeString(customer_url)
        parcel.writeString(none_image_url)
        parcel.writeString(custom_style_add_image_url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupsResponse> {
        override fun createFromParcel(parcel: Parcel): GroupsResponse {
            // Reads the count written first and hands each item to GroupsBean.createFromParcel.
            // That reader consumes exactly what GroupsBean wrote, so the next reads land on the
            // URLs.
            val data = arrayListOf<GroupsBean>().apply {
                repeat(parcel.readInt()) {
                    add(GroupsBean.createFromParcel(parcel))
                }
            }
            return GroupsResponse(
                    data,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<GroupsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
