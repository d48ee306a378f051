/*
 * Huawei push provider built on HMSAgent. Registration never reports success itself: it queues the
 * caller in Executor and asks for a token, and success arrives later when the push receiver gets
 * that token. Only a nonzero return code is reported here. Unregistering passes the cached token
 * to deleteToken and clears it locally when the return code is zero.
 */
package valvozo.push.hw;

import android.app.Application;
import android.text.TextUtils;

import com.huawei.android.hms.agent.DCodeError;
import com.huawei.android.hms.agent.HMSAgent;

import valvozo.push.base.AbsPusher;
import valvozo.push.base.Executor;
import valvozo.push.base.IRegisterCall;
import valvozo.push.base.IUnRegisterCall;

public class HwPusher extends AbsPusher {

    @Override
    public boolean isSupport(Application application) {
        return true;
    }

    @Override
    public void initInner(Application application) {
        if (application != null) {
            HMSAgent.init(application);
        }
    }


    @Override
    public void register(final IRegisterCall registerCall) {
        Executor.execute(registerCall);
        HMSAgent.Push.getToken(rtnCode -> {
            // A nonzero code fails every queued registration, not only this one; with a null
            // callback, none of them are told.
            if (registerCall != null && rtnCode != 0) {
                Executor.notifyRegisterError(rtnCode, DCodeError.error(rtnCode));
            }
        });
    }

    @Override
    public void unregister(final IUnRegisterCall unRegisterCall) {
        final String token = getToken();
        // There is nothing registered to delete, so this counts as success without contacting the
        // service.
        if (TextUtils.isEmpty(token)) {
            if (unRegisterCall != null) {
                unRegisterCall.success();
            }
            return;
        }
        HMSAgent.Push.deleteToken(token, rtnCode -> {
            // The cached token is cleared on a zero return code, with or without a callback.
            if (rtnCode == 0) {
                clearToken();
            }
            if (unRegisterCall != null) {
                if (rtnCode == 0) {
                    unRegisterCall.success();
                } else {
                    unRegisterCall.error(rtnCode, DCodeError.error(rtnCode));
                }
            }
        });
    }
}
