/*
 * Runs push work off the calling thread and fans provider results out to waiting callers. Register
 * and unregister callbacks queue in two separate arrays. A provider's later result calls the
 * matching notify method, which delivers it to every queued callback and then empties that array.
 * Incoming messages go to the single registered acceptor on a pooled thread. All state is static,
 * so every provider shares these queues.
 */
package valvozo.push.base;

import android.util.LongSparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class Executor {

    static private ExecutorService executors;

    static private IMessageAccept messageAccept;

    private Executor() {
    }

    /**
     * Pending callbacks keyed by an enqueue counter; each notify call invokes every pending one
     * and then empties the array, so each fires at most once.
     */
    private static final AtomicLong sequence = new AtomicLong();
    private static final LongSparseArray<IRegisterCall> registerCallArray = new LongSparseArray<>();
    private static final LongSparseArray<IUnRegisterCall> unRegisterCallArray = new LongSparseArray<>();

    public static void execute(IRegisterCall registerCall) {
        if(registerCall == null){
            return;
        }
        synchronized (registerCallArray){
            // One counter feeds both arrays; LongSparseArray keeps its keys sorted, so callbacks
            // run in the order they were queued.
            registerCallArray.put(sequence.incrementAndGet(), registerCall);
        }
    }

    /**
     * Drops pending callbacks without calling them, so callers waiting on a result hear nothing.
     */
    public static void clearAll(){
        synchronized (registerCallArray){
            registerCallArray.clear();
        }
        synchronized (unRegisterCallArray){
            unRegisterCallArray.clear();
        }
    }

    public static void notifyRegisterSuccess(final String token) {
        synchronized (registerCallArray){
            for (int i = 0; i < registerCallArray.size(); i++) {
                // Callbacks run on the notifying thread while the lock is held, so a slow callback
                // delays any concurrent execute call.
                registerCallArray.valueAt(i).success(token);
            }
            registerCallArray.clear();
        }
    }

    public static void notifyRegisterError(final long errorCode, final String errorMsg) {
        synchronized (registerCallArray){
            for (int i = 0; i < registerCallArray.size(); i++) {
                registerCallArray.valueAt(i).error(errorCode, errorMsg);
            }
            registerCallArray.clear();
        }
    }

    public static void execute(IUnRegisterCall unRegisterCall) {
        if(unRegisterCall == null){
            return;
        }
        synchronized (unRegisterCallArray){
            unRegisterCallArray.put(sequence.incrementAndGet(), unRegisterCall);
        }
    }

    public static void notifyUnRegisterSuccess() {
        synchronized (unRegisterCallArray){
            for (int i = 0; i < unRegisterCallArray.size(); i++) {
                unRegisterCallArray.valueAt(i).success();
            }
            unRegisterCallArray.clear();
        }
    }

    public static void notifyUnRegisterError(final long errorCode, final String errorMsg) {
        synchronized (unRegisterCallArray){
            for (int i = 0; i < unRegisterCallArray.size(); i++) {
                unRegisterCallArray.valueAt(i).error(errorCode, errorMsg);
            }
            unRegisterCallArray.clear();
        }
    }

    public static void execute(Runnable runnable) {
        ExecutorService executorService = getExecutorService();
        // executors stays null only when creating the pool threw; each such call then starts its
        // own thread.
        if (executorService != null) {
            executorService.execute(runnable);
        } else {
            new Thread(runnable).start();
        }
    }

    private static ExecutorService getExecutorService() {
        if (executors == null) {
            try {
                executors = Executors.newCachedThreadPool();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return executors;
    }

    public static void executeAccept(final String message){
        if(messageAccept != null){
            // The outer check avoids queuing work when no acceptor is set. The check inside run
            // covers the acceptor being set to null before the task starts, in which case the
            // message is dropped.
            execute(new Runnable() {
                @Override
                public void run() {
                    if(messageAccept != null){
                        messageAccept.onAccept(message);
                    }
                }
            });
        }
    }
    /**
     * Replaces any previous acceptor; passing null stops delivery of messages whose tasks have not
     * yet run.
     */
    public static void registerMessageAccept(IMessageAccept messageAccept){
        Executor.messageAccept = messageAccept;
    }

    public interface IMessageAccept{
        void onAccept(String message);
    }
};
