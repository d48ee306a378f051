/*
 * Bridges the Baidu location SDK to the app's Location value: it converts or copies BDLocation,
 * reverse-geocode results and LatLng into Location, logs either form through Timber, and turns
 * callback APIs into suspending calls. tryAndInitBaiDuSdk is the entry point. On the main thread
 * and under mMutexBaiDu, it prompts the user to enable GPS with waitForConfirm, then requests
 * permissions. It calls SDKInitializer.initialize on each of its three exits from the locked
 * block, and returns true only when GPS is on (or no LocationManager is available) and the
 * permission request succeeds.
 */
package core.baidu.map

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.baidu.location.BDLocation
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult

import core.baidu.map.vo.Location
import core.permission.Permission
import core.request.requestIntent

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import timber.log.Timber

/**
 * Held by tryAndInitBaiDuSdk for its whole prompt-and-initialize sequence, so a second caller
 * suspends at withLock until the first finishes. Mutex is not reentrant, so re-entering
 * tryAndInitBaiDuSdk from inside the locked block would suspend forever.
 */
val mMutexBaiDu = Mutex()

// Returns null when the block times out or fails.
suspend inline fun <T> catchSuspendCancellableCoroutineWithTimeOut(
    timeout: Long,
    crossinline block: (CancellableContinuation<T>) -> Unit
): T? {
    // withTimeout signals expiry with TimeoutCancellationException, an Exception, so an expired
    // timeout and a failing block both end up as null here.
    return try {
        withTimeout(timeout) {
            suspendCancellableCoroutine<T> {
                // block must resume the continuation, typically from an SDK callback. For example,
                // with timeout 5000 and a callback that never fires, the caller gets null after
                // five seconds.
                block(it)
            }
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * area joins province, city and district with no separator, so "A", "B", "C" gives "ABC".
 */
fun BDLocation.convert() = Location(
    locType = this.locType,
    radius = this.radius,
    direction = this.direction,
    country = this.country,
    province = this.province,
    city = this.city,
    town = this.town,
    district = this.district,
    street = this.street,
    latitude = this.latitude,
    longitude = this.longitude,
    address = this.addrStr,
    locationDescribe = this.locationDescribe,
    area = this.province + this.city + this.district
)

/**
 * Unlike Location.print, this also logs adCode, which Location does not carry.
 */
fun BDLocation.print() {
    Timber.i("============================= BDLocation ===================================")
    Timber.i("详细地址信息：${this.addrStr}")
    Timber.i("位置描述：${this.locationDescribe}")
    Timber.i("国家: ${this.country}")
    Timber.i("省份：${this.province}")
    Timber.i("城市：${this.city}")
    Timber.i("区县：${this.district}")
    Timber.i("街道：${this.street}")
    Timber.i("AdCode：${this.adCode}")
    Timber.i("乡镇：${this.town}")
    Timber.i("纬度：${this.latitude}")
    Timber.i("经度：${this.longitude}")
    Timber.i("定位精度：${this.radius}")
    Timber.i("错误返回码：${this.locType}")
    Timber.i("================================================================")
}

fun Location.print() {
    Timber.i("================================ Location ================================")
    Timber.i("详细地址信息：${this.address}")
    Timber.i("位置描述：${this.locationDescribe}")
    Timber.i("国家: ${this.country}")
    Timber.i("省份：${this.province}")
    Timber.i("城市：${this.city}")
    Timber.i("区县：${this.district}")
    Timber.i("街道：${this.street}")
    Timber.i("乡镇：${this.town}")
    Timber.i("纬度：${this.latitude}")
    Timber.i("经度：${this.longitude}")
    Timber.i("错误返回码：${this.locType}")
    Timber.i("================================================================")
    Timber.i("")
}

/**
 * A null receiver still prints the header and footer with its index plus blank lines, so the
 * entries of an indexed log stay aligned.
 */
fun Location?.print(index: Int) {
    if (this == null) {
        Timber.i("============================= Location $index===================================")
        Timber.i("")
        Timber.i("")
        Timber.i("")
        Timber.i("==============================$index==================================")
    } else {
        Timber.i("============================= Location $index===================================")
        Timber.i("详细地址信息：${this.address}")
        Timber.i("位置描述：${this.locationDescribe}")
        Timber.i("国家: ${this.country}")
        Timber.i("省份：${this.province}")
        Timber.i("城市：${this.city}")
        Timber.i("区县：${this.district}")
        Timber.i("街道：${this.street}")
        Timber.i("乡镇：${this.town}")
        Timber.i("纬度：${this.latitude}")
        Timber.i("经度：${this.longitude}")
        Timber.i("错误返回码：${this.locType}")
        Timber.i("==============================$index==================================")
    }
    Timber.i("")
}

fun Location.createLatLng() = LatLng(latitude, longitude)
/**
 * Copies the same fields as convert, but mutates this instance in place instead of building a new
 * one.
 */
fun Location.wrap(location: BDLocation) {
    locType = location.locType
    radius = location.radius
    direction = location.direction
    country = location.country
    province = location.province
    city = location.city
    town = location.town
    district = location.district
    street = location.street
    latitude = location.latitude
    longitude = location.longitude
    address = location.addrStr
    locationDescribe = location.locationDescribe
    // Reads the province, city and district values just assigned above, so area always matches the
    // new location.
    area = province + city + district
}

/**
 * locType, radius and direction are not touched and keep their earlier values.
 */
fun Location.wrap(result: ReverseGeoCodeResult) {
    country = result.addressDetail.countryName
    province = result.addressDetail.province
    city = result.addressDetail.city
    town = result.addressDetail.town
    district = result.addressDetail.district
    street = result.addressDetail.street
    address = result.address
    // The location description is taken from addressDetail.direction.
    locationDescribe = result.addressDetail.direction
    latitude = result.location.latitude
    longitude = result.location.longitude
    area = province + city + district
}

/**
 * Only the coordinates change; every address field keeps its previous value.
 */
fun Location.wrap(latLng: LatLng) {
    latitude = latLng.latitude
    longitude = latLng.longitude
}

// Shows a dialog and, on confirm, runs the action; resumes with null on cancel or failure.
suspend inline fun <T> AppCompatActivity.waitForConfirm(
    message: String,
    btnTxt: String,
    crossinline action: suspend CoroutineScope.() -> T
) = withContext(Dispatchers.Main) {
    // The continuation is resumed either from the positive button, after action completes, or from
    // the cancel listener. Each path checks isActive so that only one resume can take effect.
    suspendCancellableCoroutine<T> { continuation ->
        AlertDialog.Builder(this@waitForConfirm)
            .setMessage(message)
            .setPositiveButton(btnTxt) { _, _ ->
                Timber.i("waitForConfirm=> setClickListener")
                // launch runs in the withContext scope, which lets the suspending action start
                // from a plain click callback.
                launch {
                    val result = try {
                        Result.success(action())
                    } catch (e: Exception) {
                        // A failing action is reported as a null result rather than an exception.
                        Result.success(null as T)
                    }
                    if (continuation.isActive) {
                        continuation.resumeWith(result)
                    }
                }
            }.setOnCancelListener {
                if (continuation.isActive) {
                    continuation.resumeWith(Result.success(null as T))
                }
                Timber.i("waitForConfirm=> setOnCancelListener")
            }.show()
    }

}

suspend fun AppCompatActivity.tryAndInitBaiDuSdk(): Boolean {
    return withContext(Dispatchers.Main) {
        Timber.i("tryAndInitBaiDuSdk start")
        mMutexBaiDu.withLock {

            val locationManager = getSystemService(Context.LOCATION_SERVICE)
            if (locationManager is LocationManager) {
                val gpsProvider = LocationManager.GPS_PROVIDER
                if (!locationManager.isProviderEnabled(gpsProvider)) {
                    // Suspends until the dialog is cancelled or the confirm action, which opens
                    // the location settings screen, returns.
                    waitForConfirm("获取位置信息，需要开启位置服务!", "去开启") {
                        this@tryAndInitBaiDuSdk.requestIntent(
                            Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        )
                    }
                    Timber.i("waitForConfirm=>end")
                }
                // Checked again because the user may have enabled GPS from the settings screen.
                if (!locationManager.isProviderEnabled(gpsProvider)) {
                    Toast.makeText(this@tryAndInitBaiDuSdk, "请打开位置服务!", Toast.LENGTH_SHORT)
                        .show()
                    // The SDK is initialized even on this failure path before false is returned.
                    SDKInitializer.initialize(applicationContext)
                    // Leaves withLock early, and withLock still releases the mutex, but the "end"
                    // log below is skipped.
                    return@withContext false
                }
            }
            val permission = Permission(this@tryAndInitBaiDuSdk)
            val granted = permission.request(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
                )
            )
            // On refusal the SDK is still initialized, but the caller receives false.
            if (!granted) {
                Toast.makeText(this@tryAndInitBaiDuSdk, "请授权后重试!", Toast.LENGTH_SHORT).show()
                SDKInitializer.initialize(applicationContext)
                return@withContext false
            } else {
                SDKInitializer.initialize(applicationContext)
            }
        }
        Timber.i("tryAndInitBaiDuSdk end")
        // Reached only after the GPS check passed, or was skipped, and the permission request
        // returned true.
        true
    }
}
