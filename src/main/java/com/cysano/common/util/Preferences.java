/*
 * A lazily created singleton. Every call fetches the "preferences" SharedPreferences file through
 * DemoApplication's static context, so it can only be used after the application's onCreate has
 * run. getValue chooses the typed getter from the runtime class of the default, falling back to
 * String. The putValue overloads write with apply, which returns before the value reaches disk.
 */
package com.cysano.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltavik.dailyscreen.DemoApplication;

/**
 * Typed values over the app's SharedPreferences: a value is read as the type of its default.
 */
public class Preferences {

    private static final String NAME = "preferences";
    private static Preferences preferences;

    private Preferences() {
    }

    public static synchronized Preferences getSharedPreference() {
        if (preferences == null) {
            preferences = new Preferences();
        }
        return preferences;
    }

    private SharedPreferences sp() {
        return DemoApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(String key, T defValue) {
        SharedPreferences sp = sp();
        Object value;
        // Example: getValue("fpsRate", -1) boxes -1 to Integer, so getInt is used and an unset key
        // returns -1.
        if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Float) {
            value = sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else {
            // Any other default, including null, lands in this String branch.
            value = sp.getString(key, (String) defValue);
        }
        return (T) value;
    }

    public void putValue(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void putValue(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void putValue(String key, float value) {
        sp().edit().putFloat(key, value).apply();
    }

    public void putValue(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
