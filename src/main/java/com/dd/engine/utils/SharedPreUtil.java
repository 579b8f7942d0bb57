/*
 * Static access to one private preference file. init must be called before any other method, since
 * sp and getContext use the stored Context.
 */
package com.dd.engine.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局 SharedPreferences，应用启动时传入一次 Context
 */
public class SharedPreUtil {

    private static final String NAME = "dd_engine";
    private static Context context;

    public static void init(Context ctx) {
        // Keeps the application Context, so holding it in a static field does not retain an
        // Activity.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    private static SharedPreferences sp() {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        // apply writes asynchronously, but later reads in this process see the new value at once.
        sp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return sp().getString(key, "");
    }
}
