/*
 * Stand-in for ArcGIS Runtime's ListenableFuture, which no registry here serves: a FutureTask
 * whose done-listeners run on the main thread; a failure surfaces as ExecutionException from get().
 */
package com.esri.arcgisruntime.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A concrete FutureTask here, whereas ArcGIS Runtime's ListenableFuture is an interface extending
 * Future.
 */
public class ListenableFuture<V> extends FutureTask<V> {

    private final List<Runnable> doneListeners = new ArrayList<>();

    public ListenableFuture(Callable<V> callable) {
        super(callable);
    }

    /**
     * Runs the listener on the main thread once the work is done: at once when it is done already
     * and this is the main thread, else posted.
     */
    public void addDoneListener(Runnable listener) {
        synchronized (doneListeners) {
            if (!isDone()) {
                doneListeners.add(listener);
                return;
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.run();
        } else {
            new Handler(Looper.getMainLooper()).post(listener);
        }
    }

    @Override
    protected void done() {
        synchronized (doneListeners) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            for (Runnable listener : doneListeners) {
                mainHandler.post(listener);
            }
            doneListeners.clear();
        }
    }
}
