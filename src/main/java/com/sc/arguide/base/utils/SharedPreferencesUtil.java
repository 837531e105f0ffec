/*
 * Wraps the private preferences file named by SP_NAME behind one cached instance. Plain strings
 * are stored as they are, lists as Gson JSON that is read back by element class. The instance
 * holds only the application context, so any context may be passed to getInstance.
 */
package com.sc.arguide.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared preferences.
 */
public class SharedPreferencesUtil {

    private static final String SP_NAME = "arguide";
    private static SharedPreferencesUtil instance;
    private final Context appContext;
    private final SharedPreferences sp;
    /**
     * Lists are kept as JSON; dates in a fixed pattern, so they read back whatever the locale.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    private SharedPreferencesUtil(Context appContext) {
        this.appContext = appContext;
        sp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by identity: the cache is rebuilt only when a different application context
        // arrives, so it never keeps a stale one.
        if (instance == null || instance.appContext != appContext) {
            instance = new SharedPreferencesUtil(appContext);
        }
        return instance;
    }

    public String getStringSP(String key) {
        // null is the default, so a missing key and a key removed by putting null both read as
        // null.
        return sp.getString(key, null);
    }

    public void putStringSP(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // already sees the new value.
        sp.edit().putString(key, value).apply();
    }

    /**
     * Stores the list as JSON under key.
     */
    public <T> void saveDataList(String key, List<T> list) {
        putStringSP(key, gson.toJson(list));
    }

    /**
     * @return the list stored under key, or an empty list when there is none
     */
    public <T> List<T> getDataList(String key, Class<T> cls) {
        String json = getStringSP(key);
        if (json == null) {
            return new ArrayList<>();
        }
        // The element type comes from cls, so items come back as that class rather than maps, and
        // dates are parsed with the same pattern used when saving.
        return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
