/*
 * A thread pool that will not accept a runnable equal to one it is already tracking. execute adds
 * the runnable to a synchronized set and silently drops duplicates with a log line. afterExecute,
 * or the worker thread's uncaught-exception handler, removes the entry once the task ends.
 * Equality follows the runnable's equals and hashCode, so resubmitting the same instance while it
 * is still queued or running has no effect. The no-argument constructor uses 5 core threads, 20
 * maximum, a one-second keep-alive and an unbounded LinkedBlockingQueue.
 */
package com.library.helpers;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExclusiveThreadPoolExecutor extends ThreadPoolExecutor{

    /**
     * Read and written by caller threads in execute and by worker threads in the hooks, hence the
     * synchronized wrapper.
     */
    private Set<Runnable> mSetRunnables = Collections.synchronizedSet(new HashSet<Runnable>());

    private static final int CORE_POOL_SIZE = 5;
    private static final int MAX_POOL_SIZE = 20;
    private static final long KEEP_ALIVE_TIME = 1;

    public ExclusiveThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {

        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);

    }

    public ExclusiveThreadPoolExecutor(){

        this(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public ExclusiveThreadPoolExecutor(BlockingQueue<Runnable> workQueue){

        this(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue);
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable runnable){

        super.beforeExecute(thread, runnable);

        // Installed on the worker thread before each task, so a task that kills its thread with an
        // exception is still removed from the set.
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable exception) {
                mSetRunnables.remove(runnable);
            }
        });

    }

    @Override
    public void execute(Runnable runnable){

        if(!mSetRunnables.add(runnable)){
            Log.i("Duplicate", "Previous execution still running");
            return;
        }

        // Tracked before submission and untracked again if super.execute throws, so a rejected
        // runnable is never kept.
        try {
            super.execute(runnable);
        } catch (RuntimeException e) {
            mSetRunnables.remove(runnable);
            throw e;
        }
    }

    @Override
    protected void afterExecute(Runnable runnable, Throwable exception) {

        super.afterExecute(runnable, exception);

        // If the runnable was already gone from the set, every tracked runnable is cleared, which
        // lets all of them be submitted again even if they are still queued or running.
        if(!mSetRunnables.remove(runnable)){

            mSetRunnables.clear();
        }
    }
}
