/*
 * Base for push providers, with a lifecycle of init, then register or unregister, and one push
 * token shared by every subclass. The token lives in a static field and is mirrored to a private
 * preferences file, so a value saved by one provider is what getToken returns for any other.
 * Writes run under one lock, and reads take the lock only while the cached value is empty so they
 * can load it from preferences.
 */
package valvozo.push.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public abstract class AbsPusher {

    private final static Object lockToken = new Object();
    private static String token = "";

    protected Application mApplication;

    /**
     * Must run before the instance getToken or clearToken, which pass mApplication as the context.
     */
    public final void init(Application application) {
        mApplication = application;
        initInner(application);
    }

    public abstract boolean isSupport(Application application);

    public abstract void initInner(Application application);

    public abstract void register(IRegisterCall registerCall);

    public abstract void unregister(IUnRegisterCall unRegisterCall);

    public final String getToken() {
        return getToken(mApplication);
    }

    public final void clearToken() {
        clearToken(mApplication);
    }


    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("Pusher", Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    private static String getString(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    public static void setToken(Context context, String token) {
        synchronized (lockToken) {
            AbsPusher.token = token;
            putString(context, "push_token", token);
        }
    }

    public static String getToken(Context context) {
        // An empty cache is refilled from storage; if storage also holds an empty value, every
        // later call reads storage again.
        if (TextUtils.isEmpty(token)) {
            synchronized (lockToken) {
                if (TextUtils.isEmpty(token)) {
                    token = getString(context, "push_token", "");
                }
            }
        }
        return token;
    }

    public static void clearToken(Context context) {
        synchronized (lockToken) {
            AbsPusher.token = "";
            setToken(context, "");
        }
    }
}
