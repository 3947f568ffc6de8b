package com.sylanex.homeinspection.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's "PIM" preferences file, also opened directly under that name elsewhere.
 */
public class SharedValue {

    private final SharedPreferences prefs;

    public SharedValue(Context context) {
        prefs = context.getSharedPreferences("PIM", Context.MODE_PRIVATE);
    }

    public String getValue(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void setValue(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    /** Now, as "dd-MMM-yyyy hh:mm a" in English, the form CreateSO2 parses back. */
    public String getTime() {
        return new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH).format(new Date());
    }

    /** Now, in unix seconds. */
    public Integer getTimeStamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
