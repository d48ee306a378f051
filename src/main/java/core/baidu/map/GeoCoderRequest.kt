/*
 * Runs Baidu reverse geocoding as a suspend call tied to an activity's lifecycle. requestReverse
 * checks the SDK through tryAndInitBaiDuSdk and lazily builds one GeoCoder held in the companion
 * object. getReverseByLock then issues the query and suspends until the listener resumes the
 * stored continuation or a timeout fires. The GeoCoder, the pending continuation and the mutex are
 * shared by every instance, so requests from all owners run one at a time. On an owner's destroy
 * the GeoCoder is released under the same mutex.
 */
package core.baidu.map

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import timber.log.Timber

class GeoCoderRequest(private val mOwner: AppCompatActivity) : LifecycleEventObserver {


    init {
        // Registering here means onStateChanged receives the owner's ON_DESTROY without any caller
        // wiring it up.
        mOwner.lifecycle.addObserver(this)
    }

    // Up to five attempts, each limited to 5 seconds, with a short pause after a failed one
    private suspend fun getReverseByLock(
        geoCoder: GeoCoder,
        latLng: LatLng?
    ): ReverseGeoCodeResult? {
        return withContext(Dispatchers.IO) {
            // Holding the mutex across all attempts keeps mReverseGeoCode pointing at this
            // request's continuation, since the shared listener resumes whichever continuation is
            // stored.
            mMutex.withLock {
                val reverseGeoCodeOption = ReverseGeoCodeOption().location(latLng)
                var reverseGeoCodeResult: ReverseGeoCodeResult? = null
                for (i in 1..5) {
                    reverseGeoCodeResult = try {
                        // On timeout withTimeout throws, the catch turns that into null and the
                        // loop retries; the worst case is five 5000 ms waits plus five 500 ms
                        // pauses, about 27.5 s, because the pause also follows the last attempt.
                        withTimeout(5000) {
                            suspendCancellableCoroutine<ReverseGeoCodeResult?> { continuation ->
                                mReverseGeoCode = continuation
                                if (geoCoder.reverseGeoCode(reverseGeoCodeOption)) {
                                    Timber.i("reverseGeoCode true")
                                } else {
                                    Timber.i("reverseGeoCode false")
                                    if (continuation.isActive) {
                                        // A false return means no callback will arrive, so the
                                        // attempt resumes with null at once instead of waiting out
                                        // the timeout.
                                        continuation.resume(null)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        null
                    }
                    // A result carrying any other error code counts as a failure; after five
                    // failures the last result, null or erroneous, is returned.
                    if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        break
                    }
                    delay(500L)
                }
                reverseGeoCodeResult
            }
        }
    }

    suspend fun requestReverse(latLng: LatLng?): ReverseGeoCodeResult? {
        if (!mOwner.tryAndInitBaiDuSdk()) {
            return null
        }
        // createGeoCoder takes and releases the mutex before getReverseByLock takes it again;
        // Mutex is not reentrant, so the two calls must not be nested.
        createGeoCoder()
        val geoCoder = mGeoCoder ?: return null
        return getReverseByLock(geoCoder, latLng)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_ANY -> {
                // Lifecycle never dispatches ON_ANY to observers, so this branch only logs.
                Timber.i("ON_ANY must not been send by anybody")
            }
            Lifecycle.Event.ON_CREATE -> {}
            Lifecycle.Event.ON_START -> {}
            Lifecycle.Event.ON_RESUME -> {}
            Lifecycle.Event.ON_PAUSE -> {}
            Lifecycle.Event.ON_STOP -> {}
            Lifecycle.Event.ON_DESTROY -> {
                // destroy() waits on the same mutex, so a running request finishes before the
                // GeoCoder is released; NonCancellable lets it wait past the lifecycle scope's
                // cancellation at destroy.
                source.lifecycleScope.launch(NonCancellable) {
                    destroy()
                }
                source.lifecycle.removeObserver(this)
            }
        }
    }

    companion object {
        private val mMutex = Mutex()
        private var mReverseGeoCode: CancellableContinuation<ReverseGeoCodeResult?>? =
            null
        private var mGeoCoder: GeoCoder? = null

        private suspend fun createGeoCoder() {
            withContext(Dispatchers.IO) {
                mMutex.withLock {
                    if (mGeoCoder == null) {
                        mGeoCoder = GeoCoder.newInstance().apply {
                            setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
                                override fun onGetGeoCodeResult(result: GeoCodeResult?) {}

                                override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                                    // The isActive check skips a callback that arrives after the
                                    // attempt has timed out or already been resumed, since
                                    // resuming a continuation twice throws.
                                    if (mReverseGeoCode?.isActive == true) {
                                        mReverseGeoCode?.resume(result)
                                    }
                                }
                            })
                        }
                    }
                }
            }
        }

        private suspend fun destroy() {
            mMutex.withLock {
                mGeoCoder?.destroy()
                // Clearing the field lets the next requestReverse build a fresh GeoCoder.
                mGeoCoder = null
                mReverseGeoCode = null
            }
        }
    }
}
