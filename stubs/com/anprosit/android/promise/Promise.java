// Stand-in for an unserved library: runs Tasks in turn on their threads, then the Callback.
package com.anprosit.android.promise;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class Promise<I, O> implements NextTask {

    private final Handler mMainHandler;
    private final List<Task> mTasks = new ArrayList<>();
    // Per task: 0 the thread before, 1 a new thread, 2 the main thread.
    private final List<Integer> mThreads = new ArrayList<>();
    private Callback mCallback;
    private int mNext;

    private Promise(Context context) { mMainHandler = new Handler(context.getMainLooper()); }

    public static <T> Promise<T, T> with(Context context, Class<T> type) { return new Promise<>(context); }
    public <N> Promise<I, N> then(Task<O, N> task) { return add(task, 0); }
    public <N> Promise<I, N> thenOnAsyncThread(Task<O, N> task) { return add(task, 1); }
    public <N> Promise<I, N> thenOnMainThread(Task<O, N> task) { return add(task, 2); }
    public Promise<I, O> create() { return this; }
    public void execute(I value) { run(value); }

    public Promise<I, O> setCallback(Callback<O> callback) {
        mCallback = callback;
        return this;
    }

    private Promise add(Task task, int thread) {
        mTasks.add(task);
        mThreads.add(thread);
        return this;
    }

    @Override
    public void run(final Object value) {
        if (mNext == mTasks.size()) {
            mCallback.onSuccess(value);
            return;
        }
        final Task task = mTasks.get(mNext);
        int thread = mThreads.get(mNext++);
        Runnable step = new Runnable() {
            @Override
            public void run() {
                task.run(value, Promise.this);
            }
        };
        if (thread == 1) {
            new Thread(step).start();
        } else if (thread == 2) {
            mMainHandler.post(step);
        } else {
            step.run();
        }
    }

    @Override
    public void fail(Bundle bundle, Exception e) { mCallback.onFailure(bundle, e); }
}
