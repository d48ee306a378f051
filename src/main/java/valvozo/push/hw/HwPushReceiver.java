/*
 * Handles events from the Huawei push SDK's receiver base class. A token callback stores the token
 * and completes every pending registration. Message payloads are decoded as UTF-8 and handed to
 * the message acceptor. Every override also logs and calls the superclass method.
 */
package valvozo.push.hw;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;

import java.nio.charset.StandardCharsets;

import timber.log.Timber;

import valvozo.push.base.Executor;

public class HwPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
        // Saved before notifying, so a register callback that calls getToken sees the new value.
        HwPusher.setToken(context, token);
        Executor.notifyRegisterSuccess(token);
        Timber.e("HwPushReceiver onToken(1,2): %s", token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        Timber.e("HwPushReceiver onPushMsg %s", new String(msg, StandardCharsets.UTF_8));
        Executor.executeAccept(new String(msg, StandardCharsets.UTF_8));
        return super.onPushMsg(context, msg, bundle);
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        Timber.e("HwPushReceiver onEvent: %s", event.name());
        super.onEvent(context, event, extras);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Timber.e("HwPushReceiver onToken(1,2,3): %s", token);
        super.onToken(context, token, extras);
    }
}
