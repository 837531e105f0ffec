package com.sc.arguide.base.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.esri.arcgisruntime.mapping.view.MapView;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {

    /**
     * @return what the map view shows now, at its laid-out size
     */
    public static Bitmap getMapViewBitmap(MapView mapView) {
        Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
