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
 * A base thread pool executor providing basic exception handling for {@link Future} and {@link Runnable}
 * submitted to the executor
 */
public class BaseThreadPoolExecutor extends ThreadPoolExecutor {

    private String threadName;

    /**
     * Constructs a thread pool executor
     *
     * @param threadName The name of the thread pool/ thread handling tasks
     * @param nThreads The number of threads to execute tasks on
     * @return A new executor
     */
    public static BaseThreadPoolExecutor newFixedThreadPool(final String threadName, int nThreads) {
        // Core and maximum sizes are equal and keep-alive is zero, so the pool never grows past
        // nThreads and extra tasks wait in the unbounded queue.
        return new BaseThreadPoolExecutor(threadName, nThreads, nThreads, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    protected BaseThreadPoolExecutor(final String threadName, int corePoolSize, int maximumPoolSize,
                           long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    // Every thread in this pool gets the same name, which is what callers such as
                    // assertRunningOnThreadName match against.
                    Thread thread = Executors.defaultThreadFactory().newThread(r);
                    thread.setName(threadName);
                    return thread;
                }
            });

        // Construction is only allowed on the main thread; the assertion runs after super, so the
        // pool object already exists when it fires.
        Utils.assertRunningOnMainThread();
        this.threadName = threadName;
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);

        // Tasks given to submit() are wrapped in a Future that captures their exception, so t is
        // null and the failure can only be read back through get().
        if (t == null && r instanceof Future<?>) {
            try {
                Future<?> future = (Future<?>) r;
                // afterExecute runs after the task has finished, so get() returns at once instead
                // of blocking.
                future.get();
            } catch (CancellationException e) {
                // If we cancel the thread during execution, then we can safely ignore this exception
                DraraTixLog.i("DraraTix Thread - " + threadName, e);
            } catch (ExecutionException e) {
                // The cause is the task's own throwable, which is reported below as if the task
                // had thrown it directly.
                t = e.getCause();
            } catch (InterruptedException e) {
                // we should not get an InterruptedException, but if we do...set the thread back to interrupted.
                Thread.currentThread().interrupt();
            }
        }
        // Reached both for exceptions thrown by plain Runnables and for causes pulled out of a
        // Future; cancellations leave t null and are not reported.
        if (t != null) {
            DraraTixLog.e("DraraTix Thread - " + threadName, t);
            DependencyHolder.getInstance().getApiHelper().sendClientError(DraraTixErrorType.HYPRErrorTypeThreadError, "Exception in " + threadName + ", throwable: " + t, 4);
        }
    }
}
