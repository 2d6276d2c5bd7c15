/*
 * A thread pool whose workers can be held before starting each task. pause sets a flag, and
 * beforeExecute makes a worker wait on a condition while the flag is set. resume clears the flag
 * and wakes all waiting workers. Tasks already running are not affected, and new tasks wait in the
 * unbounded queue.
 */
package com.draratix.android.sdk.utility;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PausableExecutor extends BaseThreadPoolExecutor {

    private boolean paused;
    private ReentrantLock lock = new ReentrantLock();
    private Condition unpaused = lock.newCondition();

    public PausableExecutor(String name, int size) {
        super(name, size, size, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        lock.lock();
        try {
            while (paused) unpaused.await();
        } catch (InterruptedException ie) {
            // An interrupt ends the wait and sets the thread's interrupt status again; the task
            // then runs even if the pool is still paused.
            t.interrupt();
        } finally {
            lock.unlock();
        }
    }

    public void pause() {
        lock.lock();
        try {
            paused = true;
        } finally {
            lock.unlock();
        }
    }

    public void resume() {
        lock.lock();
        try {
            paused = false;
            unpaused.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
