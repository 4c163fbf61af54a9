package com.talvivex.android.libtc.network.delegate;

import com.talvivex.android.libtc.network.task.NetworkTask;

/**
 * Callback of a NetworkTask; every method is called on the main thread except networkWillStart,
 * which runs on the task's thread.
 */
public interface NetworkResult {

    /**
     * Returning false stops the task before it connects.
     */
    boolean networkWillStart(NetworkTask<?> task);

    void networkCanceled(NetworkTask<?> task);

    void networkDone(NetworkTask<?> task);

    /**
     * The task's getErrorCode and getErrorMsg tell why.
     */
    void networkFailed(NetworkTask<?> task);
}
