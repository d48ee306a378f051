/*
 * Adapts the Xiaomi push client to the AbsPusher contract. Register reuses a cached token or asks
 * the SDK, and the SDK's answer reaches MiPusherReceiver. Unregister drops the token and reports
 * success at once.
 */
package valvozo.push.mi;

import android.app.Application;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;

import valvozo.push.base.AbsPusher;
import valvozo.push.base.Executor;
import valvozo.push.base.IRegisterCall;
import valvozo.push.base.IUnRegisterCall;

public class MiPusher extends AbsPusher {

    @Override
    public void initInner(Application application) {

    }

    /**
     * Reports support on every device, with no check of the application.
     */
    @Override
    public boolean isSupport(Application application) {
        return true;
    }


    @Override
    public void register(final IRegisterCall callBack) {
        String token = getToken();
        if (TextUtils.isEmpty(token)){
            // the callback is answered once the receiver gets the register result
            Executor.execute(callBack);
            MiPushClient.registerPush(mApplication, BuildConfig.AppId, BuildConfig.AppKey);
        }else {
            callBack.success(token);
        }
    }

    /**
     * Succeeds right after asking the SDK, without waiting for any result; a null callback is
     * allowed.
     */
    @Override
    public void unregister(IUnRegisterCall unRegisterCall) {
        clearToken();
        MiPushClient.unregisterPush(mApplication);
        if (unRegisterCall != null) {
            unRegisterCall.success();
        }
    }


}
