/*
 * Delivers a task's outcome on the main thread, choosing the listener callback from task.state.
 * Outcomes are terminal except STATE_DONE: for those it removes any pending posts of the runnable,
 * removes the task from CBTaskExecuteService and sends onComplete once. STATE_DONE instead
 * delivers onSuccess and puts the task back to running with a fresh timeout.
 */
package com.lanvelix.cbframework.taskexecutor;

import com.lanvelix.cbframework.CBConstant;

class TaskStateRunnable implements Runnable {
    final CBTask task;

    TaskStateRunnable(final CBTask task) {
        this.task = task;
    }

    @SuppressWarnings("incomplete-switch")
    public synchronized void run() {
        // Once a finished delivery has left executing set to true, later posts of this runnable do
        // nothing, so completion is reported only once.
        if (!this.task.executing) {
            this.task.executing = true;
            switch (this.task.state) {
            // Reached when the delayed timeout post finds the task still running; the case falls
            // through on purpose into the timeout notification.
            case CBConstant.STATE_DOING:
                // still running when the timeout fires: treat as timeout
                this.task.state = CBConstant.STATE_TIMEOUT;
            case CBConstant.STATE_TIMEOUT:
                this.task.notifyTimeout();
                break;
            case CBConstant.STATE_COMPLETE:
                this.task.notifySuccess();
                break;
            case CBConstant.STATE_CANCEL:
                this.task.notifyCancel();
                break;
            // Intermediate result: clearing executing and returning to STATE_DOING lets the task
            // deliver again, and the timeout window restarts from now.
            case CBConstant.STATE_DONE:
                this.task.notifySuccess();
                this.task.executing = false;
                this.task.state = CBConstant.STATE_DOING;
                CBTask.mainHandler.removeCallbacks(this.task.stateRunnable);
                if (this.task.timeout > 0L) {
                    CBTask.mainHandler.postDelayed(this.task.stateRunnable,
                            this.task.timeout);
                }
                break;
            case CBConstant.STATE_FAILED:
                this.task.notifyError();
            }

            // True after every case except STATE_DONE, which clears executing, so completion runs
            // only for a final outcome.
            if (this.task.executing) {
                CBTask.mainHandler.removeCallbacks(this.task.stateRunnable);
                CBTaskExecuteService.removeTask(this.task.taskId);
                this.task.notifyComplete();
            }

        }
    }
}
