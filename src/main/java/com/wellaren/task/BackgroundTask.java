/*
 * Runs every task's background step on one shared thread, so a task started later can count on all
 * earlier ones having finished their background work. The result reaches the main thread through a
 * Handler on the main looper.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Work off the UI thread, like AsyncTask: onPreExecute on the caller's thread, doInBackground on
 * one background thread shared by all tasks, one task at a time in the order they were started,
 * then onPostExecute on the main thread.
 */
public abstract class BackgroundTask {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private static final Executor SERIAL = Executors.newSingleThreadExecutor();

    /**
     * Volatile because it is written on both the calling thread and the main thread. It reaches
     * FINISHED only after onPostExecute returns.
     */
    public volatile Status status = Status.PENDING;

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    /** For a cancelled task, in place of onPostExecute. */
    protected abstract void onCancelled();

    public final void execute() {
        status = Status.RUNNING;
        // Runs before the task is queued, so doInBackground sees its effects.
        onPreExecute();
        SERIAL.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        status = Status.FINISHED;
                    }
                });
            }
        });
    }
}
