/*
 * Lifecycle callbacks of a task, ending with onComplete, which gets the task's state code and
 * result.
 */
package com.lanvelix.cbframework.taskexecutor;

/**
 * 任务监听器；onStart在执行任务的线程上调用，其余回调在主线程上调用
 */
public interface CBTaskListener<T> {

    void onStart();

    void onSuccess(T result);

    void onError(Exception error);

    void onTimeout();

    void onCancel();

    void onComplete(int state, T result);
}
