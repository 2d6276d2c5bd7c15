/*
 * Runs tasks on a thread pool whose threads all carry the pool's name. After each task it logs any
 * failure and reports it to the server through the API helper as a thread error. Failures are
 * found both from exceptions thrown by plain Runnables and from exceptions held inside
 * Future-wrapped tasks, which afterExecute unwraps itself.
 */
package com.draratix.android.sdk.utility;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BaseThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Core and maximum size are equal and keep-alive is zero, so the pool keeps exactly
     * numberOfThreads threads; the unbounded LinkedBlockingQueue makes extra tasks wait instead of
     * being rejected.
     */
    public static BaseThreadPoolExecutor newFixedThreadPool(String poolName, int numberOfThreads) {
        return new BaseThreadPoolExecutor(
                poolName,
                numberOfThreads,
                numberOfThreads,
                0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    private String poolName;

    protected BaseThreadPoolExecutor(final String poolName, int corePoolSize, int maximumPoolSize,
                                     long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new ThreadFactory() {
            @Override
            public final Thread newThread(Runnable r) {
                Thread t = Executors.defaultThreadFactory().newThread(r);
                t.setName(poolName);
                return t;
            }
        });
        this.poolName = poolName;
    }

    @Override
    protected void afterExecute(Runnable runnable, Throwable throwable) {
        super.afterExecute(runnable, throwable);
        // Tasks given to submit() are wrapped in a Future that stores their exception, so
        // throwable arrives null; since the task has already finished, get() returns at once and
        // rethrows the stored exception as an ExecutionException, whose cause is then reported.
        if (throwable == null && runnable instanceof Future) {
            try {
                ((Future) runnable).get();
            } catch (CancellationException ce) {
                DraraTixLog.i("DraraTix Thread - " + poolName, ce);
            } catch (ExecutionException ee) {
                throwable = ee.getCause();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }

        if (throwable != null) {
            DraraTixLog.e("DraraTix Thread - " + poolName, throwable);
            // report the error to the server
            DependencyHolder.getInstance().getApiHelper().sendClientError(
                    DraraTixErrorType.HYPRErrorTypeThreadError,
                    "Exception in " + poolName + ", throwable: " + throwable,
                    4);
        }
    }
}
