/*
 * Shows a Baidu map where the user picks a place from the map, a point of interest, the device
 * location or a search result, then hands the chosen Location back to the caller. The starting
 * Location comes from the "data" extra. Each pick either comes from a location request (convert or
 * wrap) or is reverse geocoded and merged into mLocation with wrap. updateMapState then centres
 * the map, drops a marker and shows the address above it. The map view is built only after
 * tryAndInitBaiDuSdk returns true, so mBaiDuMap stays null until then and any earlier
 * updateMapState call draws nothing.
 */
package core.baidu.map.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import core.baidu.map.GeoCoderRequest
import core.baidu.map.LocationRequest
import core.baidu.map.R
import core.baidu.map.convert
import core.baidu.map.createLatLng
import core.baidu.map.databinding.ActivityBaiduMapBinding
import core.baidu.map.print
import core.baidu.map.tryAndInitBaiDuSdk
import core.baidu.map.vo.Location
import core.baidu.map.wrap
import core.widget.viewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class ActivityBaiDuMap : AppCompatActivity() {

    private val mBinding by viewBinding<ActivityBaiduMapBinding>()
    var mapView: MapView? = null
    /**
     * Set only after SDK initialisation succeeds; every map call goes through a null-safe access,
     * so nothing is drawn before that.
     */
    var mBaiDuMap: BaiduMap? = null
    /**
     * The place being edited and later returned; it may be null when the caller sent no "data"
     * extra.
     */
    var mLocation: Location? = null
    private val mGeoCoderRequest: GeoCoderRequest = GeoCoderRequest(this)
    val mLocationRequest = LocationRequest(this)
    /**
     * Loaded on the first updateMapState call, reused for every later marker, and recycled in
     * onDestroy.
     */
    private var mBitmapDescriptor: BitmapDescriptor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mLocation = intent.getParcelableExtra("data")

        // A device fix becomes the whole Location when none exists yet; otherwise wrap merges it
        // into the existing one, which keeps its callback.
        mBinding.btnMyLocation.setOnClickListener {
            Timber.i("request btnMyLocation")
            lifecycleScope.launch {
                mLocationRequest.request()?.let {
                    if (mLocation == null) {
                        mLocation = it.convert()
                    } else {
                        mLocation?.wrap(it)
                    }
                    mLocation?.let { updateMapState(it) }
                }
            }
        }

        // Runs onCreateOptionsMenu again now that mLocation is read, because the menu depends on
        // mLocation.callback.
        this.invalidateOptionsMenu()
        // Defers SDK setup and map creation until the activity has reached at least the started
        // state.
        lifecycleScope.launchWhenStarted {
            if (tryAndInitBaiDuSdk()) {
                layoutForMapView()
                mBaiDuMap = mapView?.map
                mBaiDuMap?.mapType = BaiduMap.MAP_TYPE_NORMAL//普通图
                mBaiDuMap?.isTrafficEnabled = true //开启交通图
                mBaiDuMap?.setOnMapClickListener(object : BaiduMap.OnMapClickListener {
                    override fun onMapClick(latLng: LatLng) {
                        requestReverse(latLng)
                    }

                    override fun onMapPoiClick(mapPoi: MapPoi) {
                        mapPoi.position?.let {
                            requestReverse(it)
                        }
                    }
                })

                // Initial positioning: nothing happens without a starting Location. A latitude or
                // longitude of zero or below (for example 0.0, 116.4) counts as unset and is
                // replaced by a device fix. Otherwise the given coordinates are reverse geocoded
                // so the address gets filled in before drawing.
                lifecycleScope.launch {
                    if (mLocation == null) return@launch
                    if (mLocation!!.latitude <= 0 || mLocation!!.longitude <= 0) {
                        mLocationRequest.request()?.let {
                            it.print()
                            if (mLocation == null) {
                                mLocation = it.convert()
                            } else {
                                mLocation?.wrap(it)
                            }
                            mLocation?.let { updateMapState(it) }
                        }
                        return@launch
                    }
                    requestReverse(mLocation!!.createLatLng())
                }
            }
        }
    }

    /**
     * Creates the map view in code rather than in the layout and stretches it over mapLayout, so
     * the SDK is touched only after initialisation.
     */
    fun layoutForMapView() {
        mapView = MapView(this)
        mapView?.isClickable = true
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        mapView?.let {
            mBinding.mapLayout.addView(it, params)
        }
    }

    /**
     * The geocode result is merged only into an existing mLocation; when mLocation is null the
     * result is dropped and the map is not redrawn.
     */
    fun requestReverse(latLng: LatLng) {
        lifecycleScope.launch {
            mGeoCoderRequest.requestReverse(latLng)?.let {
                mLocation?.wrap(it)
                mLocation?.let { location -> updateMapState(location) }
            }
        }
    }

    /**
     * Inflates the complete and search actions only when the Location carries a non-empty
     * callback. Returning true still shows the menu even when nothing was inflated.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        mLocation?.callback?.run {
            if (this.isNotEmpty()) {
                menuInflater.inflate(R.menu.menu_map, menu)
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> return run {
                onBackPressed()
                true
            }
            // Returns the Location as "data" and its callback as "call". When mLocation is null no
            // result is set before finish. An exception while building the result is logged, and
            // the activity finishes anyway.
            R.id.action_complete -> return run {
                try {
                    mLocation?.let { location ->
                        Intent().apply {
                            putExtra("data", location)
                            putExtra("call", location.callback)
                            setResult(Activity.RESULT_OK, this)
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }
                finish()
                true
            }
            // Request code 16 must match the branch in onActivityResult; the current city, when
            // known, is passed to the search screen.
            R.id.action_search -> return run {
                val i = Intent(this, ActivityBaiDuMapSearch::class.java)
                mLocation?.city?.let {
                    i.putExtra("city", it)
                }
                startActivityForResult(i, 16)
                true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sets a cancelled result explicitly before the default back handling closes the activity.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    /**
     * Releases the map view and the cached marker bitmap.
     */
    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
        mBitmapDescriptor?.recycle()
    }

    /**
     * Moves to the main thread because every step touches the map or creates a view. It centres
     * the map on the location at zoom 18, clears earlier overlays so only one marker remains, and
     * shows the address in an info window over the marker.
     */
    suspend fun updateMapState(location: Location) {
        withContext(Dispatchers.Main) {
            mBaiDuMap?.run {
                val latLng = location.createLatLng()
                //定义地图状态
                val mMapStatus = MapStatus.Builder()
                        .target(latLng)
                        .zoom(18f)
                        .build()
                //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
                val mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus)

                mBaiDuMap?.setMapStatus(mMapStatusUpdate)

                // The built-in location layer is switched off, so the location data and
                // configuration set below do not draw anything; the marker drawn next marks the
                // position.
                mBaiDuMap?.isMyLocationEnabled = false //关闭定位图层, 直接使用Marker点绘制针头图形

                //构造定位数据
                val locationData = MyLocationData.Builder()
                        .accuracy(location.radius)
                        .direction(location.direction)
                        .latitude(location.latitude)
                        .longitude(location.longitude)
                        .build()
                //设置定位数据
                mBaiDuMap?.setMyLocationData(locationData)

                //配置定位图层显示方式
                val config = MyLocationConfiguration(null, true, null)
                mBaiDuMap?.setMyLocationConfiguration(config)

                if (mBitmapDescriptor == null) {
                    mBitmapDescriptor = BitmapDescriptorFactory
                            .fromResource(R.mipmap.icon_gcoding)
                }

                //构建MarkerOption，用于在地图上添加Marker
                val markerOptions = MarkerOptions()
                        .position(latLng)
                        .icon(mBitmapDescriptor)

                //在地图上添加Marker，并显示
                clear()

                // Adding MarkerOptions gives back the Marker whose position anchors the info
                // window; the clear() call above removes the previous marker and window.
                val marker = mBaiDuMap?.addOverlay(markerOptions) as Marker

                //文本 view 对象
                val tv = Button(applicationContext)
                tv.text = location.address
                tv.setTextColor(Color.WHITE)
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)

                val position = marker.position
                // A negative y offset equal to the icon height lifts the window above the pin: a
                // 60 px icon gives -60, and a missing bitmap gives 0.
                val infoWindow = InfoWindow(tv, position, -(mBitmapDescriptor?.bitmap?.height
                        ?: 0))
                showInfoWindow(infoWindow)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // A search result arrives as a PoiInfo under "data"; its coordinates are reverse
            // geocoded like a map tap. Other request codes and results that are not OK go to the
            // default handling.
            16 -> if (resultCode == Activity.RESULT_OK) {
                try {
                    if (data != null) {
                        val info = data.getParcelableExtra<PoiInfo>("data")
                        info?.location?.run {
                            requestReverse(this)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
