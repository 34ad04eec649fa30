/*
 * Runs submitted Runnables on one shared ThreadPoolExecutor and keeps each task's Future in a map
 * keyed by a caller-supplied description, so tasks can be checked or cancelled by name later.
 * Callers get the single instance from getInstance, and its constructor fills the static pool,
 * queue and map that every method then shares. Each submission first drops entries whose tasks are
 * done or cancelled, then submits only while fewer than 20 tasks are tracked. Cancelling
 * interrupts a task and forgets its entry, and shutDown stops the pool from taking new work.
 */
package com.example.msi.platformforup.tools;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager {
    private static final int CORE_POOL_SIZE = 10;
    private static final int MAX_POOL_SIZE = 20;
    /**
     * Cap on tracked tasks, checked after finished ones are purged; once it is reached, new
     * runnables are dropped without notice.
     */
    private static final int FUTURE_QUEUE_LIMIT = 20;
    private static final int KEEP_ALIVE_TIME = 0;


    private static BlockingQueue<Runnable> queue;
    private static ThreadPoolExecutor executor;
    private static Map<String, Future<?>> taskMap;
    private static ThreadManager instance;

    private ThreadManager(){
        queue = new LinkedBlockingQueue<Runnable>();
        executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_TIME,
                TimeUnit.SECONDS,
                queue
                );
        // With DiscardPolicy, a rejected submission, for example one made after shutDown, is
        // silently dropped instead of throwing RejectedExecutionException.
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        taskMap = Collections.synchronizedMap(new ConcurrentHashMap<String, Future<?>>());
    }

    public static ThreadManager getInstance() {
        // The outer test skips locking once the instance exists, and the inner test stops two
        // threads that both saw null from each building a pool.
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return  instance;
    }

    public synchronized void executeRunnable
            (Runnable runnable, String runnableDescription) {
        cleanFinishThreadFromFutureQueue();
        if (taskMap.size() < FUTURE_QUEUE_LIMIT) {
            // A second task under a description already in the map replaces the stored Future, so
            // the earlier task keeps running but can no longer be found by name.
            Future future = executor.submit(runnable);
            taskMap.put(runnableDescription, future);
            logExecuteRunnable(runnableDescription);
        }
    }

    public synchronized void cancelAllThread() {
        for (String runnableDescription : taskMap.keySet()) {
            cancelThreadByDescription(runnableDescription);
        }
    }

    public synchronized boolean cancelThreadByDescription(String runnableDescription) {
        boolean isCancelFail;
        Future future = taskMap.get(runnableDescription);
        if (future != null) {
            // cancel(true) interrupts the running thread, and the task only stops if it reacts to
            // the interrupt.
            future.cancel(true);
            isCancelFail = false;
        } else {
            isCancelFail = true;
        }
        // The entry is removed even when none existed, and the method returns true only when no
        // Future was found under the description.
        taskMap.remove(runnableDescription);
        logCancelThreadByDescription(runnableDescription);
        return isCancelFail;
    }


    public synchronized void cleanFinishThreadFromFutureQueue() {
        for (String runnableDescription : taskMap.keySet()) {
            if (!isThreadAlive(runnableDescription)) {
                taskMap.remove(runnableDescription);
            }
        }
    }

    public boolean isThreadAlive(String runnableDescription) {
        Future future = taskMap.get(runnableDescription);
        return future == null
                ? false
                : (!isThreadCancelled(future) && !isThreadDone(future));
    }

    private boolean isThreadCancelled (Future future) {
        return future.isCancelled();
    }

    private boolean isThreadDone (Future future) {
        return future.isDone();
    }

    public void shutDown() {
        executor.shutdown();
    }

    private void logExecuteRunnable(String runnableDescription) {
    }

    private void logCancelThreadByDescription(String runnableDescription) {
    }
}
