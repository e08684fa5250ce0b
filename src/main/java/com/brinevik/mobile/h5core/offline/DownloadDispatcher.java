/*
 * Limits how many asynchronous package downloads run at once and records synchronous ones. enqueue
 * starts a call on the executor while fewer than maxRequests are running and parks the rest in
 * readyAsyncCalls. When a running async call reports through finished, it is removed and parked
 * calls are promoted in FIFO order to fill the freed slots. Synchronous calls are only tracked
 * through executed and finished, so cancelAll and runningCallsCount can see them. All three deques
 * are guarded by the dispatcher's own monitor, and the idle callback runs when a finish leaves no
 * call running.
 */
package com.brinevik.mobile.h5core.offline;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class DownloadDispatcher {

    /**
     * Ready calls in the order they'll be run.
     */
    private final Deque<RealPackageDownloadTask.AsynPackageDownloadTask> readyAsyncCalls = new ArrayDeque<RealPackageDownloadTask.AsynPackageDownloadTask>();

    /**
     * Running asynchronous calls.
     */
    private final Deque<RealPackageDownloadTask.AsynPackageDownloadTask> runningAsyncCalls = new ArrayDeque<RealPackageDownloadTask.AsynPackageDownloadTask>();

    /**
     * Running synchronous calls.
     */
    private final Deque<RealPackageDownloadTask> runningSyncCalls = new ArrayDeque<RealPackageDownloadTask>();

    /** Executes calls. Created lazily. */
    private ExecutorService executorService;

    /**
     * Cap on concurrent async calls, checked by enqueue and promoteCalls; setMaxRequests rejects
     * values below 1.
     */
    private int maxRequests = 5;

    /**
     * Runs on the thread that finished the last running call, after the lock is released.
     */
    private Runnable idleCallback;

    public DownloadDispatcher() {
    }

    /**
     * A supplied executor is used as is, and the lazy pool below is never built.
     */
    public DownloadDispatcher(ExecutorService executorService) {
        this.executorService = executorService;
    }

    /**
     * The lazy pool has no core threads, no thread limit and a SynchronousQueue. Each execute
     * therefore goes to an idle thread or a new one, and idle threads end after 60 seconds.
     * Concurrency is bounded by maxRequests, not by the pool.
     */
    public synchronized ExecutorService executorService() {
        if (executorService == null) {
            ThreadFactory threadFactory = new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "Package Download Dispatcher");
                    // Non-daemon threads keep the JVM running while a download is in progress.
                    thread.setDaemon(false);
                    return thread;
                }
            };
            executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), threadFactory);
        }
        return executorService;
    }

    /**
     * Raising the limit promotes parked calls at once into the new slots; lowering it stops
     * nothing already running.
     */
    public synchronized void setMaxRequests(int maxRequests) {
        if (maxRequests < 1) {
            throw new IllegalArgumentException("max < 1: " + maxRequests);
        }
        this.maxRequests = maxRequests;
        promoteCalls();
    }

    public synchronized int getMaxRequests() {
        return maxRequests;
    }

    public synchronized void setIdleCallback(Runnable idleCallback) {
        this.idleCallback = idleCallback;
    }

    /**
     * Either executes {@code call} immediately or enqueues it if there are already too many calls in flight.
     */
    synchronized void enqueue(RealPackageDownloadTask.AsynPackageDownloadTask call) {
        // For example, with maxRequests 5 and 5 running, a sixth call waits in readyAsyncCalls
        // until one of them finishes.
        if (runningAsyncCalls.size() < maxRequests) {
            runningAsyncCalls.add(call);
            executorService().execute(call);
        } else {
            readyAsyncCalls.add(call);
        }
    }

    /**
     * Cancel all calls currently enqueued or executing.
     */
    public synchronized void cancelAll() {
        // Only cancel is invoked on each task from get(); none of the deques is changed here.
        for (RealPackageDownloadTask.AsynPackageDownloadTask call : readyAsyncCalls) {
            call.get().cancel();
        }

        for (RealPackageDownloadTask.AsynPackageDownloadTask call : runningAsyncCalls) {
            call.get().cancel();
        }

        for (RealPackageDownloadTask call : runningSyncCalls) {
            call.cancel();
        }
    }

    /**
     * Promotes eligible calls from {@link #readyAsyncCalls} to {@link #runningAsyncCalls} and runs them on the executor
     * service.
     */
    private void promoteCalls() {
        // The caller must hold the dispatcher's monitor; setMaxRequests is synchronized and
        // finished calls this inside its synchronized block.
        if (runningAsyncCalls.size() >= maxRequests)
            return; // Already running max capacity.
        if (readyAsyncCalls.isEmpty())
            return; // No ready calls to promote.

        for (Iterator<RealPackageDownloadTask.AsynPackageDownloadTask> i = readyAsyncCalls.iterator(); i.hasNext();) {
            RealPackageDownloadTask.AsynPackageDownloadTask call = i.next();

            // The call is removed through the iterator before it moves. For example, with 5
            // running under a limit of 5 and 3 parked, one finish lets exactly one call over
            // before the size check returns.
            i.remove();
            runningAsyncCalls.add(call);
            executorService().execute(call);

            if (runningAsyncCalls.size() >= maxRequests)
                return; // Reached max capacity.
        }
    }

    /** Signals that a synchronous task is in-flight. */
    synchronized void executed(RealPackageDownloadTask call) {
        runningSyncCalls.add(call);
    }

    /** Signals completion of an asynchronous task. */
    void finished(RealPackageDownloadTask.AsynPackageDownloadTask call) {
        finished(runningAsyncCalls, call, true);
    }

    /** Signals completion of a synchronous task. */
    void finished(RealPackageDownloadTask call) {
        finished(runningSyncCalls, call, false);
    }

    /**
     * Removal, promotion and reading the count and callback happen under one lock. The callback
     * itself runs afterwards, so it never runs while the dispatcher is locked.
     */
    private <T> void finished(Deque<T> calls, T call, boolean promote) {
        int runningCallsCount;
        Runnable idleCallback;
        synchronized (this) {
            // A call reported twice, or never registered in this deque, is not found and raises
            // AssertionError.
            if (!calls.remove(call))
                throw new AssertionError("Call wasn't in-flight!");
            if (promote) {
                promoteCalls();
            }
            runningCallsCount = runningCallsCount();
            idleCallback = this.idleCallback;
        }

        if (runningCallsCount == 0 && idleCallback != null) {
            idleCallback.run();
        }
    }

    public synchronized int queuedCallsCount() {
        return readyAsyncCalls.size();
    }

    /**
     * Matches on packageNo, so a different task object for the same package counts as present;
     * synchronous calls are not searched.
     */
    public synchronized boolean queuedCallsExsit(RealPackageDownloadTask.AsynPackageDownloadTask task){
        for(RealPackageDownloadTask.AsynPackageDownloadTask call:readyAsyncCalls){
            if(call.packageNo().equals(task.packageNo())){
                return true;
            }
        }

        for(RealPackageDownloadTask.AsynPackageDownloadTask call:runningAsyncCalls){
            if(call.packageNo().equals(task.packageNo())){
                return true;
            }
        }

        return false;
    }

    public synchronized int runningCallsCount() {
        return runningAsyncCalls.size() + runningSyncCalls.size();
    }

}
