package core.serve.client

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import core.common.client.AutoAidlBinder
import core.serve.CoreWorkService
import core.serve.ICore
import core.serve.ICoreClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Keeps CoreWorkService bound and hands its events to event(); a null event data arrives as "".
 */
abstract class CoreConnection(private val app: Application) : AutoAidlBinder<ICore>() {

    abstract fun event(code: Int, data: String)

    private val client = object : ICoreClient.Stub() {
        override fun event(code: Int, type: String?) {
            this@CoreConnection.event(code, type ?: "")
        }
    }

    override fun bindService(sc: ServiceConnection) {
        app.bindService(Intent(app, CoreWorkService::class.java), sc, Context.BIND_AUTO_CREATE)
    }

    override fun unbindService(sc: ServiceConnection) {
        app.unbindService(sc)
    }

    override fun asInterface(service: IBinder): ICore = ICore.Stub.asInterface(service)

    override fun onBind() {
        apiRemote.register(client)
    }

    /**
     * The bound service; starts the bind on first use and waits for the connection, which arrives
     * on the main thread. Throws when the service is not connected within 30 seconds.
     */
    suspend fun getServe(): ICore {
        apiRemote?.let { return it }
        start()
        return withTimeoutOrNull(30_000) {
            var serve = apiRemote
            while (serve == null) {
                delay(20)
                serve = apiRemote
            }
            serve
        } ?: throw IllegalStateException("CoreWorkService not connected")
    }
}
