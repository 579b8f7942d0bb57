/*
 * Adapts AsyncTask to an AsyncTaskListener set through fluent setters: start runs first, then
 * doInBackground on a pool thread, then result with its return value. setListener must be called
 * before executeTask, because onPreExecute calls the listener unconditionally.
 */
package com.dd.engine.task;

import android.os.AsyncTask;

/**
 * 异步任务：把 AsyncTask 的各步交给 AsyncTaskListener
 */
public class AppAsyncTask<P, R> extends AsyncTask<P, Integer, R> {

    private String name;
    private AsyncTaskListener<P, R> listener;

    public AppAsyncTask<P, R> setName(String name) {
        this.name = name;
        return this;
    }

    public AppAsyncTask<P, R> setListener(AsyncTaskListener<P, R> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 并行执行（线程池）
     */
    @SafeVarargs
    public final void executeTask(P... params) {
        // Runs on the shared thread pool so tasks execute in parallel rather than one after
        // another.
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected void onPreExecute() {
        listener.start();
    }

    @Override
    protected R doInBackground(P... params) {
        Thread thread = Thread.currentThread();
        String poolName = thread.getName();
        if (name != null) {
            thread.setName(name);
        }
        try {
            // Only the first parameter is passed on; with no parameters the listener gets null.
            return listener.doInBackground(params.length > 0 ? params[0] : null);
        } finally {
            // Restores the pool thread's name, since later tasks reuse pool threads.
            thread.setName(poolName);
        }
    }

    @Override
    protected void onPostExecute(R r) {
        listener.result(r);
    }
}
