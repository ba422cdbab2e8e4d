// Stand-in for the ThinkingData analytics SDK (analytics service, not served): one instance per TDConfig, keeping
// the ids of this install (distinct id, device id, account id, in the app's preferences), super properties, event
// timers, the tracking flag, third-party flags and auto-track types, and logging (tag ThinkingAnalytics) the JSON of
// each event it would send to the config's server URL; flush logs how many events would go out.
package cn.thinkingdata.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    public static final String TAG = "ThinkingAnalytics";

    public enum AutoTrackEventType {
        APP_START,
        APP_END,
        APP_VIEW_SCREEN,
        APP_CLICK,
        APP_CRASH,
        APP_INSTALL
    }

    private static final Map<TDConfig, ThinkingAnalyticsSDK> sInstances = new HashMap<>();

    private final TDConfig mConfig;
    private final SharedPreferences mPrefs;
    private JSONObject mSuperProperties = new JSONObject();
    private final Map<String, Long> mTimers = new HashMap<>();
    private final List<AutoTrackEventType> mAutoTrack = new ArrayList<>();
    private boolean mEnabled = true;
    private int mThirdPartyFlags;
    private int mPending;
    private int mStartedActivities;

    private ThinkingAnalyticsSDK(TDConfig config) {
        mConfig = config;
        mPrefs = config.context.getSharedPreferences("com.thinkingdata.analyse_" + config.appId, Context.MODE_PRIVATE);
    }

    /** The instance of this config, or null without one. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        if (config == null) {
            return null;
        }
        ThinkingAnalyticsSDK instance = sInstances.get(config);
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(config);
            sInstances.put(config, instance);
            Log.i(TAG, "init app_id=" + config.appId + " server_url=" + config.serverUrl + " mode=" + config.mode
                    + " time_zone=" + config.timeZone.getID());
        }
        return instance;
    }

    /**
     * APP_INSTALL sends ta_app_install once per install; APP_START, APP_END and APP_VIEW_SCREEN send ta_app_start,
     * ta_app_end (with its duration) and ta_app_view as the app's activities come and go. The other types are kept.
     */
    public void enableAutoTrack(List<AutoTrackEventType> eventTypeList) {
        boolean lifecycle = mAutoTrack.contains(AutoTrackEventType.APP_START)
                || mAutoTrack.contains(AutoTrackEventType.APP_END) || mAutoTrack.contains(AutoTrackEventType.APP_VIEW_SCREEN);
        for (AutoTrackEventType type : eventTypeList) {
            if (!mAutoTrack.contains(type)) {
                mAutoTrack.add(type);
            }
        }
        Log.i(TAG, "enableAutoTrack " + mAutoTrack);
        if (mAutoTrack.contains(AutoTrackEventType.APP_INSTALL) && !mPrefs.getBoolean("installed", false)) {
            mPrefs.edit().putBoolean("installed", true).apply();
            track("ta_app_install", new JSONObject());
        }
        if (!lifecycle && mConfig.context instanceof Application) {
            ((Application) mConfig.context).registerActivityLifecycleCallbacks(new AutoTracker());
        }
    }

    /** Bit flags of the third parties that get the ids: 1 AppsFlyer, 4 Adjust. */
    public void enableThirdPartySharing(int types) {
        mThirdPartyFlags = types;
        List<String> names = new ArrayList<>();
        if ((types & 1) != 0) names.add("appsflyer");
        if ((types & 4) != 0) names.add("adjust");
        Log.i(TAG, "enableThirdPartySharing " + types + " " + names + " distinct_id=" + getDistinctId());
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public String getDeviceId() {
        return storedId("device_id");
    }

    public String getDistinctId() {
        return storedId("distinct_id");
    }

    public String getToken() {
        return mConfig.appId;
    }

    /** optOutTracking is never called here, so the user has not opted out. */
    public boolean hasOptOut() {
        return false;
    }

    public void login(String accountId) {
        mPrefs.edit().putString("account_id", accountId).apply();
        Log.i(TAG, "login " + accountId);
    }

    public void logout() {
        mPrefs.edit().remove("account_id").apply();
        Log.i(TAG, "logout");
    }

    public void enableTracking(boolean enabled) {
        mEnabled = enabled;
        Log.i(TAG, "enableTracking " + enabled);
    }

    public void flush() {
        Log.i(TAG, "flush " + mPending + " event(s) to " + mConfig.serverUrl);
        mPending = 0;
    }

    /** Sends the super properties, then the given ones, then "#duration" (seconds) if timeEvent started a timer. */
    public void track(String eventName, JSONObject properties) {
        try {
            JSONObject all = merge(new JSONObject(), mSuperProperties);
            merge(all, properties);
            Long started = mTimers.remove(eventName);
            if (started != null) {
                all.put("#duration", (SystemClock.elapsedRealtime() - started) / 1000.0);
            }
            send("track", eventName, all);
        } catch (JSONException e) {
            Log.e(TAG, "track " + eventName, e);
        }
    }

    public void setSuperProperties(JSONObject superProperties) {
        try {
            merge(mSuperProperties, superProperties);
        } catch (JSONException e) {
            Log.e(TAG, "setSuperProperties", e);
        }
        Log.i(TAG, "superProperties " + mSuperProperties);
    }

    public void clearSuperProperties() {
        mSuperProperties = new JSONObject();
        Log.i(TAG, "superProperties " + mSuperProperties);
    }

    public void unsetSuperProperty(String superPropertyName) {
        mSuperProperties.remove(superPropertyName);
        Log.i(TAG, "superProperties " + mSuperProperties);
    }

    public JSONObject getSuperProperties() {
        try {
            return merge(new JSONObject(), mSuperProperties);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public void timeEvent(String eventName) {
        mTimers.put(eventName, SystemClock.elapsedRealtime());
    }

    public void user_set(JSONObject properties) {
        send("user_set", null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        send("user_setOnce", null, properties);
    }

    public void user_add(JSONObject properties) {
        send("user_add", null, properties);
    }

    public void user_append(JSONObject properties) {
        send("user_append", null, properties);
    }

    public void user_unset(String... properties) {
        JSONObject json = new JSONObject();
        try {
            for (String name : properties) {
                json.put(name, 0);
            }
        } catch (JSONException e) {
            Log.e(TAG, "user_unset", e);
        }
        send("user_unset", null, json);
    }

    public void user_delete() {
        send("user_del", null, new JSONObject());
    }

    private String storedId(String key) {
        String id = mPrefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            mPrefs.edit().putString(key, id).apply();
        }
        return id;
    }

    private static JSONObject merge(JSONObject into, JSONObject from) throws JSONException {
        if (from != null) {
            Iterator<String> keys = from.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                into.put(key, from.get(key));
            }
        }
        return into;
    }

    /** Logs the record as it would be sent: dates are written "yyyy-MM-dd HH:mm:ss.SSS" in the config's time zone. */
    private void send(String type, String eventName, JSONObject properties) {
        String what = eventName == null ? type : type + " " + eventName;
        if (!mEnabled) {
            Log.i(TAG, "tracking disabled, not sent: " + what);
            return;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
            format.setTimeZone(mConfig.timeZone);
            Date now = new Date();
            JSONObject record = new JSONObject();
            record.put("#type", type);
            if (eventName != null) {
                record.put("#event_name", eventName);
            }
            record.put("#time", format.format(now));
            record.put("#zone_offset", mConfig.timeZone.getOffset(now.getTime()) / 3600000.0);
            record.put("#distinct_id", getDistinctId());
            String accountId = mPrefs.getString("account_id", null);
            if (accountId != null) {
                record.put("#account_id", accountId);
            }
            JSONObject props = new JSONObject();
            if (properties != null) {
                Iterator<String> keys = properties.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = properties.get(key);
                    props.put(key, value instanceof Date ? format.format((Date) value) : value);
                }
            }
            record.put("properties", props);
            mPending++;
            Log.i(TAG, record.toString());
        } catch (JSONException e) {
            Log.e(TAG, "send " + what, e);
        }
    }

    private final class AutoTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (mStartedActivities++ == 0) {
                timeEvent("ta_app_end");
                if (mAutoTrack.contains(AutoTrackEventType.APP_START)) {
                    track("ta_app_start", new JSONObject());
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (mAutoTrack.contains(AutoTrackEventType.APP_VIEW_SCREEN)) {
                JSONObject props = new JSONObject();
                try {
                    props.put("#screen_name", activity.getClass().getName());
                } catch (JSONException e) {
                    Log.e(TAG, "ta_app_view", e);
                }
                track("ta_app_view", props);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--mStartedActivities == 0) {
                if (mAutoTrack.contains(AutoTrackEventType.APP_END)) {
                    track("ta_app_end", new JSONObject());
                } else {
                    mTimers.remove("ta_app_end");
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
