// Stand-in for the Baidu Map SDK's overlay types (Overlay, Marker, MarkerOptions, InfoWindow, MapPoi, BitmapDescriptor and its factory; not served by a registry).
package com.baidu.mapapi.map

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.model.LatLng

open class Overlay

class Marker internal constructor(val position: LatLng, val icon: BitmapDescriptor?) : Overlay()

abstract class OverlayOptions {
    internal abstract fun build(): Overlay
}

class MarkerOptions : OverlayOptions() {
    private var position: LatLng? = null
    private var icon: BitmapDescriptor? = null
    fun position(position: LatLng) = apply { this.position = position }
    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }
    override fun build() = Marker(checkNotNull(position) { "marker position not set" }, icon)
}

/** [view] shown at [position], moved up by -[yOffset] pixels. */
class InfoWindow(val view: View, val position: LatLng, val yOffset: Int)

class MapPoi(val name: String?, val position: LatLng?)

class BitmapDescriptor internal constructor(bitmap: Bitmap?) {
    var bitmap: Bitmap? = bitmap
        private set

    fun recycle() {
        bitmap?.recycle()
        bitmap = null
    }
}

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromResource(resId: Int) = BitmapDescriptor(
        BitmapFactory.decodeResource(checkNotNull(SDKInitializer.context) { "SDK not initialized" }.resources, resId)
    )
}
