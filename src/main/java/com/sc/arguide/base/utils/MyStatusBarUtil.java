/*
 * Switches the status bar to dark icons on API 23 and up; the flag is ORed in so other system UI
 * flags stay set, and older versions are left unchanged.
 */
package com.sc.arguide.base.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏工具
 */
public class MyStatusBarUtil {

    /**
     * 状态栏黑色字体（Android 6.0 及以上）
     */
    public static void StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
