/*
 * Parcelable pair of a page URL and an optional title, written to and read from the parcel in the
 * order url, then title.
 */
package com.lanrolor.holosens.webkit.vo

import android.os.Parcel
import android.os.Parcelable

class H5Request(val url: String, val title: String?) : Parcelable {


    /**
     * Must read in the same order as writeToParcel, and a null url becomes the empty string.
     */
    constructor(parcel : Parcel) : this(parcel.readString() ?: "", parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(title)
    }

    /**
     * Android finds instances through this companion, which must be named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<H5Request> {
        override fun createFromParcel(parcel: Parcel): H5Request {
            return H5Request(parcel)
        }

        override fun newArray(size: Int): Array<H5Request?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
