/*
 * Writes a debug log line each time this LiveData gains or loses all of its active observers.
 */
package core.common.util;

import androidx.lifecycle.MutableLiveData;

import timber.log.Timber;

/**
 * MutableLiveData that logs when it becomes active or inactive.
 */

public class OneLiveData<T> extends MutableLiveData<T> {

    @Override
    protected void onActive() {
        super.onActive();
        // This logs after the super call, so the flag shows the state after the change.
        Timber.d(this + "\tonActive " + hasActiveObservers());
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        Timber.d(this + "\tonInactive " + hasActiveObservers());
    }
}
