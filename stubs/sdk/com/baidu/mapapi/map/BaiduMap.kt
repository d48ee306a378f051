// Stand-in for the Baidu Map SDK's BaiduMap (not served by a registry): keeps the map status, overlays, info window and my-location data of its MapView and hands taps to the click listener.
package com.baidu.mapapi.map

import com.baidu.mapapi.model.LatLng

class BaiduMap internal constructor(private val view: MapView) {
    interface OnMapClickListener {
        fun onMapClick(latLng: LatLng)
        fun onMapPoiClick(mapPoi: MapPoi)
    }

    var mapType = MAP_TYPE_NORMAL
    var isTrafficEnabled = false
    var isMyLocationEnabled = false
    val overlays = mutableListOf<Overlay>()
    var infoWindow: InfoWindow? = null
        private set
    var myLocationData: MyLocationData? = null
        private set
    var myLocationConfiguration: MyLocationConfiguration? = null
        private set
    private var status = MapStatus.Builder().build()
    val mapStatus get() = status
    private var clickListener: OnMapClickListener? = null

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        clickListener = listener
    }

    fun setMapStatus(update: MapStatusUpdate) {
        status = update.status
        view.requestLayout()
        view.invalidate()
    }

    fun setMyLocationData(data: MyLocationData?) {
        myLocationData = data
    }

    fun setMyLocationConfiguration(configuration: MyLocationConfiguration?) {
        myLocationConfiguration = configuration
    }

    fun addOverlay(options: OverlayOptions): Overlay = options.build().also {
        overlays += it
        view.invalidate()
    }

    fun showInfoWindow(window: InfoWindow) {
        infoWindow = window
        view.showView(window.view)
    }

    /** Removes the overlays and the info window. */
    fun clear() {
        overlays.clear()
        infoWindow = null
        view.showView(null)
    }

    internal fun click(latLng: LatLng) {
        clickListener?.onMapClick(latLng)
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
    }
}
