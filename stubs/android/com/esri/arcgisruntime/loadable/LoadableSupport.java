/*
 * Part of the ArcGIS Runtime stand-in (no registry here serves ArcGIS): the loading that its
 * loadables share. Loading finishes at once (LOADED); done-listeners run on the main thread.
 */
package com.esri.arcgisruntime.loadable;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LoadableSupport {

    private LoadStatus loadStatus = LoadStatus.NOT_LOADED;
    private final List<Runnable> doneLoadingListeners = new ArrayList<>();

    public void loadAsync() {
        // No load can fail here; in ArcGIS Runtime a load can end in FAILED_TO_LOAD.
        loadStatus = LoadStatus.LOADED;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (Runnable listener : doneLoadingListeners) {
            mainHandler.post(listener);
        }
        doneLoadingListeners.clear();
    }

    /**
     * Runs the listener on the main thread once loaded: at once when loaded already and this is
     * the main thread, else posted.
     */
    public void addDoneLoadingListener(Runnable listener) {
        if (loadStatus != LoadStatus.LOADED) {
            doneLoadingListeners.add(listener);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.run();
        } else {
            new Handler(Looper.getMainLooper()).post(listener);
        }
    }

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }
}
