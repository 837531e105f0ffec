/*
 * Shows short toasts through the application context, so callers need no activity but must run on
 * a Looper thread.
 */
package com.sc.arguide.base.utils;

import android.widget.Toast;

import com.sc.arguide.MyApplication;

/**
 * Toast工具，使用Application的Context
 */
public class ToastUtils {

    public static void showToast(String msg) {
        Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
