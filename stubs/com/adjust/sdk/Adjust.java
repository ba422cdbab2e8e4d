// Stand-in for the Adjust SDK (ad attribution service, not reachable here): keeps the config and the session state
// (a new session on the first resume and after 30 minutes in the background), and logs (tag Adjust) each session
// and event package it would send.
package com.adjust.sdk;

import android.os.SystemClock;
import android.util.Log;

public class Adjust {
    public static final String TAG = "Adjust";
    static final long SESSION_INTERVAL_MS = 30 * 60 * 1000L;

    private static AdjustConfig sConfig;
    private static int sSessionCount;
    private static boolean sResumed;
    private static long sPausedAt;

    public static void onCreate(AdjustConfig config) {
        sConfig = config;
        sSessionCount = 0;
        sResumed = false;
        Log.i(TAG, "onCreate" + target() + " log_level=" + config.logLevel);
    }

    public static void onResume() {
        if (sConfig == null) {
            Log.w(TAG, "not initialised, onResume ignored");
            return;
        }
        if (sResumed) {
            return;
        }
        sResumed = true;
        if (sSessionCount == 0 || SystemClock.elapsedRealtime() - sPausedAt >= SESSION_INTERVAL_MS) {
            sSessionCount++;
            Log.i(TAG, "session session_count=" + sSessionCount + target());
        } else {
            Log.i(TAG, "resume session_count=" + sSessionCount);
        }
    }

    public static void onPause() {
        if (sConfig == null || !sResumed) {
            return;
        }
        sResumed = false;
        sPausedAt = SystemClock.elapsedRealtime();
        Log.i(TAG, "pause session_count=" + sSessionCount);
    }

    public static void trackEvent(AdjustEvent event) {
        if (sConfig == null) {
            Log.w(TAG, "not initialised, event dropped: " + event.eventToken);
            return;
        }
        Log.i(TAG, "event " + event.describe() + target());
    }

    private static String target() {
        return " app_token=" + sConfig.appToken + " environment=" + sConfig.environment;
    }
}
