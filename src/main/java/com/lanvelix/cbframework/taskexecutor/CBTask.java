/*
 * Base for a unit of work that runs on an executor thread and reports back on the main thread.
 * call moves the task from STATE_NULL to STATE_DOING, notifies start, arms an optional timeout on
 * the main-looper handler, and runs doTask. A non-null result is reported at once as success.
 * Otherwise the task later calls success, error, cancel or timeout itself. Each of those
 * synchronized methods acts only while the state is STATE_DOING: it records the outcome and posts
 * stateRunnable, and TaskStateRunnable then delivers the listener callbacks on the main thread.
 * That makes the first outcome the one that counts, and later calls are ignored.
 */
package com.lanvelix.cbframework.taskexecutor;

import android.os.Handler;
import android.os.Looper;

import com.lanvelix.cbframework.CBConstant;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * 这是一个线程任务的类
 * 
 * 功能：支持线程任务管理、提供线程任务超时服务及事件回调..
 * 
 * 封装了系统的Handler方法将任务提交到UI线程
 * 
 * 不用了解线程池,同步等
 * 
 * 调用方便
 * 
 */
public abstract class CBTask<T> implements Callable<Void> {

    public static final CBTask<Void> NULL_CANCELABLE_TASK;
    /**
     * Shared by all tasks; everything posted through it, including every result callback, runs on
     * the main thread.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    protected long timeout;
    /** 任务是否可以取消 **/
    protected boolean cancelable;
    /**
     * Set by TaskStateRunnable while a result is being delivered; it stays true once the task has
     * finished.
     */
    boolean executing;
    private Exception error;
    /**
     * Copy-on-write, so a listener may add or remove listeners during a callback without
     * disturbing the loop that is running.
     */
    private List<CBTaskListener<T>> listeners = new CopyOnWriteArrayList<CBTaskListener<T>>();
    protected int state = CBConstant.STATE_NULL;
    private T result;
    /**
     * Random UUID, used to remove the task from CBTaskExecuteService when it finishes.
     */
    String taskId;

    Runnable stateRunnable;

    static {
        NULL_CANCELABLE_TASK = new NullCancelableTask();
    }

    public CBTask() {
        this.taskId = UUID.randomUUID().toString();
        // taskId and stateRunnable are assigned before initialize because initialize may hand the
        // task to an executor straight away.
        this.stateRunnable = new TaskStateRunnable(this);
        this.initialize(null, 0, null);
    }

    public CBTask(int timeout) {
        this.taskId = UUID.randomUUID().toString();
        this.stateRunnable = new TaskStateRunnable(this);
        this.initialize(null, timeout, null);
    }

    public CBTask(int timeout, boolean flag) {
        this.taskId = UUID.randomUUID().toString();
        this.stateRunnable = new TaskStateRunnable(this);
        this.initialize(null, timeout, null);
    }

    public CBTask(CBTaskListener<T> listener) {
        this.taskId = UUID.randomUUID().toString();
        this.stateRunnable = new TaskStateRunnable(this);
        this.initialize(listener, 0, null);
    }

    public CBTask(CBTaskListener<T> listener, int timeout) {
        this.taskId = UUID.randomUUID().toString();
        this.stateRunnable = new TaskStateRunnable(this);
        this.initialize(listener, timeout, null);
    }

    public CBTask(CBTaskListener<T> listener, int timeout, String executorName) {
        this.taskId = UUID.randomUUID().toString();
        this.stateRunnable = new TaskStateRunnable(this);
        this.initialize(listener, timeout, executorName);
    }

    public CBTask(CBTaskListener<T> listener, boolean flag) {
        this.taskId = UUID.randomUUID().toString();
        this.stateRunnable = new TaskStateRunnable(this);
        this.initialize(listener, 0, null);
    }

    public CBTask(String executorName) {
        this.taskId = UUID.randomUUID().toString();
        this.stateRunnable = new TaskStateRunnable(this);
        this.initialize(null, 0, executorName);
    }

    /**
     * Runs on whichever thread executes call, unlike the other notifications, which run from the
     * main-thread handler.
     */
    private void notifyStart() {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            CBTaskListener listener = (CBTaskListener) iterator.next();
            listener.onStart();
        }

    }

    final void notifySuccess() {
        Iterator listenersIterator = this.listeners.iterator();
        while (listenersIterator.hasNext()) {
            CBTaskListener listener = (CBTaskListener) listenersIterator
                    .next();
            listener.onSuccess(this.result);
        }
    }

    final void notifyError() {
        Iterator listenersIterator = this.listeners.iterator();
        while (listenersIterator.hasNext()) {
            CBTaskListener listener = (CBTaskListener) listenersIterator
                    .next();
            listener.onError(this.error);
        }

    }

    final void notifyTimeout() {
        Iterator listenersIterator = this.listeners.iterator();
        while (listenersIterator.hasNext()) {
            CBTaskListener listener = (CBTaskListener) listenersIterator
                    .next();
            listener.onTimeout();
        }
    }

    final void notifyCancel() {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            CBTaskListener listener = (CBTaskListener) iterator
                    .next();
            listener.onCancel();
        }

    }

    final void notifyComplete() {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            CBTaskListener listener = (CBTaskListener) iterator
                    .next();
            listener.onComplete(this.state, this.result);
        }
    }

    /**
     * With an executor name, the task is submitted from inside the superclass constructor, before
     * any subclass constructor body has run.
     */
    protected void initialize(CBTaskListener<T> listener, int timeout, String executorName) {
        this.timeout = timeout;
        if (listener != null) {
            this.addTaskListener(listener);
        }
        if (executorName != null) {
            CBTaskExecuteService.excute(executorName, this);
        }

    }

    public void addTaskListener(CBTaskListener<T> listener) {
        this.listeners.add(listener);
    }

    public final Void call() {
        // Work happens only from STATE_NULL, so calling call a second time returns without running
        // doTask again.
        if (this.state == CBConstant.STATE_NULL) {
            this.state = CBConstant.STATE_DOING;
            this.notifyStart();
            if (this.timeout > 0L) {
                // Example: with a timeout of 5000, stateRunnable fires 5000 ms later; if the task
                // is still in STATE_DOING then, it is reported as a timeout.
                mainHandler.postDelayed(this.stateRunnable, this.timeout);
            }

            // Returning null leaves the task running; the result must then come through success or
            // error.
            T taskResult = this.doTask();
            if (taskResult != null) {
                this.success(taskResult);
            }
        }

        return null;
    }

    /**
     * 取消任务，前提条件必须调用setCancelable()方法为cancelable= true;
     */
    public synchronized void cancel() {
        // Nothing happens unless setCancelable(true) was called and the task is still in
        // STATE_DOING.
        if (this.cancelable && this.state == CBConstant.STATE_DOING) {
            this.state = CBConstant.STATE_CANCEL;
            mainHandler.post(this.stateRunnable);
        }

    }

    public void clearTaskListener() {
        this.listeners.clear();
    }

    /**
     * 调用此方法后内部已经将线程池、超时处理服务以及同步掉了，直接处理结果即可
     */
    public abstract T doTask();

    /**
     * The exception is stored for the listeners' onError, which the posted runnable delivers on
     * the main thread.
     */
    public synchronized void error(Exception exception) {
        if (this.state == CBConstant.STATE_DOING) {
            this.error = exception;
            this.state = CBConstant.STATE_FAILED;
            mainHandler.post(this.stateRunnable);
        }

    }

    /**
     * 返回任务Id
     */
    public String getTaskId() {
        return this.taskId;
    }


    /**
     * 
     * 是否可取消
     * 
     */
    public boolean isCancelable() {
        return this.cancelable;
    }

    public void removeTaskListener(CBTaskListener<T> listener) {
        this.listeners.remove(listener);
    }

    /**
     * 
     * 设置是否可以取消
     * 
     * cancelable= true 表示可取消，false不可取消
     * 
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * 设置超时时间，单位：毫秒
     */
    public void setTimeout(int millis) {
        // Read when call starts and again each time STATE_DONE is delivered, so a change only
        // takes effect at those points.
        this.timeout = millis;
    }

    /**
     * 方法的参数可以自己定义,标志异步方法已经处理完毕，完成事件将被分发
     */
    public void success(T result) {
        this.success(result, true);
    }

    /**
     * 
     * @param iscomplete
     *            处理结果同时是否复位寄存器
     * 
     *            iscomplete=true 表示处理结果同时复位寄存器，完成事件将被分发
     * 
     *            iscomplete=false 表示只处理回调 完成事件不会被分发
     */
    public synchronized void success(T result, boolean iscomplete) {
        if (this.state == CBConstant.STATE_DOING) {
            this.result = result;
            // With iscomplete false, the state becomes STATE_DONE: listeners receive onSuccess,
            // the task goes back to STATE_DOING, and the timeout is re-armed, so more results can
            // follow.
            this.state = iscomplete ? CBConstant.STATE_COMPLETE : CBConstant.STATE_DONE;
            mainHandler.post(this.stateRunnable);
        }

    }

    /**
     * Forces the timeout path straight away, without waiting for the delayed runnable.
     */
    public synchronized void timeout() {
        if (this.state == CBConstant.STATE_DOING) {
            this.state = CBConstant.STATE_TIMEOUT;
            mainHandler.post(this.stateRunnable);
        }

    }
}
