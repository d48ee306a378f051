// Stand-in for the Baidu Map SDK's map state types (MapStatus, MapStatusUpdate and its factory, MyLocationData, MyLocationConfiguration; not served by a registry).
package com.baidu.mapapi.map

import com.baidu.mapapi.model.LatLng

/**
 * Only a target and a zoom are held; the SDK's MapStatus also carries rotation and overlook, which
 * this stub drops.
 */
class MapStatus internal constructor(val target: LatLng, val zoom: Float) {
    class Builder {
        private var target = LatLng(0.0, 0.0)
        private var zoom = 12f
        fun target(target: LatLng) = apply { this.target = target }
        fun zoom(zoom: Float) = apply { this.zoom = zoom }
        fun build() = MapStatus(target, zoom)
    }
}

class MapStatusUpdate internal constructor(internal val status: MapStatus)

object MapStatusUpdateFactory {
    @JvmStatic
    fun newMapStatus(status: MapStatus) = MapStatusUpdate(status)
}

class MyLocationData internal constructor(
    val latitude: Double, val longitude: Double, val accuracy: Float, val direction: Float
) {
    class Builder {
        private var latitude = 0.0
        private var longitude = 0.0
        private var accuracy = 0f
        private var direction = 0f
        fun latitude(latitude: Double) = apply { this.latitude = latitude }
        fun longitude(longitude: Double) = apply { this.longitude = longitude }
        fun accuracy(accuracy: Float) = apply { this.accuracy = accuracy }
        fun direction(direction: Float) = apply { this.direction = direction }
        fun build() = MyLocationData(latitude, longitude, accuracy, direction)
    }
}

class MyLocationConfiguration(
    val locationMode: LocationMode?, val enableDirection: Boolean, val customMarker: BitmapDescriptor?
) {
    enum class LocationMode { NORMAL }
}
