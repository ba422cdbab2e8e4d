// Stand-in for the Firebase Crashlytics SDK (crash reporting service, not reachable here): keeps the custom keys
// (with their types), log lines, user id and collection flag, and logs (tag FirebaseCrashlytics) each change and
// each non-fatal report it would send, with the keys, user id, log lines and stack frames of the report.
package com.google.firebase.crashlytics;

import android.app.ActivityThread;
import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {
    public static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics sInstance;

    private final Application mApp;
    private final Map<String, Object> mCustomKeys = new LinkedHashMap<>();
    private final List<String> mLogs = new ArrayList<>();
    private String mUserId;
    private boolean mCollectionEnabled = true;

    private FirebaseCrashlytics(Application app) {
        mApp = app;
    }

    /** One instance per application (the SDK starts with the app). */
    public static synchronized FirebaseCrashlytics getInstance() {
        Application app = ActivityThread.currentApplication();
        if (sInstance == null || sInstance.mApp != app) {
            sInstance = new FirebaseCrashlytics(app);
        }
        return sInstance;
    }

    public void setCustomKeys(CustomKeysAndValues keysAndValues) {
        for (Map.Entry<String, Object> entry : keysAndValues.keysAndValues.entrySet()) {
            putKey(entry.getKey(), entry.getValue());
        }
    }

    public void setCustomKey(String key, String value) {
        putKey(key, value);
    }

    public void setCustomKey(String key, long value) {
        putKey(key, value);
    }

    public void setCustomKey(String key, float value) {
        putKey(key, value);
    }

    public void setCustomKey(String key, boolean value) {
        putKey(key, value);
    }

    private void putKey(String key, Object value) {
        mCustomKeys.put(key, value);
        Log.i(TAG, "setCustomKey " + describe(key, value));
    }

    public void log(String message) {
        mLogs.add(message);
        Log.i(TAG, "log " + message);
    }

    public void setUserId(String identifier) {
        mUserId = identifier;
        Log.i(TAG, "setUserId " + identifier);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
        Log.i(TAG, "setCrashlyticsCollectionEnabled " + enabled);
    }

    /**
     * Logs the report as "recordException CLASS: MESSAGE user=.. keys={..} logs=[..]" and one "\tat FRAME" line per
     * stack frame (a frame with neither class nor method shows its file name alone).
     */
    public void recordException(Throwable throwable) {
        StringBuilder sb = new StringBuilder("recordException ")
                .append(throwable.getClass().getName()).append(": ").append(throwable.getMessage())
                .append(" user=").append(mUserId).append(" keys={");
        String sep = "";
        for (Map.Entry<String, Object> entry : mCustomKeys.entrySet()) {
            sb.append(sep).append(describe(entry.getKey(), entry.getValue()));
            sep = ", ";
        }
        sb.append("} logs=").append(mLogs);
        for (StackTraceElement frame : throwable.getStackTrace()) {
            boolean noSymbol = frame.getClassName().isEmpty() && frame.getMethodName().isEmpty();
            sb.append("\n\tat ").append(noSymbol ? frame.getFileName() : frame.toString());
        }
        if (!mCollectionEnabled) {
            sb.append("\n(collection disabled: kept on the device, not sent)");
        }
        Log.i(TAG, sb.toString());
    }

    private static String describe(String key, Object value) {
        return key + ":" + value.getClass().getSimpleName() + "=" + value;
    }
}
