/*
 * Stand-in for ArcGIS Runtime's PictureMarkerSymbol, which no registry here serves: it keeps its
 * image and size; loading finishes at once (LOADED) and done-listeners run on the main thread.
 */
package com.esri.arcgisruntime.symbology;

import android.graphics.drawable.BitmapDrawable;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.loadable.LoadableSupport;


public class PictureMarkerSymbol extends MarkerSymbol {

    private final BitmapDrawable image;
    private float width;
    private float height;
    private final LoadableSupport loadable = new LoadableSupport();

    public PictureMarkerSymbol(BitmapDrawable image) {
        this.image = image;
    }

    public static ListenableFuture<PictureMarkerSymbol> createAsync(BitmapDrawable image) {
        // The symbol is built on the calling thread, so the future is already done when returned;
        // in ArcGIS Runtime it completes later.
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
        loadable.loadAsync();
    }

    public void addDoneLoadingListener(Runnable listener) {
        loadable.addDoneLoadingListener(listener);
    }
}
