/*
 * Keeps a registry of remote IInterface callbacks keyed by nonzero integer cookies. Each
 * callback's binder is linked to a Callback death recipient, so when the remote process dies, its
 * entry is removed and reported through onCallbackDied. kill unlinks and drops every entry and
 * makes later register and findPluginCallback calls fail. Every read or write of the map and the
 * counter is synchronized on mCallbacks.
 */
package core.common.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.ArrayMap;

import java.util.HashSet;
import java.util.Set;

public abstract class AidlClient<E extends IInterface> {

    private static final String TAG = "ClientExecutor";
    private final ArrayMap<Integer, Callback> mCallbacks = new ArrayMap<>();
    private boolean mKilled = false;
    private int callBackId = 0;

    /**
     * 添加回调
     */
    public final int register(E callback) {
        synchronized (mCallbacks) {
            // The counter is bumped even when killed. After Integer.MAX_VALUE it wraps through
            // negative values; when it reaches 0, that value is skipped, so -1 is followed by 1,
            // because 0 is the failure result.
            int cookie = ++callBackId;
            //防止溢出重置
            if (cookie == 0) {
                cookie = ++callBackId;
            }
            if (mKilled) {
                return 0;
            }
            IBinder binder = callback.asBinder();
            try {
                Callback cb = new Callback(cookie, callback);
                // linkToDeath throws if the remote binder is already dead; in that case nothing is
                // stored and 0 is returned.
                binder.linkToDeath(cb, 0);
                mCallbacks.put(cookie, cb);
                return cookie;
            } catch (RemoteException e) {
                return 0;
            }
        }
    }

    /**
     * 移除回调
     */
    public final boolean unregister(final int id) {
        synchronized (mCallbacks) {
            // Returns false both for an id never issued and for one already removed by death or
            // kill.
            Callback callback = mCallbacks.remove(id);
            if (callback != null) {
                callback.mCallback.asBinder().unlinkToDeath(callback, 0);
                return true;
            }
            return false;
        }
    }

    public final void kill() {
        synchronized (mCallbacks) {
            for (int i = mCallbacks.size() - 1; i >= 0; i--) {
                Callback callback = mCallbacks.valueAt(i);
                callback.mCallback.asBinder().unlinkToDeath(callback, 0);
            }
            mCallbacks.clear();
            mKilled = true;
        }
    }

    /**
     * 回调页面消失了
     */
    protected abstract void onCallbackDied(E deadInterface, Object cookie);

    /**
     * 获取消费页面
     */
    public final E findPluginCallback(int id) {
        synchronized (mCallbacks) {
            if (mKilled)
                return null;
            Callback c = mCallbacks.get(id);
            return null == c ? null : c.mCallback;
        }
    }

    public final Set<Integer> getPluginCallBackKeys() {
        synchronized (mCallbacks) {
            // The keys are copied so the caller can iterate them without holding the lock while
            // callbacks register or die.
            return new HashSet<>(mCallbacks.keySet());
        }
    }

    private final class Callback implements IBinder.DeathRecipient {
        final E mCallback;
        final int mCookie;

        Callback(int cookie, E callback) {
            mCookie = cookie;
            mCallback = callback;
        }

        @Override
        public void binderDied() {
            synchronized (mCallbacks) {
                mCallbacks.remove(mCookie);
            }
            // The subclass hook runs after the lock is released, so it does not block other
            // threads that register or look up callbacks.
            onCallbackDied(mCallback, mCookie);
        }
    }
}
