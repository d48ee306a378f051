/*
 * Describes one upgrade package and moves it through Parcels: writeToParcel writes seven values in
 * a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package core.upgrade.util

import android.os.Parcel
import android.os.Parcelable

class Project(val url: String, val packageName: String, val appType: String, val version: Int, val forceUpdate: Boolean, val versionInfo: String) : Parcelable {
    /**
     * Because it is not in the primary constructor, it is written last and restored only after the
     * other six values have been read.
     */
    var suffixName = "jar"

    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readString()!!) {
        suffixName = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(packageName)
        parcel.writeString(appType)
        parcel.writeInt(version)
        parcel.writeByte(if (forceUpdate) 1 else 0)
        parcel.writeString(versionInfo)
        parcel.writeString(suffixName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Project> {
        override fun createFromParcel(parcel: Parcel): Project {
            return Project(parcel)
        }

        override fun newArray(size: Int): Array<Project?> {
            return arrayOfNulls(size)
        }
    }

}
