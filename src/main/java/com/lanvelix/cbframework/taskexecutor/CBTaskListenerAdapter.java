/*
 * Implements every task listener callback as a no-op, so a subclass overrides only the callbacks
 * it needs, as the dialog and web view listeners do.
 */
package com.lanvelix.cbframework.taskexecutor;

public class CBTaskListenerAdapter<T> implements CBTaskListener<T> {

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(T result) {
    }

    @Override
    public void onError(Exception error) {
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete(int state, T result) {
    }
}
