/*
 * Runs BodyTask instances, whose doTask calls a lambda supplied by the test, through
 * CBTaskExecuteService and captures their callbacks with Recorder. Recorder logs each callback as
 * a string together with its thread, and keeps onStart apart because that is expected off the main
 * thread. waitFor idles the main looper until enough events arrive, then pauses to catch any late
 * extra callback; assertOnMainThread then checks the threads. Latches let a test hold a task
 * inside doTask while it times out or is cancelled, then release it to show the late result is
 * dropped.
 */
package com.lanvelix.cbframework.taskexecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * CBTask's outcomes as CBTaskExecuteService runs them: each ends in exactly one callback plus
 * onComplete, delivered on the main thread; a later outcome is ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class CBTaskExecuteServiceTest {

    /** Records callbacks as "name:value" and the thread that ran them. */
    static class Recorder extends CBTaskListenerAdapter<String> {
        /**
         * Synchronized lists, since callbacks and waitFor's size check may run on different
         * threads.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Written by the task's thread in onStart and read by the test thread.
         */
        volatile Thread startThread;
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());

        /**
         * onStart is not logged into events, so each expected list begins with the outcome.
         */
        @Override public void onStart() { startThread = Thread.currentThread(); }
        @Override public void onSuccess(String result) { add("success:" + result); }
        @Override public void onError(Exception error) { add("error:" + error.getMessage()); }
        @Override public void onTimeout() { add("timeout"); }
        @Override public void onCancel() { add("cancel"); }
        /**
         * Only the state is logged: the tests expect -1000 after success, 1 after error, -100
         * after timeout and -200 after cancel.
         */
        @Override public void onComplete(int state, String result) { add("complete:" + state); }

        private void add(String event) {
            threads.add(Thread.currentThread());
            events.add(event);
        }
    }

    /** A task whose doTask runs the given body and returns its result. */
    static class BodyTask extends CBTask<String> {
        interface Body { String run(BodyTask task) throws Exception; }
        final Body body;
        /**
         * started opens once doTask begins, so the test knows the task is running; release lets a
         * body block until the test frees it.
         */
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);

        BodyTask(Recorder recorder, int timeout, Body body) {
            super(recorder, timeout);
            this.body = body;
        }

        @Override
        public String doTask() {
            started.countDown();
            try {
                // this is passed so a body can call error or success, or wait on release. An
                // exception thrown by the body becomes a null result.
                return body.run(this);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Polls for up to five seconds until count events exist, idling the main looper on each pass.
     * The final 50 ms sleep and idle give an unwanted extra callback time to show, so asking for
     * one more than expected checks that nothing else arrives.
     */
    private static void waitFor(Recorder recorder, int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (recorder.events.size() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOnMainThread(Recorder recorder) {
        // onStart must run on a worker thread, and every other callback on the main thread.
        assertNotEquals(Looper.getMainLooper().getThread(), recorder.startThread);
        for (Thread thread : recorder.threads) {
            assertEquals(Looper.getMainLooper().getThread(), thread);
        }
    }

    @Test
    public void successOnDefaultGroup() throws Exception {
        Recorder recorder = new Recorder();
        CBTaskExecuteService.excute("default", new BodyTask(recorder, 0, task -> "ok"));
        waitFor(recorder, 2);
        assertEquals(Arrays.asList("success:ok", "complete:-1000"), recorder.events);
        assertOnMainThread(recorder);
    }

    @Test
    public void errorReportedOnceEvenIfTaskLaterSucceeds() throws Exception {
        Recorder recorder = new Recorder();
        CBTaskExecuteService.excute("default", new BodyTask(recorder, 0, task -> {
            // error and then success from the same task: only the first outcome counts, so
            // "success:late" never appears.
            task.error(new Exception("boom"));
            task.success("late");
            return null;
        }));
        waitFor(recorder, 2);
        assertEquals(Arrays.asList("error:boom", "complete:1"), recorder.events);
    }

    @Test
    public void timeoutWhileRunningAndLateResultIgnored() throws Exception {
        Recorder recorder = new Recorder();
        BodyTask slow = new BodyTask(recorder, 200, task -> {
            task.release.await(5, TimeUnit.SECONDS);
            return "late";
        });
        // Registers a group backed by its own single-thread executor, and the task runs there.
        CBTaskExecuteService.addTaskGroup("slow", new CBTaskGroup(java.util.concurrent.Executors.newSingleThreadExecutor()));
        CBTaskExecuteService.excute("slow", slow);
        assertTrue(slow.started.await(5, TimeUnit.SECONDS));
        // Timeout is 200 ms. After 100 ms of main-looper time nothing has fired; 150 ms more, 250
        // in all, passes the limit, so the timeout follows the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(recorder.events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(Arrays.asList("timeout", "complete:-100"), recorder.events);
        // Releasing lets doTask return "late". Waiting for a third event that never comes shows
        // the late result was dropped.
        slow.release.countDown();
        waitFor(recorder, 3);
        assertEquals(2, recorder.events.size());
        assertOnMainThread(recorder);
    }

    @Test
    public void cancelOnlyWhenCancelable() throws Exception {
        Recorder recorder = new Recorder();
        BodyTask task = new BodyTask(recorder, 0, t -> {
            t.release.await(5, TimeUnit.SECONDS);
            return "late";
        });
        CBTaskExecuteService.excute("default", task);
        assertTrue(task.started.await(5, TimeUnit.SECONDS));
        // A cancel before setCancelable(true) does nothing. After it, cancel reports cancel and
        // then complete -200, and the later result is ignored.
        task.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recorder.events.isEmpty());
        task.setCancelable(true);
        task.cancel();
        task.release.countDown();
        waitFor(recorder, 3);
        assertEquals(Arrays.asList("cancel", "complete:-200"), recorder.events);
    }
}
