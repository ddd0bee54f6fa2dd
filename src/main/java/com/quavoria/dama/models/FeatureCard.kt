/*
 * Holds a card's description, scene key, title and URL as four strings, and implements Parcelable
 * so a card can be written to a Parcel and rebuilt from it.
 */
package com.quavoria.dama.models

import android.os.Parcel
import android.os.Parcelable

data class FeatureCard(
    val description: String,
    val scene_key: String,
    val title: String,
    val url: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeatureCard> = object : Parcelable.Creator<FeatureCard> {
            // Reads the strings in the same order that writeToParcel writes them. A null string
            // makes the non-null assertion throw.
            override fun createFromParcel(source: Parcel) = FeatureCard(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!
            )
            override fun newArray(size: Int): Array<FeatureCard?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(description)
        dest.writeString(scene_key)
        dest.writeString(title)
        dest.writeString(url)
    }
}
