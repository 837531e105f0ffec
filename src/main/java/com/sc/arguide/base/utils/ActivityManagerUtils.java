/*
 * Keeps one app-wide stack of Activity references; callers add each activity, and finishActivity
 * both removes it and finishes it if it is not already finishing.
 */
package com.sc.arguide.base.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity管理工具：打开的Activity的栈
 */
public class ActivityManagerUtils {

    private static final ActivityManagerUtils instance = new ActivityManagerUtils();

    private final Stack<Activity> activityStack = new Stack<>();

    private ActivityManagerUtils() {
    }

    public static ActivityManagerUtils getInstance() {
        return instance;
    }

    /**
     * 添加Activity到栈中
     */
    public void addActivity(Activity activity) {
        // Duplicates are allowed; remove drops only the first copy, so an activity added twice
        // stays in the stack once.
        activityStack.add(activity);
    }

    /**
     * 从栈中移除并关闭该Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
