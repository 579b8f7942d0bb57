package com.dd.engine.task;

/**
 * 异步任务回调：start、doInBackground 在后台线程，update、result 在主线程
 */
public interface AsyncTaskListener<P, R> {

    void start();

    R doInBackground(P p);

    void update(int percentage);

    void result(R r);
}
