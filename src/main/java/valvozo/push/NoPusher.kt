/*
 * Fallback pusher that needs no vendor service. Registration at once reports the fixed token
 * "none", unregister succeeds at once, init does nothing, and it reports support on every device.
 */
package valvozo.push

import android.app.Application

import valvozo.push.base.AbsPusher
import valvozo.push.base.IRegisterCall
import valvozo.push.base.IUnRegisterCall

class NoPusher : AbsPusher() {

    override fun register(registerCall: IRegisterCall) {
        registerCall.success("none")
    }

    override fun unregister(unRegisterCall: IUnRegisterCall?) {
        unRegisterCall?.success()
    }

    override fun initInner(application: Application) {}

    override fun isSupport(application: Application): Boolean {
        return true
    }
}
