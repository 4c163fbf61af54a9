/*
 * A task whose work does nothing and returns null.
 */
package com.lanvelix.cbframework.taskexecutor;

/**
 * 空任务
 */
class NullCancelableTask extends CBTask<Void> {

    @Override
    public Void doTask() {
        return null;
    }
}
