/*
 * Keeps a connection to a remote service alive. start turns auto-binding on and schedules bind on
 * the IO executor. bind issues one bindService request and waits up to 30 seconds on a condition
 * that onServiceConnected signals. A disconnect, binding death or binder death clears apiRemote
 * and, while auto-binding is on, schedules another bind. stop turns auto-binding off and unbinds.
 * Subclasses supply the bind and unbind calls, the IBinder-to-interface conversion, and the onBind
 * hook.
 */
package core.common.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

public abstract class AutoAidlBinder<T> implements ServiceConnection, IBinder.DeathRecipient {
    /**
     * A fair lock, so waiting threads acquire it in arrival order.
     */
    private final Lock lock = new ReentrantLock(true);
    private final Condition condition = lock.newCondition();

    protected T apiRemote;

    private boolean binding = false;

    private final AtomicBoolean autoBind = new AtomicBoolean();

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        lock.lock();
        // apiRemote is set before linkToDeath. If linking fails, binderDied clears it again and,
        // when started, queues a retry.
        apiRemote = asInterface(service);
        try {
            service.linkToDeath(this, 0);
            // Wakes a bind call parked in await so it can finish once the lock is released.
            condition.signalAll();
            // onBind runs while the lock is still held.
            onBind();
            Timber.e("onServiceConnected");
        } catch (RemoteException e) {
            e.printStackTrace();
            binderDied();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        binderDied();
        Timber.e("onServiceDisconnected");
    }

    @Override
    public void onBindingDied(ComponentName name) {
        binderDied();
        Timber.e("onBindingDied");
    }

    @Override
    public final void binderDied() {
        apiRemote = null;
        binding = false;
        Timber.e("binderDied()");
        // A rebind is queued only between start and stop.
        if (autoBind.get()) {
            execute(this::bind);
        }
    }

    public void start() {
        // compareAndSet means repeated start calls schedule only one bind until stop resets the
        // flag.
        if (autoBind.compareAndSet(false, true)) {
            execute(this::bind);
        }
    }

    public void stop() {
        if (autoBind.compareAndSet(true, false)) {
            unbind();
        }
    }

    private void bind() {
        lock.lock();
        try {
            if (apiRemote == null) {
                // binding stops a second bindService request while an earlier one is still
                // pending.
                if (!binding) {
                    binding = true;
                    bindService(this);
                }
                if (apiRemote == null) {
                    // await releases the lock so onServiceConnected can take it. It returns on the
                    // signal or after 30 seconds, whichever comes first.
                    condition.await(30, TimeUnit.SECONDS);
                }
                // Reset whether or not a connection arrived, so a later bind can issue a new
                // request.
                binding = false;
            }
        } catch (Exception e) {
            // This also catches an InterruptedException raised from await.
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    private void unbind() {
        // A bind request still outstanding is also unbound.
        if (apiRemote == null && !binding) {
            return;
        }
        lock.lock();
        try {
            binding = false;
            unbindService(this);
            // Cleared so a later start binds again instead of keeping the unbound interface.
            apiRemote = null;
            Timber.e("unbindService()");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    protected void execute(Runnable execute) {
        // Runs on the shared IO executor so the up-to-30-second wait in bind does not block the
        // caller of start or binderDied.
        ArchTaskExecutor.getIOThreadExecutor().execute(execute);
    }

    protected abstract void onBind();

    private static final class LooperCreator {

        private static final HandlerThread handlerThread = new HandlerThread("IoThread");

        private static final AtomicBoolean started = new AtomicBoolean(false);

        public static Looper looper() {
            // The thread is started only on the first call; later calls return the same looper.
            if (started.compareAndSet(false, true)) {
                handlerThread.start();
            }
            return handlerThread.getLooper();
        }
    }

    public abstract void unbindService(ServiceConnection sc);

    public abstract void bindService(ServiceConnection sc);

    public abstract T asInterface(IBinder service);
}
