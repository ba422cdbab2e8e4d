// Stand-in for the Firebase Analytics SDK (analytics service, not reachable here): keeps the app instance id of this
// install, the collection flag, session timeout, user id and user properties, and logs (tag FirebaseAnalytics) each
// call and each event it would send.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

public final class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    private final Context mContext;
    private boolean mCollectionEnabled = true;
    private long mSessionTimeoutMillis = 30 * 60 * 1000L;
    private String mUserId;
    private final Map<String, String> mUserProperties = new HashMap<>();

    private FirebaseAnalytics(Context context) {
        mContext = context;
    }

    /** One instance per application. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new FirebaseAnalytics(app);
        }
        return sInstance;
    }

    /** The app instance id, made once per install and kept in the app's preferences. */
    public String getFirebaseInstanceId() {
        SharedPreferences prefs = mContext.getSharedPreferences("com.google.firebase.analytics", Context.MODE_PRIVATE);
        String id = prefs.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("app_instance_id", id).apply();
        }
        return id;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
        Log.i(TAG, "setAnalyticsCollectionEnabled " + enabled);
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        mSessionTimeoutMillis = milliseconds;
        Log.i(TAG, "setSessionTimeoutDuration " + mSessionTimeoutMillis + " ms");
    }

    public void setUserId(String id) {
        mUserId = id;
        Log.i(TAG, "setUserId " + id);
    }

    public void setUserProperty(String name, String value) {
        if (value == null) {
            mUserProperties.remove(name);
        } else {
            mUserProperties.put(name, value);
        }
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }

    /**
     * Logs "logEvent NAME {key:Type=value, ...}" (keys sorted, with the Bundle type of each value) with the user id
     * and properties it would be sent with; nothing is logged as sent while collection is off.
     */
    public void logEvent(String name, Bundle params) {
        if (!mCollectionEnabled) {
            Log.i(TAG, "collection disabled, not sent: " + name);
            return;
        }
        StringBuilder sb = new StringBuilder("logEvent ").append(name).append(" {");
        if (params != null) {
            String sep = "";
            for (String key : new TreeSet<>(params.keySet())) {
                Object value = params.get(key);
                sb.append(sep).append(key).append(':')
                        .append(value == null ? "null" : value.getClass().getSimpleName()).append('=').append(value);
                sep = ", ";
            }
        }
        sb.append("} user=").append(mUserId).append(" properties=").append(mUserProperties);
        Log.i(TAG, sb.toString());
    }
}
