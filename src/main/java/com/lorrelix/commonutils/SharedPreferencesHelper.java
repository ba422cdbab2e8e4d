/*
 * Writes and reads single string values in a named private preferences file.
 */
package com.lorrelix.commonutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Encapsulate the methods of accessing SharedPreferences files.
 */
public class SharedPreferencesHelper {
    public static boolean set(Context context, String file, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the values reached persistent storage.
        return editor.commit();
    }

    public static String get(Context context, String file, String key) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // A missing key yields "", which looks the same as a stored empty string.
        return sp.getString(key, "");
    }
}
