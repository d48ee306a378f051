// Stand-in for the Baidu Search SDK's geocoder (GeoCoder and its option, result and listener types; not served by a registry): reverse geocoding answers the nearest place of the place table.
package com.baidu.mapapi.search.geocode

import android.os.Handler
import android.os.Looper
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PlaceTable
import com.baidu.mapapi.search.core.SearchResult

class ReverseGeoCodeOption {
    internal var location: LatLng? = null
    fun location(location: LatLng?) = apply { this.location = location }
}

class GeoCodeResult : SearchResult()

class ReverseGeoCodeResult(
    error: ERRORNO,
    val address: String,
    val location: LatLng,
    val addressDetail: AddressComponent
) : SearchResult(error) {
    class AddressComponent(
        @JvmField val countryName: String,
        @JvmField val province: String,
        @JvmField val city: String,
        @JvmField val district: String,
        @JvmField val town: String,
        @JvmField val street: String,
        @JvmField val direction: String
    )
}

interface OnGetGeoCoderResultListener {
    fun onGetGeoCodeResult(result: GeoCodeResult?)
    fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?)
}

class GeoCoder private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnGetGeoCoderResultListener? = null
    private var destroyed = false

    fun setOnGetGeoCodeResultListener(listener: OnGetGeoCoderResultListener?) {
        this.listener = listener
    }

    /** False when the request cannot be sent (no point, or destroyed); else the answer comes on the main thread. */
    fun reverseGeoCode(option: ReverseGeoCodeOption): Boolean {
        val point = option.location ?: return false
        if (destroyed) return false
        val place = PlaceTable.nearest(point.latitude, point.longitude)
        val detail = ReverseGeoCodeResult.AddressComponent(
            "中国", place.province, place.city, place.district, "", place.street,
            PlaceTable.direction(place, point.latitude, point.longitude)
        )
        val result = ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, place.address, point, detail)
        handler.post { if (!destroyed) listener?.onGetReverseGeoCodeResult(result) }
        return true
    }

    fun destroy() {
        destroyed = true
        listener = null
    }

    companion object {
        @JvmStatic
        fun newInstance() = GeoCoder()
    }
}
