// Stand-in for the Baidu Location SDK's LocationClient and LocationClientOption (not served by a registry): reports the fix that Android's LocationManager holds, with the address of the nearest place of the place table.
package com.baidu.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.baidu.mapapi.search.core.PlaceTable
import java.util.concurrent.CopyOnWriteArrayList

class LocationClientOption {
    enum class LocationMode { Hight_Accuracy }

    var coorType: String = ""
    var locationMode: LocationMode = LocationMode.Hight_Accuracy
    var locationNotify: Boolean = false
    internal var scanSpan = 0
    internal var needAddress = false
    internal var needLocationDescribe = false
    internal var openGps = false
    internal var needDeviceDirect = false

    fun setScanSpan(scanSpan: Int) { this.scanSpan = scanSpan }
    fun setIsNeedAddress(need: Boolean) { needAddress = need }
    fun setIsNeedLocationDescribe(need: Boolean) { needLocationDescribe = need }
    fun setOpenGps(open: Boolean) { openGps = open }
    fun setNeedDeviceDirect(need: Boolean) { needDeviceDirect = need }
}

/**
 * start()/restart() report one fix on the main thread (scanSpan 0, the only value the app sets).
 * Coordinates are passed on as Android gives them (no datum conversion).
 */
class LocationClient(private val context: Context) {
    var locOption = LocationClientOption()
    private val listeners = CopyOnWriteArrayList<BDAbstractLocationListener>()
    private val handler = Handler(Looper.getMainLooper())
    @Volatile
    private var started = false

    fun registerLocationListener(listener: BDAbstractLocationListener) {
        listeners.addIfAbsent(listener)
    }

    fun unRegisterLocationListener(listener: BDAbstractLocationListener) {
        listeners.remove(listener)
    }

    fun start() {
        started = true
        handler.post { report() }
    }

    fun restart() = start()

    fun stop() {
        started = false
        handler.removeCallbacksAndMessages(null)
    }

    private fun report() {
        if (!started) return
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = listOfNotNull(
            LocationManager.GPS_PROVIDER.takeIf { locOption.openGps }, LocationManager.NETWORK_PROVIDER
        )
        // Only the fix Android already holds is read, and no fresh one is ever requested, unlike
        // the SDK's client, which locates actively.
        val fix: Location? = providers.mapNotNull {
            try {
                manager.getLastKnownLocation(it)
            } catch (e: SecurityException) {
                null
            }
        }.maxByOrNull { it.time }
        val location = if (fix == null) {
            BDLocation(locType = 62) // no fix to report
        } else {
            // The address is that of the nearest row of the place table, however far away, rather
            // than a reverse geocode as in the SDK; town and adCode stay empty.
            val place = PlaceTable.nearest(fix.latitude, fix.longitude).takeIf { locOption.needAddress }
            BDLocation(
                locType = if (fix.provider == LocationManager.GPS_PROVIDER) 61 else 161,
                latitude = fix.latitude,
                longitude = fix.longitude,
                radius = fix.accuracy,
                direction = if (locOption.needDeviceDirect) fix.bearing else 0f,
                country = place?.let { "中国" }.orEmpty(),
                province = place?.province.orEmpty(),
                city = place?.city.orEmpty(),
                district = place?.district.orEmpty(),
                street = place?.street.orEmpty(),
                addrStr = place?.address.orEmpty(),
                locationDescribe = place?.takeIf { locOption.needLocationDescribe }?.let { "在${it.name}附近" }.orEmpty()
            )
        }
        listeners.forEach { it.onReceiveLocation(location) }
    }
}
