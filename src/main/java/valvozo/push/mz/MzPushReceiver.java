/*
 * Receives Meizu push callbacks and completes the register and unregister flows that MzPusher
 * starts. Status codes become a stored or cleared push id, plus a success or error notice through
 * Executor. Arriving notifications pass their content to Executor, clicked ones open a "push:"
 * link from their self-defined content, and the builder hook sets the notification icons. The
 * remaining callbacks, including the deprecated onRegister and onUnRegister, only log.
 */
package valvozo.push.mz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import timber.log.Timber;

import valvozo.push.base.Executor;

public class MzPushReceiver extends MzPushMessageReceiver {
    /**
     * Tag for the SDK's DebugLogger; the Timber calls do not use it.
     */
    private static final String TAG ="MzPushReceiver";


    /**
     * Deprecated path: the push id is handled in onRegisterStatus instead, so this only logs.
     */
    @Override
    @Deprecated
    public void onRegister(Context context, String pushId) {
        Timber.e("MzPushReceiver onRegister %s ", pushId);
    }

    @Override
    public void onMessage(Context context, String message) {
        Timber.e("MzPushReceiver onMessage %s ", message);
    }

    /**
     * Logs only the intent's extras bundle, which is expected to be present.
     */
    @Override
    public void onMessage(Context context, Intent intent) {
        Timber.e("MzPushReceiver onMessage %s ", intent.getExtras().toString());
    }

    @Override
    public void onMessage(Context context, String message, String platformExtra) {
        Timber.e("MzPushReceiver onMessage %s  %s", message,platformExtra);
    }


    /**
     * Both DebugLogger and Timber record the result; the token is cleared in onUnRegisterStatus,
     * not here.
     */
    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean success) {
        DebugLogger.i(TAG, "onUnRegister "+success);
        Timber.e("MzPushReceiver onUnRegister %s ", success);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        Timber.e("MzPushReceiver onPushStatus %s ", pushSwitchStatus);
    }

    /**
     * A status code other than "200" fails every pending register callback. On success the push id
     * is read again from PushManager, not taken from the status.
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        Timber.e("MzPushReceiver onRegisterStatus %s ", registerStatus);
        // The code is compared as text, so only "200" succeeds. Any other code must be numeric,
        // since Long.parseLong turns it into the error code; for example, "110002" gives 110002.
        if (!"200".equals(registerStatus.getCode())) {
            Executor.notifyRegisterError(Long.parseLong(registerStatus.getCode()), registerStatus.toString());
            return;
        }
        // PushManager.getPushId is read twice, once for storage and once for the notice.
        MzPusher.setToken(context,PushManager.getPushId(context));
        Executor.notifyRegisterSuccess(PushManager.getPushId(context));
    }

    /**
     * Clears the stored token for any status and reports success only for a successful one. This
     * ends an unregister started by MzPusher.
     */
    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        Timber.e("MzPushReceiver onUnRegisterStatus %s ", unRegisterStatus);
        // Clearing comes before the check, so even a failed unregister leaves no stored token. On
        // failure, the code is parsed as a long for the error notice.
        MzPusher.clearToken(context);
        if (!unRegisterStatus.isUnRegisterSuccess()) {
            Executor.notifyUnRegisterError(Long.parseLong(unRegisterStatus.getCode()), unRegisterStatus.toString());
            return;
        }
        Executor.notifyUnRegisterSuccess();
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        Timber.e("MzPushReceiver onSubTagsStatus %s ", subTagsStatus);
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        Timber.e("MzPushReceiver onSubAliasStatus %s ", subAliasStatus);
    }


    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        // Sets the large icon from the mipmap launcher resource and the status bar icon from the
        // drawable one.
        pushNotificationBuilder.setmLargIcon(R.mipmap.ic_launcher);
        pushNotificationBuilder.setmStatusbarIcon(R.drawable.ic_launcher);
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {

        Timber.e("MzPushReceiver onNotificationArrived %s SelfDefine->%s", mzPushMessage.getContent(),mzPushMessage.getSelfDefineContentString());
        // Only the notification content goes to Executor; the self-defined content is just logged
        // here.
        Executor.executeAccept(mzPushMessage.getContent());

    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        Timber.e("MzPushReceiver onNotificationClicked %s SelfDefine->%s", mzPushMessage.getContent(),mzPushMessage.getSelfDefineContentString());
        // The link comes from the self-defined content, not the notification content. For
        // "push:detail", an ACTION_VIEW intent opens that Uri; other strings are ignored.
        String mMessage = mzPushMessage.getSelfDefineContentString();
        if (mMessage != null) {
            // open "push:" links through the app's deep-link handler
            if (mMessage.startsWith("push:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mMessage));
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {
        // Deletion is only logged; no Executor notice follows.
        Timber.e("MzPushReceiver onNotificationDeleted %s SelfDefine->%s", mzPushMessage.getContent(),mzPushMessage.getSelfDefineContentString());

    }

    @Override
    public void onNotifyMessageArrived(Context context, String message) {
        Timber.e("MzPushReceiver onNotifyMessageArrived %s ", message);

    }

}
