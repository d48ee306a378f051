/*
 * Runs Baidu map POI searches in a city as suspending calls tied to an activity's lifecycle.
 * requestByCity checks the SDK, lazily builds one PoiSearch shared through the companion, then on
 * the IO dispatcher, under the shared mutex, stores a continuation in mPoiResult that the search
 * listener resumes. Failed or timed-out attempts are retried. When the activity is destroyed,
 * destroy releases the shared PoiSearch under the same mutex, so the next createPoiSearch builds a
 * fresh one.
 */
package core.baidu.map

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import core.common.JSON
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

/**
 * Registers itself as a lifecycle observer at construction, so only ON_DESTROY of the owning
 * activity triggers cleanup.
 */
class PoiSearchRequest(private val mOwner: AppCompatActivity) : LifecycleEventObserver {
    init {
        mOwner.lifecycle.addObserver(this)
    }

    /**
     * Returns null when tryAndInitBaiDuSdk reports false or no PoiSearch exists; otherwise returns
     * whatever the retry loop ends with.
     */
    suspend fun requestByCity(option: PoiCitySearchOption): PoiResult? {
        if (!mOwner.tryAndInitBaiDuSdk()) {
            return null
        }
        createPoiSearch()
        return mPoiSearch?.let { lockGetRequestWithCity(it, option) }
    }

    @Suppress("SameParameterValue")
    private suspend fun lockGetRequestWithCity(
        poiSearch: PoiSearch,
        option: PoiCitySearchOption,
    ): PoiResult? = withContext(Dispatchers.IO) {
        // The lock is held across all attempts and pauses, so another search or destroy waits up
        // to about 5 × 10 s + 5 × 0.5 s = 52.5 s.
        mMutex.withLock {
            var result: PoiResult? = null
            // Up to five attempts, each limited to 10 s, with a short pause after a failed one
            for (i in 1..5) {
                result = try {
                    withTimeout(10000L) {
                        // The continuation is published before the search starts so onGetPoiResult
                        // can resume it; when searchInCity returns false no callback is expected,
                        // so it resumes with null at once.
                        suspendCancellableCoroutine { continuation ->
                            mPoiResult = continuation
                            if (poiSearch.searchInCity(option)) {
                                Timber.i("searchInCity true")
                            } else {
                                Timber.i("searchInCity false")
                                // Resuming an already completed continuation would throw, hence
                                // the isActive check.
                                if (continuation.isActive) {
                                    continuation.resume(null)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A timeout surfaces here as an exception and counts as a failed attempt, like
                    // a null result.
                    null
                }
                // A result carrying any error code other than NO_ERROR is also retried; after the
                // fifth failure the last value, null or the error result, is returned.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    delay(500L)
                    continue
                } else {
                    break
                }
            }
            Timber.i(result?.let { JSON.toJson(it) })
            result
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                // destroy must suspend for mMutex, so it is launched instead of called directly;
                // NonCancellable lets it finish after the lifecycle scope is cancelled at destroy.
                source.lifecycleScope.launch(NonCancellable) {
                    destroy()
                }
                source.lifecycle.removeObserver(this)
            }

            Lifecycle.Event.ON_ANY -> {
                Timber.i("ON_ANY must not been send by anybody")
            }

            else -> {

            }
        }
    }

    companion object {
        /**
         * Companion state is shared by every instance, so all activities use one PoiSearch and one
         * pending continuation.
         */
        var mPoiSearch: PoiSearch? = null
        val mMutex = Mutex()
        var mPoiResult: CancellableContinuation<PoiResult?>? = null
            private set

        suspend fun createPoiSearch() {
            withContext(Dispatchers.IO) {
                mMutex.withLock {
                    // Only the first call creates and wires the listener; later calls reuse the
                    // instance until destroy clears it.
                    if (mPoiSearch == null) {
                        mPoiSearch = PoiSearch.newInstance()
                        mPoiSearch?.setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {
                            override fun onGetPoiResult(result: PoiResult?) {
                                Timber.i("onGetPoiResult ${result?.let { JSON.toJson(it) }}")
                                // A callback arriving after a timeout finds the continuation
                                // cancelled and is dropped.
                                if (mPoiResult?.isActive == true) {
                                    mPoiResult?.resume(result)
                                }
                            }

                            override fun onGetPoiDetailResult(result: PoiDetailResult?) {
                                TODO("Not yet implemented")
                            }

                            override fun onGetPoiDetailResult(result: PoiDetailSearchResult?) {}
                            override fun onGetPoiIndoorResult(result: PoiIndoorResult?) {}
                        })
                    }
                }
            }
        }

        suspend fun destroy() {
            // Taking the mutex makes destruction wait for an in-progress search loop to finish.
            mMutex.withLock {
                mPoiSearch?.destroy()
                mPoiSearch = null
                mPoiResult = null
            }
        }
    }
}
