/*
 * Driven by AppAsyncTask, which hands only its first parameter to doInBackground and passes the
 * return value to result.
 */
package com.dd.engine.task;

/**
 * 异步任务回调：doInBackground 在后台线程，start、update、result 在主线程
 */
public interface AsyncTaskListener<P, R> {

    void start();

    R doInBackground(P p);

    void update(int percentage);

    void result(R r);
}
