// Stand-in for the Adjust SDK (ad attribution service, not reachable here): keeps the config and logs (tag Adjust)
// each resume, pause and event package it would send.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static final String TAG = "Adjust";

    private static AdjustConfig sConfig;

    public static void onCreate(AdjustConfig config) {
        sConfig = config;
        Log.i(TAG, "onCreate" + target() + " log_level=" + config.logLevel);
    }

    public static void onResume() {
        Log.i(TAG, "resume" + target());
    }

    public static void onPause() {
        Log.i(TAG, "pause");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "event " + event.describe() + target());
    }

    private static String target() {
        return " app_token=" + sConfig.appToken + " environment=" + sConfig.environment;
    }
}
