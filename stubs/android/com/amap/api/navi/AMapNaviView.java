/*
 * Stand-in for AMap's AMapNaviView (com.amap.api.navi): the served build draws its map with
 * Android-native code a JVM can't load, so this is a plain FrameLayout that takes the lifecycle
 * calls the activity forwards; its options keep the screen on when asked. Its one control is the
 * navigation's exit button ("退出导航"): the listener may take the back click (onNaviBackClick
 * true), else navigation is cancelled (onNaviCancel).
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AMapNaviView extends FrameLayout {

    private AMapNaviViewListener listener;

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView exit = new TextView(context);
        exit.setText("退出导航");
        exit.setPadding(24, 24, 24, 24);
        exit.setOnClickListener(v -> {
            if (listener != null && !listener.onNaviBackClick()) {
                listener.onNaviCancel();
            }
        });
        addView(exit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    /**
     * Empty in this stub, as are onResume and onPause; AMap's view builds and runs its map through
     * these calls.
     */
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
