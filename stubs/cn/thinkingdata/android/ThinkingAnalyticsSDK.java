// Stand-in for the ThinkingData analytics SDK (analytics service, not served): one instance per TDConfig, keeping
// the ids of this install (distinct id, device id, account id, in the app's preferences), super properties, event
// timers and the tracking flag, and logging (tag ThinkingAnalytics) the JSON of each event it would send to the
// config's server URL.
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Every call here ends in a log line or a write to the app's preferences. Unlike the ThinkingData
 * SDK, which queues records and uploads them to the config's server URL, nothing leaves the
 * device.
 */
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
    private boolean mEnabled = true;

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

    /** Automatic events are not sent here. */
    public void enableAutoTrack(List<AutoTrackEventType> eventTypeList) {
        Log.i(TAG, "enableAutoTrack " + eventTypeList);
    }

    /** Bit flags of the third parties that get the ids: 1 AppsFlyer, 4 Adjust. */
    public void enableThirdPartySharing(int types) {
        // No id reaches the named parties here, whereas the SDK hands its ids to their SDKs.
        // Calling getDistinctId still creates and stores a distinct id if none exists yet.
        Log.i(TAG, "enableThirdPartySharing " + types + " distinct_id=" + getDistinctId());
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
        // Uploads nothing, because send has already logged each record and queued none. The SDK
        // would post its queued records to the server URL at this point.
        Log.i(TAG, "flush to " + mConfig.serverUrl);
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
            Log.i(TAG, record.toString());
        } catch (JSONException e) {
            Log.e(TAG, "send " + what, e);
        }
    }
}
