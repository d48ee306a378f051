/*
 * A bound service that returns one ICoreStub binder to every client. The binder is created lazily
 * on the first bind, with the application and the coroutine context of the service's lifecycle.
 */
package core.serve

import android.content.Intent
import android.os.IBinder

import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope

import core.serve.stub.ICoreStub

import timber.log.Timber

class CoreWorkService : LifecycleService() {

    private val mBinder by lazy { ICoreStub(application, lifecycleScope.coroutineContext) }

    override fun onBind(intent: Intent): IBinder {
        Timber.i("CoreWorkService-> onBind ")
        super.onBind(intent)
        return mBinder
    }
}
