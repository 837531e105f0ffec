package com.sc.arguide.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences.
 */
public class SharedPreferencesUtil {

    private static final String SP_NAME = "arguide";
    private static SharedPreferencesUtil instance;
    private final Context appContext;
    private final SharedPreferences sp;

    private SharedPreferencesUtil(Context appContext) {
        this.appContext = appContext;
        sp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new SharedPreferencesUtil(appContext);
        }
        return instance;
    }

    public String getStringSP(String key) {
        return sp.getString(key, null);
    }

    public void putStringSP(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
