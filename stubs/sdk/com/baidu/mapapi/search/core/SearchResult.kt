// Stand-in for the Baidu Search SDK's result types SearchResult, PoiInfo and CityInfo (not served by a registry).
package com.baidu.mapapi.search.core

import android.os.Parcel
import android.os.Parcelable
import com.baidu.mapapi.model.LatLng

open class SearchResult(@JvmField var error: ERRORNO = ERRORNO.NO_ERROR) {
    /**
     * Only two error values exist here, while the SDK's ERRORNO has many more.
     */
    enum class ERRORNO { NO_ERROR, RESULT_NOT_FOUND }
}

class PoiInfo(
    var name: String?,
    var uid: String?,
    var address: String?,
    var city: String?,
    var location: LatLng?
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(uid)
        parcel.writeString(address)
        parcel.writeString(city)
        parcel.writeInt(if (location == null) 0 else 1)
        location?.let { parcel.writeDouble(it.latitude); parcel.writeDouble(it.longitude) }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PoiInfo> {
        override fun createFromParcel(parcel: Parcel) = PoiInfo(
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
            if (parcel.readInt() == 0) null else LatLng(parcel.readDouble(), parcel.readDouble())
        )

        override fun newArray(size: Int) = arrayOfNulls<PoiInfo>(size)
    }
}

/** A city where the keyword has [num] results. */
class CityInfo(@JvmField var city: String, @JvmField var num: Int)
