/*
 * Turns the Baidu LocationClient's callback into a suspending, retried location request tied to an
 * activity's lifecycle. request initializes the SDK and builds one shared client under mMutex.
 * requestInner then runs up to five attempts, each suspending on a continuation that requestStart
 * queues and the listener resumes. mMutex guards the continuation queue and mActive, which keep a
 * fix already in flight from being triggered twice. On destroy the observer detaches, the listener
 * is unregistered and the client is stopped.
 */
package core.baidu.map

import android.annotation.SuppressLint
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import timber.log.Timber

/**
 * Registers itself as a lifecycle observer on construction so that ON_DESTROY can tear down the
 * client.
 */
class LocationRequest(private val mOwner: AppCompatActivity) : LifecycleEventObserver {

    init {
        mOwner.lifecycle.addObserver(this)
    }

    /**
     * Set on ON_DESTROY; once true, requestStart returns without queuing anything or touching the
     * client.
     */
    private var destroy = false
    /**
     * True while a fix is pending from start or restart. The listener clears it after resuming
     * waiters, and requestInner clears it after each attempt.
     */
    internal var mActive = false

    private var mLocationClient: LocationClient? = null
    /**
     * Waiters for the next fix, all resumed by one callback; changed only while holding mMutex.
     */
    internal val mRequestLocation = LinkedList<CancellableContinuation<BDLocation>>()
    internal val mMutex = Mutex()

    @SuppressLint("MissingPermission")    //定位初始化
    internal suspend fun createLocationClient() = withContext(Dispatchers.IO) {
        mMutex.withLock {
            // The null check inside the lock lets concurrent request calls share a single client.
            if (mLocationClient == null) {
                Timber.i("createLocationClient ${Thread.currentThread().name}")
                val client = LocationClient(mOwner.application)
                val mOption = LocationClientOption()
                mOption.coorType = "bd09ll"
                mOption.setScanSpan(0) // 设置为0表示只定位一次
                mOption.setIsNeedAddress(true) //可选，设置是否需要地址信息，默认不需要
                mOption.setNeedDeviceDirect(false) //可选，设置是否需要设备方向结果
                mOption.setIsNeedLocationDescribe(true) //可选，设置是否需要地址描述
                mOption.locationMode = LocationClientOption.LocationMode.Hight_Accuracy //可选，设置定位模式，默认高精度,LocationMode.Hight_Accuracy：高精度; LocationMode. Battery_Saving：低功耗; LocationMode. Device_Sensors：仅使用设备;
                mOption.setOpenGps(true) //设置打开gps
                mOption.locationNotify = true // 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
                client.locOption = mOption
                client.registerLocationListener(listener)
                mLocationClient = client
            }
        }
    }

    private val listener = object : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            Timber.i("createLocationClient ${Thread.currentThread().name}")
            // Moves onto a coroutine so the SDK callback thread never waits on the mutex; the work
            // is dropped if the activity's scope is cancelled.
            mOwner.lifecycleScope.launch(Dispatchers.IO) {
                mMutex.withLock {
                    mRequestLocation.run {
                        //回调同步异步
                        val iterator = this.iterator()
                        while (iterator.hasNext()) {
                            // Every queued waiter gets the same location, so three pending
                            // attempts resolve from one fix and the queue ends empty.
                            iterator.next().resumeWith(Result.success(location))
                            iterator.remove()
                        }
                    }
                    mActive = false
                }
            }
        }
    }

    /**
     * False until the first request and again after requestStop; it decides between start and
     * restart.
     */
    private val mRequestStart = AtomicBoolean(false)

    @SuppressLint("MissingPermission")
    internal fun LocationClient.requestStart(cancellableContinuation: CancellableContinuation<BDLocation>) {
        mOwner.lifecycleScope.launch(Dispatchers.IO) {
            if (destroy) {
                Timber.i("requestStart destroy $destroy  ${Thread.currentThread().name}")
                return@launch
            }
            Timber.i("requestStart $destroy  ${Thread.currentThread().name}  mRequestLocation=> ${mRequestLocation.size}")
            mMutex.withLock {
                mRequestLocation.add(cancellableContinuation)
                // The first attempt flips false to true and calls start. A retry after a timeout
                // finds true and, because mActive was reset, calls restart.
                if (mRequestStart.compareAndSet(false, true)) {
                    Timber.i("requestStart start ${Thread.currentThread().name} $mActive")
                    if (!mActive) {
                        mActive = true
                        this@requestStart.start()
                    }
                } else {
                    Timber.i("requestStart requestLocation ${Thread.currentThread().name} $mActive")
                    if (!mActive) {
                        mActive = true
                        this@requestStart.restart()
                    }
                }
                Unit
            }
        }
    }

    internal fun LocationClient.requestStop() {
        // Only the call that flips the flag stops the client, so stopping again on destroy after
        // requestInner already stopped it does nothing.
        if (mRequestStart.compareAndSet(true, false)) {
            stop()
            Timber.i("requestStop  ${Thread.currentThread().name} ${mRequestLocation.size} ${mRequestStart.get()}")
        }
    }

    internal suspend fun requestInner(locationClient: LocationClient): BDLocation? = withContext(Dispatchers.IO) {
        var location: BDLocation? = null

        // Five attempts of up to 5 s each, plus 500 ms after each failed one, give about 27.5 s
        // before null is returned.
        for (count in 1..5) {
            location = try {
                withTimeout(5000L) {
                    suspendCancellableCoroutine<BDLocation> { cancellableContinuation ->
                        locationClient.requestStart(cancellableContinuation)
                    }
                }
            } catch (e: Exception) {
                null
            }
            // Resets the in-flight flag so the next attempt's requestStart triggers the client
            // again even if no callback arrived.
            mMutex.withLock {
                mActive = false
            }
            location?.print()
            //检查定位结果
            if (!location?.addrStr.isNullOrEmpty()) {
                break
            }
            location = null
            delay(500)
        }
        Timber.i("request end")
        // Runs on both success and exhaustion, so the next request begins with start again.
        locationClient.requestStop()  // 退出循环时注销定位
        location
    }

    suspend fun request(): BDLocation? = withContext(Dispatchers.IO) {
        //初始化SDK
        if (!mOwner.tryAndInitBaiDuSdk()) return@withContext null

        createLocationClient()

        val locationClient = mLocationClient ?: return@withContext null

        return@withContext requestInner(locationClient)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                destroy = true
                source.lifecycle.removeObserver(this)
                // Unregistering before stopping means no later fix reaches the queue.
                mLocationClient?.unRegisterLocationListener(listener)
                mLocationClient?.requestStop()
            }
            Lifecycle.Event.ON_ANY -> {
                Timber.i("ON_ANY must not been send by anybody")
            }
            else -> {

            }
        }
    }
}
