/*
 * Wraps one private SharedPreferences file, named in the constructor, with typed setters and
 * getters. Writes use apply, so a read right after a put sees the new value while the disk write
 * finishes asynchronously.
 */
package com.cn.welvalor.screenrecord.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cn.welvalor.screenrecord.MyApp;

/**
 * SharedPreferences存取
 */
public class XmlUtil {

    private SharedPreferences sharedPreferences;

    public XmlUtil(String name) {
        // Uses the application instance, so MyApp must exist before any XmlUtil is created.
        sharedPreferences = MyApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return sharedPreferences.getBoolean(key, false);
    }

    public int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }
}
