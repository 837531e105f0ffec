/*
 * Stand-in for AMap's AMapNaviView (com.amap.api.navi): the served build draws its map with
 * Android-native code a JVM can't load, so this is a plain FrameLayout that takes the lifecycle
 * calls the activity forwards; its options keep the screen on when asked.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {

    private AMapNaviViewListener listener;

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        listener = null;
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        setKeepScreenOn(options.isScreenAlwaysBright());
    }
}
