/*
 * Wraps the ThinkingData analytics SDK for calls that come from a script layer. init reads the app
 * id, server URL, time zone and debug flag from app metadata, then builds the shared TDConfig. It
 * also enables auto-tracking and registers app callbacks that add third-party sharing flags and
 * turn notification events into tracks. config can rebuild tdConfig from a JSON string at runtime.
 * Every other method gets its SDK instance through sharedInstance(tdConfig), so each acts on
 * whichever config init or config set last. Most methods catch exceptions and forward them through
 * notifyJavaExceptionToScript. Property strings pass through parseJsonObject, which turns
 * "__Date:" strings into Date values.
 */
package lib.badambiz.thinking;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import cn.thinkingdata.android.TDConfig;
import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.lorrelix.commonutils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * {@link ThinkingAnalyticsSDK} 的封装
 */
public class ThinkingHelper {
    /**
     * Set by init and replaced by config; every SDK call looks up its instance from this value.
     */
    private static TDConfig tdConfig;
    /**
     * Bit mask built up by the init callbacks: 1 for appsflyer and 4 for adjust. For example, if
     * both fire, the mask is 1 | 4 = 5. login sends the mask again, and it stays 0 if neither
     * callback has fired.
     */
    private static int sThirdPartyFlags = 0; // 第三方标记

    /**
     * These names are used both as metadata keys in init and as JSON keys in config.
     */
    private static String KEY_APP_ID = "THINKING_SDK_APP_ID";
    private static String KEY_SERVER_URL = "THINKING_SDK_SERVER_URL";
    private static String KEY_TIME_ZONE = "THINKING_SDK_TIME_ZONE";
    private static String KEY_DEBUG_MODE = "THINKING_SDK_DEBUG_MODE";

    public static void init() {
        Application app = CommonUtils.getApp();
        // Missing metadata falls back to empty strings and false.
        String appId = CommonUtils.getMetaData(KEY_APP_ID, "");
        String serverUrl = CommonUtils.getMetaData(KEY_SERVER_URL, "");
        String timeZone = CommonUtils.getMetaData(KEY_TIME_ZONE, "");
        boolean debugMode = CommonUtils.getMetaData(KEY_DEBUG_MODE, false);

        tdConfig = TDConfig.getInstance(app, appId, serverUrl);
        // An empty time zone leaves the SDK default as it is; an unknown id becomes GMT through
        // TimeZone.getTimeZone.
        if (!TextUtils.isEmpty(timeZone)) {
            tdConfig.setDefaultTimeZone(TimeZone.getTimeZone(timeZone));
        }
        // There is no else branch, so a false flag keeps whatever mode TDConfig already has.
        if (debugMode) {
            tdConfig.setMode(TDConfig.ModeEnum.DEBUG);
        }

        //开启自动采集, 可根据需要设置自动采集的事件类型
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        ThinkingAnalyticsSDK.sharedInstance(tdConfig).enableAutoTrack(eventTypeList);
        // Each callback ORs its bit into the shared mask and sends the whole mask, so the result
        // is the same whatever order they run in. Adjust first gives 4, then appsflyer gives 5.
        CommonUtils.addLogicAppCallbackOnce("adjust_sdk_pre_init", (CommonUtils.EmptyCallback) () -> {
            sThirdPartyFlags |= 4; // adjust
            ThinkingAnalyticsSDK.sharedInstance(tdConfig).enableThirdPartySharing(sThirdPartyFlags);
        });
        CommonUtils.addLogicAppCallbackOnce("appsflyer_sdk_pre_init", (CommonUtils.EmptyCallback) () -> {
            sThirdPartyFlags |= 1; // appsflyer
            ThinkingAnalyticsSDK.sharedInstance(tdConfig).enableThirdPartySharing(sThirdPartyFlags);
        });

        // Each key is cast to String, so a non-String key throws a ClassCastException, which is
        // reported. The map is serialized and passed to track, where parseJsonObject parses it
        // again, so "__Date:" values are converted there too.
        CommonUtils.addLogicAppCallback("logic_show_notification", (CommonUtils.P1Callback<HashMap>) map -> {
            try {
                JSONObject extra = new JSONObject();
                for (Object item : map.entrySet()) {
                    Map.Entry entry = (Map.Entry) item;
                    extra.put((String) entry.getKey(), entry.getValue());
                }
                track("show_notification", extra.toString());
            } catch (Exception e) {
                CommonUtils.notifyJavaExceptionToScript(e);
            }
        });
    }

    public static void config(String param) {
        try {
            Activity activity = CommonUtils.activity();
            // Without a current activity the error is reported and tdConfig stays unchanged.
            if (activity == null) {
                throw new RuntimeException("invalid context");
            }
            //must boolean or string
            JSONObject json = new JSONObject(param);
            String appId = json.optString(KEY_APP_ID, "");
            String serverUrl = json.optString(KEY_SERVER_URL, "");
            String timeZone = json.optString(KEY_TIME_ZONE, "");
            boolean debugMode = json.optBoolean(KEY_DEBUG_MODE, false);
            // A missing app id or server URL becomes an empty string.
            tdConfig = TDConfig.getInstance(activity, appId, serverUrl);
            // Only keys that are present change the config. A present but empty time zone resets
            // to the device default, and a present false debug flag resets to NORMAL. An absent
            // key leaves the value TDConfig.getInstance returned.
            if (json.has(KEY_TIME_ZONE)) {
                if (!TextUtils.isEmpty(timeZone)) {
                    tdConfig.setDefaultTimeZone(TimeZone.getTimeZone(timeZone));
                } else {
                    tdConfig.setDefaultTimeZone(TimeZone.getDefault());
                }
            }
            if (json.has(KEY_DEBUG_MODE)) {
                if (debugMode) {
                    tdConfig.setMode(TDConfig.ModeEnum.DEBUG);
                } else {
                    tdConfig.setMode(TDConfig.ModeEnum.NORMAL);
                }
            }
            // Called only so the SDK instance for the new config is obtained; the return value is
            // unused.
            ThinkingAnalyticsSDK.sharedInstance(tdConfig);
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    public static String getInfo() {
        try {
            ThinkingAnalyticsSDK instance = ThinkingAnalyticsSDK.sharedInstance(tdConfig);
            //get more information
            JSONObject json = new JSONObject();
            // The JSON keys follow the SDK getter names.
            json.put("isEnabled", instance.isEnabled());
            json.put("getDeviceId", instance.getDeviceId());
            json.put("getDistinctId", instance.getDistinctId());
            json.put("getToken", instance.getToken());
            json.put("hasOptOut", instance.hasOptOut());
            return json.toString();
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
        return "{}";
    }

    public static String getId() {
        // There is no try block here, so any exception goes to the caller; a null id is turned
        // into "".
        String id = ThinkingAnalyticsSDK.sharedInstance(tdConfig).getDistinctId();
        return id == null ? "" : id;
    }

    public static void login(String accountId) {
        try {
            ThinkingAnalyticsSDK.sharedInstance(tdConfig).login(accountId);
            // Sends the sharing flags again after login.
            ThinkingAnalyticsSDK.sharedInstance(tdConfig).enableThirdPartySharing(sThirdPartyFlags);
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    public static void logout() {
        try {
            ThinkingAnalyticsSDK.sharedInstance(tdConfig).logout();
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    public static void enableTrack(boolean enabled) {
        try {
            ThinkingAnalyticsSDK.sharedInstance(tdConfig).enableTracking(enabled);
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    public static void flush() {
        try {
            ThinkingAnalyticsSDK.sharedInstance(tdConfig).flush();
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    public static void track(String event, String property) {
        try {
            if (TextUtils.isEmpty(property) || "[]".equals(property)) {
                //空内容或空数组按空对象处理
                property = "{}";
            }
            // If the property text is not a valid object, parseJsonObject reports the error and
            // returns an empty object, so the event is still tracked with no properties.
            ThinkingAnalyticsSDK.sharedInstance(tdConfig).track(event, parseJsonObject(property));
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    public static void setSuper(String property) {
        try {
            if (TextUtils.isEmpty(property) || "[]".equals(property)) {
                //空内容或空数组按空对象处理
                property = "{}";
            }
            // A parse failure here clears nothing but sets an empty object as the super
            // properties.
            ThinkingAnalyticsSDK.sharedInstance(tdConfig).setSuperProperties(parseJsonObject(property));
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    public static void clearSuper() {
        try {
            ThinkingAnalyticsSDK.sharedInstance(tdConfig).clearSuperProperties();
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    public static void unsetSuper(String property) {
        try {
            // The argument is a single property name and is passed through without JSON parsing.
            ThinkingAnalyticsSDK.sharedInstance(tdConfig).unsetSuperProperty(property);
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    public static String getSuper() {
        try {
            JSONObject json = ThinkingAnalyticsSDK.sharedInstance(tdConfig).getSuperProperties();
            return json.toString();
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
        return "{}";
    }

    /**
     * 开启事件计时.
     *
     * @param event 事件名称
     */
    public static void timeStart(String event) {
        try {
            ThinkingAnalyticsSDK.sharedInstance(tdConfig).timeEvent(event);
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    /**
     * Only top-level keys are scanned, so "__Date:" strings inside nested objects or arrays stay
     * as strings.
     */
    private static JSONObject parseJsonObject(String param) {
        try {
            JSONObject json = new JSONObject(param);
            String key;
            Object value;
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                key = iterator.next();
                value = json.get(key);
                if (value instanceof String && ((String) value).startsWith("__Date:")) { //特殊处理Date类型，以"__Date:"前缀的字符串传进来
                    // For example, "__Date:now" becomes the current time.
                    if (value.equals("__Date:now")) { //下标7开始，实际有效字符是now，
                        json.put(key, new Date());
                    } else {//下标7开始，实际有效字符是类似2019-01-02 00:00:00，
                        // The text after the seven-character prefix is parsed in the device's
                        // default time zone. For example, "__Date:2019-01-02 00:00:00" becomes
                        // "2019-01-02 00:00:00". If the text does not match the pattern, a
                        // ParseException throws away the whole object.
                        json.put(key, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(((String) value).substring(7)));
                    }
                }
            }
            return json;
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
        // Callers still get an object after a failure, so their SDK call goes ahead with no
        // properties.
        return new JSONObject();
    }

    public static void userSet(String param) {
        try {
            // Unlike track and setSuper, the user methods do not change "" or "[]" into "{}".
            // Those inputs fail to parse, are reported, and send an empty object.
            ThinkingAnalyticsSDK.sharedInstance(tdConfig).user_set(parseJsonObject(param));
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    public static void userSetOnce(String param) {
        try {
            ThinkingAnalyticsSDK.sharedInstance(tdConfig).user_setOnce(parseJsonObject(param));
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    public static void userAdd(String param) {
        try {
            ThinkingAnalyticsSDK.sharedInstance(tdConfig).user_add(parseJsonObject(param));
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    public static void userAppend(String param) {
        try {
            ThinkingAnalyticsSDK.sharedInstance(tdConfig).user_append(parseJsonObject(param));
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    public static void userUnset(String param) {
        try {
            // The argument is a property name and is passed through without JSON parsing.
            ThinkingAnalyticsSDK.sharedInstance(tdConfig).user_unset(param);
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    public static void userDelete() {
        try {
            ThinkingAnalyticsSDK.sharedInstance(tdConfig).user_delete();
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }
}
