/*
 * Holds one located position with its address parts and passes it between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel must read and write the fields in the same
 * order, and CREATOR builds instances through that constructor.
 */
package core.baidu.map.vo

import android.os.Parcel
import android.os.Parcelable

import core.common.readStringNoNull

data class Location(

    var locType: Int,

    var radius: Float,

    var direction: Float,

    /**
     * 国家信息
     */
    var country: String,

    /**
     * 省份信息
     */
    var province: String,

    /**
     * 城市信息
     */
    var city: String,

    /**
     * 城区信息
     */
    var district: String,

    /**
     * 乡镇信息
     */
    var town: String,

    /**
     * 街道信息
     */
    var street: String,

    /**
     * 纬度
     */
    var latitude: Double,

    /**
     * 经度
     */
    var longitude: Double,

    /**
     * 地址
     */
    var address: String,

    /**
     * 地址描述
     */
    var locationDescribe: String,


    var area: String,

    var callback: String? = null
) : Parcelable {

    /**
     * Reads fields in declaration order. The non-null string fields use readStringNoNull, while
     * callback, the only nullable field, uses plain readString.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readStringNoNull(),
        parcel.readStringNoNull(),
        parcel.readStringNoNull(),
        parcel.readStringNoNull(),
        parcel.readStringNoNull(),
        parcel.readStringNoNull(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readStringNoNull(),
        parcel.readStringNoNull(),
        parcel.readStringNoNull(),
        parcel.readString()
    )

    /**
     * Writes the same sequence the Parcel constructor reads: an int, two floats, six strings, two
     * doubles and four strings. Adding or moving a field needs the same change in both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(locType)
        parcel.writeFloat(radius)
        parcel.writeFloat(direction)
        parcel.writeString(country)
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(district)
        parcel.writeString(town)
        parcel.writeString(street)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(address)
        parcel.writeString(locationDescribe)
        parcel.writeString(area)
        parcel.writeString(callback)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android's Parcelable machinery can find it. newArray returns an array
     * of nulls for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<Location> {
        override fun createFromParcel(parcel: Parcel): Location {
            return Location(parcel)
        }

        override fun newArray(size: Int): Array<Location?> {
            return arrayOfNulls(size)
        }
    }

}
