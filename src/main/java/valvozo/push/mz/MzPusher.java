/*
 * Starts Meizu push registration and unregistration with fixed app credentials, queuing each
 * callback with Executor. MzPushReceiver answers the callbacks when the status arrives.
 */
package valvozo.push.mz;

import android.app.Application;

import com.meizu.cloud.pushsdk.PushManager;

import valvozo.push.base.AbsPusher;
import valvozo.push.base.Executor;
import valvozo.push.base.IRegisterCall;
import valvozo.push.base.IUnRegisterCall;

public class MzPusher extends AbsPusher {


    @Override
    public void initInner(Application application) {

    }


    @Override
    public boolean isSupport(Application application) {
        return true;
    }


    /**
     * Unlike the Xiaomi pusher, no cached token is checked, so every call goes to the SDK.
     */
    @Override
    public void register(IRegisterCall callBack) {
        // the callback is answered once the receiver gets the register status
        Executor.execute(callBack);
        PushManager.register(mApplication, "YOUR_MZ_APP_ID", "YOUR_MZ_APP_KEY");
    }

    @Override
    public void unregister(IUnRegisterCall unRegisterCall) {
        // The token is cleared before the SDK confirms, whatever the outcome.
        clearToken();
        Executor.execute(unRegisterCall);
        PushManager.unRegister(mApplication, "YOUR_MZ_APP_ID", "YOUR_MZ_APP_KEY");
    }

}
