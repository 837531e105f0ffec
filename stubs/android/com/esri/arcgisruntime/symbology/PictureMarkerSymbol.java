/*
 * Stand-in for ArcGIS Runtime's PictureMarkerSymbol, which no registry here serves: it keeps its
 * image and size; loading finishes at once (LOADED) and done-listeners run on the main thread.
 */
package com.esri.arcgisruntime.symbology;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.loadable.LoadStatus;

import java.util.ArrayList;
import java.util.List;

public class PictureMarkerSymbol extends MarkerSymbol {

    private final BitmapDrawable image;
    private float width;
    private float height;
    private LoadStatus loadStatus = LoadStatus.NOT_LOADED;
    private final List<Runnable> doneLoadingListeners = new ArrayList<>();

    public PictureMarkerSymbol(BitmapDrawable image) {
        this.image = image;
    }

    public static ListenableFuture<PictureMarkerSymbol> createAsync(BitmapDrawable image) {
        ListenableFuture<PictureMarkerSymbol> future = new ListenableFuture<>(() -> new PictureMarkerSymbol(image));
        future.run();
        return future;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void loadAsync() {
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
}
