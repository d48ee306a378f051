// Stand-in for the Baidu Map SDK's LatLng (not served by a registry): a point in degrees.
package com.baidu.mapapi.model

class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double) {
    override fun toString() = "LatLng(latitude=$latitude, longitude=$longitude)"
}
