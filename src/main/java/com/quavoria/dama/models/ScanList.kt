/*
 * Makes ScanList Parcelable by hand, so writeToParcel and CREATOR must handle the same fields in
 * the same order; any constructor field added needs matching changes in both.
 */
package com.quavoria.dama.models

import android.os.Parcel
import android.os.Parcelable

data class ScanList (var imagePath:String,
                     var imageId:Int,
                     var box:List<Int>? = null,
                     var originPath:String? = null,
                     var name:String? = null) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imagePath)
        parcel.writeInt(imageId)
        // A leading 0 or 1 records whether box is null, so an empty list (written as 1 then 0)
        // stays distinct from null.
        if (box == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(box!!.size)
            box?.forEach {
                parcel.writeInt(it)
            }

        }
        parcel.writeString(originPath)
        parcel.writeString(name)


    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScanList> = object : Parcelable.Creator<ScanList> {
            override fun createFromParcel(parcel: Parcel): ScanList {
                return ScanList(
                    parcel.readString()!!,
                    parcel.readInt(),
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        MutableList(parcel.readInt()) { parcel.readInt()}
                    },
                    parcel.readString(),
                    parcel.readString())

            }

            override fun newArray(size: Int): Array<ScanList?> {
                return arrayOfNulls(size)
            }
        }
    }


}
