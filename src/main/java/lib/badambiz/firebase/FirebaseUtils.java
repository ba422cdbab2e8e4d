/*
 * Exposes static entry points that a script layer calls to drive Firebase Analytics, Cloud
 * Messaging and Crashlytics. The Analytics methods get the current Activity from
 * CommonUtils.activity() and treat a missing one as an error. They report any exception to the
 * script through CommonUtils.notifyJavaExceptionToScript instead of throwing it. logEvent hands
 * its JSON parameter string to processEvent, which builds a Bundle from it before logging. The FCM
 * token comes back later to a numeric script handler. The Crashlytics methods forward to the
 * FirebaseCrashlytics singleton, with ScriptsException carrying a script's own message and stack
 * text, and the class keeps no state of its own.
 */
package lib.badambiz.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorrelix.commonutils.CommonUtils;
import com.lorrelix.commonutils.TinyCommonTools;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @Summary Firebase Utility Functions For Cocos Script to call
 */
public class FirebaseUtils {
    /**
     * Firebase基本信息
     *
     * @return 对象，其中包括 Firebase的INSTANCE ID
     */
    public static String getInfo() {
        // Any failure, including a missing Activity, is reported and then falls through to return
        // "{}", so the caller always gets a JSON object string.
        try {
            Activity activity = CommonUtils.activity();
            if (activity == null) throw new RuntimeException();

            JSONObject jsonInfo = new JSONObject();
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            String id = firebaseAnalytics.getFirebaseInstanceId();
            jsonInfo.put("instanceId", id);
            // versionCode is a constant string here, not read from the app or the SDK.
            jsonInfo.put("versionCode", "21.0.0");
            return jsonInfo.toString();
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
        return "{}";
    }

    /**
     * 设置是否允许FIREBASE收集数据
     *
     * @param isCollected “是”或“否”
     */
    public static void setCollection(boolean isCollected) {
        try {
            Activity activity = CommonUtils.activity();
            if (activity == null) throw new RuntimeException("invalid context");
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            firebaseAnalytics.setAnalyticsCollectionEnabled(isCollected);
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    /**
     * 设置进入后台多长时间中断现有会话。
     *
     * @param TIME_IN_SECOND
     */
    public static void setTimeout(String TIME_IN_SECOND) {
        // For example "1800" ends a session after 1800000 ms, i.e. 30 minutes in the background.
        try {
            Activity activity = CommonUtils.activity();
            if (activity == null) throw new RuntimeException("invalid context");
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            // Long.valueOf parses a decimal string. Null or non-numeric input throws
            // NumberFormatException, which the catch reports to the script. The SDK takes
            // milliseconds.
            firebaseAnalytics.setSessionTimeoutDuration(Long.valueOf(TIME_IN_SECOND) * 1000);
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    /**
     * 设置当前所属用户ID
     *
     * @param USERID
     */
    public static void setUser(String USERID) {
        try {
            Activity activity = CommonUtils.activity();
            if (activity == null) throw new RuntimeException("invalid context");
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            firebaseAnalytics.setUserId(USERID);
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    /**
     * 设置当前用户属性
     *
     * @param KEY
     * @param VALUE
     */
    public static void setProperty(String KEY, String VALUE) {
        try {
            Activity activity = CommonUtils.activity();
            if (activity == null) throw new RuntimeException("invalid context");
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            firebaseAnalytics.setUserProperty(KEY, VALUE);
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    /**
     * 发送指定事件
     *
     * @param EVENT
     * @param PARAMS  Json字符串，其中的key必须是String，而value必须是基础类型的Boolean，String
     *                Int Long Float Double Char
     */
    public static void logEvent(String EVENT, String PARAMS) {
        // Every exception from processEvent lands here and is reported, including its own
        // RuntimeExceptions for bad JSON or unsupported values. The Bundle is filled completely
        // before logging, so one bad value drops the whole event.
        try {
            Activity activity = CommonUtils.activity();
            if (activity == null) throw new RuntimeException("invalid activity context");
            processEvent(activity,EVENT, PARAMS);
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    private static void processEvent(Context context, String EVENT, String PARAMS) throws Exception {
        // A null, empty or "[]" string becomes "{}", so the event is logged with no parameters;
        // any other JSON array fails to parse as an object.
        if (PARAMS == null || "".equals(PARAMS) || "[]".equals(PARAMS)) {
            PARAMS = "{}";
        }

        JSONObject jsonParams = null;
        try {
            jsonParams = new JSONObject(PARAMS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The parse error is only printed, and the caller sees this RuntimeException instead.
        if (jsonParams == null) throw new RuntimeException("invalid json string");

        Iterator<String> keys = jsonParams.keys();

        Bundle bundle = new Bundle();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = null;
            try {
                value = jsonParams.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // value stays null only when get threw. JSON null arrives as JSONObject.NULL rather
            // than null and is rejected by the final else, as are nested objects and arrays.
            if (value == null) throw new RuntimeException("invalid key:" + key);

            // For example {"level":3,"score":1.5,"vip":true,"name":"a"} stores level with putInt,
            // score with putDouble, vip with putBoolean and name with putString; a whole number
            // beyond int range parses as Long and goes through putLong.
            if (value instanceof Boolean) {
                bundle.putBoolean(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Integer) {
                bundle.putInt(key, ((Integer) value).intValue());
            } else if (value instanceof Long) {
                bundle.putLong(key, ((Long) value).longValue());
            } else if (value instanceof Float) {
                bundle.putFloat(key, ((Float) value).floatValue());
            } else if (value instanceof Double) {
                bundle.putDouble(key, ((Double) value).doubleValue());
            } else if (value instanceof String) {
                bundle.putString(key, ((String) value));
            } else if (value instanceof Character) {
                bundle.putChar(key, ((Character) value).charValue());
            } else {
                throw new RuntimeException("invalid value:" + key);
            }
        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.logEvent(EVENT, bundle);
    }

    public static void reqFcmToken(int handler) {
        try {
            // The token arrives later in the listener; this catch covers only errors raised while
            // starting the request.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (task == null) {
                            return;
                        }

                        // getResult throws when the task failed, so the handler then receives
                        // false and the error message instead of true and the token.
                        try {
                            CommonUtils.callLocalScriptFunction(handler, true, task.getResult());
                        } catch (Throwable e) {
                            CommonUtils.callLocalScriptFunction(handler, false, TinyCommonTools.getMessageFromThrowable(e));
                        }
                    });
        } catch (Exception e) {
            CommonUtils.notifyJavaExceptionToScript(e);
        }
    }

    public static void crashlyticsSetCustomKeyValues(String jsonString) {
        // The body runs inside CommonUtils.tryLogic, whose functional interface lets the checked
        // JSONException from parsing and get escape the lambda.
        CommonUtils.tryLogic(() -> {
            // Strings and booleans keep their type, and JSON whole numbers widen to long. Null,
            // object and array values are left out. All keys are applied together in one call after
            // the loop.
            CustomKeysAndValues.Builder builder = new CustomKeysAndValues.Builder();
            // A malformed string throws here, before setCustomKeys, so none of its keys are set.
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                if (value instanceof String) {
                    builder.putString(key, (String)value);
                } else if (value instanceof Boolean) {
                    builder.putBoolean(key, (Boolean)value);
                } else if (value instanceof Integer || value instanceof Long) {
                    builder.putLong(key, ((Number)value).longValue());
                } else if (value instanceof Double) {
                    builder.putDouble(key, (Double)value);
                }
            }
            FirebaseCrashlytics.getInstance().setCustomKeys(builder.build());
        });
    }
    /**
     * These overloads choose the Crashlytics setCustomKey variant by Java argument type: String,
     * long, float or boolean.
     */
    public static void crashlyticsSetCustomKeyValue(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
    public static void crashlyticsSetCustomKeyValue(String key, long value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
    public static void crashlyticsSetCustomKeyValue(String key, float value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
    public static void crashlyticsSetCustomKeyValue(String key, boolean value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
    public static void crashlyticsLog(String msg) {
        FirebaseCrashlytics.getInstance().log(msg);
    }
    public static void crashlyticsSetUserID(String userID) {
        FirebaseCrashlytics.getInstance().setUserId(userID);
    }
    public static void crashlyticsRecordException(String message) {
        // The stack trace recorded is the Java call stack at this point, so only the message
        // describes the script error; crashlyticsRecordScriptsException carries a script's own
        // trace.
        Exception exception = new Exception(message);
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    public static void crashlyticsRecordScriptsException(String msg, String stackTrace) {
        FirebaseCrashlytics.getInstance().recordException(new ScriptsException(msg, stackTrace));
    }

    /**
     * Throwable standing for a script error: the message is _msg and each line of _stacktrace is
     * shown as one stack frame.
     */
    static class ScriptsException extends Throwable {
        String _msg;
        String _stacktrace;
        public ScriptsException(String msg, String stacktrace) {
            _msg = msg;
            _stacktrace = stacktrace;
        }

        @Override
        public String getMessage() {
            return _msg;
        }

        @Override
        public String getLocalizedMessage() {
            return _msg;
        }

        @Override
        public StackTraceElement[] getStackTrace() {
            // The frames are rebuilt on every call. Each line becomes a frame with empty class and
            // method names, the line text as file name and line number 0, so "a\nb" yields file
            // names "a" and "b", and "" yields one empty frame. A null _stacktrace throws
            // NullPointerException here.
            String[] stacks = _stacktrace.split("\n");
            StackTraceElement[] stackTraceElements = new StackTraceElement[stacks.length];
            for (int i = 0; i < stacks.length; i++) {
                stackTraceElements[i] = new StackTraceElement("", "", stacks[i], 0);
            }
            return stackTraceElements;
        }

        @Override
        public synchronized Throwable getCause() {
            // Returning null means no cause chain is reported.
            return null;
        }
    }

    public static void setCrashlyticsCollectionEnabled(boolean enabled) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled);
    }
}
