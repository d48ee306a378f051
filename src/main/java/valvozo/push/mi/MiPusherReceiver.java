/*
 * Receives Xiaomi push callbacks. Register results become a stored token and a success or error
 * notice through Executor. Arriving notifications pass their content to Executor, and clicked
 * notifications that carry a "push:" link open it. Every callback logs its message through Timber.
 */
package valvozo.push.mi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import timber.log.Timber;

import valvozo.push.base.Executor;

public class MiPusherReceiver extends PushMessageReceiver {
    

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
        super.onCommandResult(context, commandMessage);
        Timber.e("MiPusherReceiver onCommandResult %s", commandMessage.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandMessage) {
        // Only the "register" command is acted on; other commands are just logged. The token is
        // the first command argument, or null when there is none.
        String command = commandMessage.getCommand();
        List<String> arguments = commandMessage.getCommandArguments();
        String token = null;
        if ((arguments != null) && (arguments.size() > 0)) {
            token = arguments.get(0);
        }
        if ("register".equals(command)) {
            // Result code 0 is success: for arguments ["abc"], the token "abc" is stored through
            // setToken before pending callbacks are told. Any other code is reported as an error
            // with an empty message.
            if (commandMessage.getResultCode()==0) {
                MiPusher.setToken(context,token);
                Executor.notifyRegisterSuccess(token);
            } else {
                Executor.notifyRegisterError(commandMessage.getResultCode(),"");
            }

        }

        Timber.e("MiPusherReceiver onReceiveRegisterResult %s",  commandMessage.toString());
    }


    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage pushMessage) {
        super.onReceivePassThroughMessage(context, pushMessage);
        Timber.e("MiPusherReceiver onReceivePassThroughMessage %s" ,pushMessage.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // The link comes from the "extraMap" extra. For "push:detail", an ACTION_VIEW intent is
        // started with that Uri; any other value is ignored.
        String mMessage = message.getExtra().get("extraMap");
        if (mMessage != null) {
            // open "push:" links through the app's deep-link handler
            if (mMessage.startsWith("push:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mMessage));
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity
                // context such as a receiver.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        Timber.e("MiPusherReceiver onNotificationMessageClicked %s",message.toString());
    }


    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage pushMessage) {
        // The content goes to Executor before the SDK's default handling runs.
        Executor.executeAccept(pushMessage.getContent());
        super.onNotificationMessageArrived(context, pushMessage);
        Timber.e("MiPusherReceiver onNotificationMessageArrived %s",  pushMessage.toString());
    }
}
