/*
 * Wraps one ExecutorService; only classes in this package can submit to it, through submit.
 */
package com.lanvelix.cbframework.taskexecutor;

import java.util.concurrent.ExecutorService;

/**
 * 任务组：一个执行任务的线程池
 */
public class CBTaskGroup {

    private final ExecutorService executor;

    public CBTaskGroup(ExecutorService executor) {
        this.executor = executor;
    }

    void submit(CBTask<?> task) {
        executor.submit(task);
    }
}
