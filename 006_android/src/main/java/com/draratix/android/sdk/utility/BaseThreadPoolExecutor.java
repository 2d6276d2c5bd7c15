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

/**
 * A threadpool executor that names its threads and reports task failures.
 */
public class BaseThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Used as the log tag suffix and in error reports; every thread in the pool carries this same
     * name.
     */
    private String threadName;

    /**
     * Creates an executor with a fixed number of threads and an unbounded queue.
     * @param threadName the name of the threads executed by this executor
     * @param nThreads the number of threads
     * @return newly created ThreadPoolExecutor
     */
    public static BaseThreadPoolExecutor newFixedThreadPool(String threadName, int nThreads) {
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past nThreads and extra tasks wait in the queue.
        return new BaseThreadPoolExecutor(threadName, nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Construct a thread pool executor.
     * @param threadName the name of the threads executed by this executor
     * @param corePoolSize the number of threads to keep in the pool, even if they are idle
     * @param maximumPoolSize the maximum number of threads to allow in the pool
     * @param keepAliveTime the maximum time that excess idle threads will wait for
     * @param unit the time unit for the keepAliveTime argument
     * @param workQueue the queue to use for holding tasks before they are executed
     */
    protected BaseThreadPoolExecutor(final String threadName, int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = Executors.defaultThreadFactory().newThread(r);
                // All threads share one name, so threads of the same pool cannot be told apart by
                // name.
                thread.setName(threadName);
                return thread;
            }
        });
        this.threadName = threadName;
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);

        // Pull out exceptions that a Future task captured instead of throwing.
        if (t == null && r instanceof Future) {
            try {
                Future<?> future = (Future<?>) r;
                // The task has already finished, so get returns at once; it only rethrows what the
                // task captured.
                future.get();
            } catch (CancellationException ce) {
                DraraTixLog.i("DraraTix Thread - " + threadName, ce);
            } catch (ExecutionException ee) {
                // Unwraps the task's own exception so the report names the real cause.
                t = ee.getCause();
            } catch (InterruptedException ie) {
                // Restores the interrupt flag; no error is reported in this case.
                Thread.currentThread().interrupt(); // ignore/reset
            }
        }

        if (t != null) {
            DraraTixLog.e("DraraTix Thread - " + threadName, t);

            // Requires an ApiHelper to be set in DependencyHolder, otherwise reporting fails with
            // a NullPointerException on the worker thread.
            DependencyHolder
                    .getInstance()
                    .getApiHelper()
                    .sendClientError(DraraTixErrorType.HYPRErrorTypeThreadError, "Exception in " + threadName + ", throwable: " + t, DraraTixConstants.SEVERITY_4);
        }
    }
}
