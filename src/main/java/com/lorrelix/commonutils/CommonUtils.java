/*
 * Bridges an Android host activity and a Cocos script runtime through static state shared by the
 * whole process. Native code sends script calls as JSON arrays through JsbBridge on the game
 * thread, or queues them as one-shot callbacks until notifyScriptsEnvCreated runs. Named events
 * such as "AppActivity-onCreate" are held in a string-keyed callback registry, and init registers
 * the handlers for them. The onCreate handler stores the activity, and most helpers read it. So
 * init must run, and that event must fire, before those helpers are called. Results that arrive
 * later reach the script as numeric callback ids through callLocalScriptFunction.
 */
package com.lorrelix.commonutils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Process;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridge;
import com.luck.picture.lib.PictureSelectorSimple;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.record.AudioRecordUtils;

/**
 * Every member is static, so all callers share one callback registry, one activity reference, one
 * script-ready flag and one pending permission callback.
 */
public class CommonUtils {
    /**
     * A marker interface with no methods, which lets callbacks of different arity sit in one list;
     * each trigger overload casts entries back to the arity it passes.
     */
    public interface LogicAppCallback {

    }

    public interface EmptyCallback extends LogicAppCallback {
        void AppCallback();
    }

    public interface P1Callback<T1> extends LogicAppCallback {
        void AppCallback(T1 p1);
    }

    public interface P2Callback<T1, T2> extends LogicAppCallback {
        void AppCallback(T1 p1, T2 p2);
    }

    public interface P3Callback<T1, T2, T3> extends LogicAppCallback {
        void AppCallback(T1 p1, T2 p2, T3 p3);
    }

    /**
     * Maps an event key to its callbacks in registration order, which is also the order they are
     * called in; a key is dropped once a trigger leaves its list empty.
     */
    static HashMap<String, ArrayList<LogicAppCallback>> _callbacks = new HashMap<>();
    /**
     * Holds the instances that must be dropped after their first call; lambdas compare by
     * identity, so only that exact instance is matched.
     */
    static HashSet<LogicAppCallback> _callbackOnce = new HashSet<>();

    /**
     * Appends without checking for duplicates, so registering the same instance twice makes it run
     * twice per trigger.
     */
    public static void addLogicAppCallback(String key, LogicAppCallback callback) {
        ArrayList<LogicAppCallback> callbacks = _callbacks.get(key);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            _callbacks.put(key, callbacks);
        }
        callbacks.add(callback);
    }

    /**
     * The instance is also marked in _callbackOnce, so the first trigger that reaches it removes
     * it from this key's list.
     */
    public static void addLogicAppCallbackOnce(String key, LogicAppCallback callback) {
        ArrayList<LogicAppCallback> callbacks = _callbacks.get(key);
        if (callbacks == null) {
            callbacks = new ArrayList<>();
            _callbacks.put(key, callbacks);
        }
        _callbackOnce.add(callback);
        callbacks.add(callback);
    }

    /**
     * Walks by index instead of an iterator because one-shot entries are removed mid-walk.
     * Example: [A(once), B] calls A, removes it and keeps index 0, calls B, then index 1 ends the
     * loop. The size is re-read each pass, so callbacks added to this key during a call are
     * reached in the same trigger. Every callback under the key must be an EmptyCallback, or the
     * cast throws and the walk stops.
     */
    public static void triggerLogicAppCallbacks(String key) {
        ArrayList<LogicAppCallback> callbacks = _callbacks.get(key);
        if (callbacks == null) return;

        int index = 0;
        while (index < callbacks.size()) {
            EmptyCallback callback = (EmptyCallback) callbacks.get(index);
            callback.AppCallback();
            if (_callbackOnce.contains(callback)) {
                _callbackOnce.remove(callback);
                callbacks.remove(index);
            } else {
                index++;
            }
        }
        // Removing the empty key lets the next trigger for it return at the null check.
        if (callbacks.isEmpty()) {
            _callbacks.remove(key);
        }
    }

    /**
     * Same walk as the no-argument form, but every entry under the key must be a P1Callback; the
     * generic cast is unchecked, so a mismatched data type only fails where the callback uses the
     * value.
     */
    public static <T> void triggerLogicAppCallbacks(String key, T data) {
        ArrayList<LogicAppCallback> callbacks = _callbacks.get(key);
        if (callbacks == null) return;

        int index = 0;
        while (index < callbacks.size()) {
            P1Callback<T> callback = (P1Callback<T>) callbacks.get(index);
            callback.AppCallback(data);
            if (_callbackOnce.contains(callback)) {
                _callbackOnce.remove(callback);
                callbacks.remove(index);
            } else {
                index++;
            }
        }
        if (callbacks.isEmpty()) {
            _callbacks.remove(key);
        }
    }

    /**
     * Two-argument form of the same walk; every entry under the key must be a P2Callback.
     */
    public static <T1, T2> void triggerLogicAppCallbacks(String key, T1 data1, T2 data2) {
        ArrayList<LogicAppCallback> callbacks = _callbacks.get(key);
        if (callbacks == null) return;

        int index = 0;
        while (index < callbacks.size()) {
            P2Callback<T1, T2> callback = (P2Callback<T1, T2>) callbacks.get(index);
            callback.AppCallback(data1, data2);
            if (_callbackOnce.contains(callback)) {
                _callbackOnce.remove(callback);
                callbacks.remove(index);
            } else {
                index++;
            }
        }
        if (callbacks.isEmpty()) {
            _callbacks.remove(key);
        }
    }

    /**
     * Three-argument form, used for the permission-result and activity-result events; every entry
     * under the key must be a P3Callback.
     */
    public static <T1, T2, T3> void triggerLogicAppCallbacks(String key, T1 data1, T2 data2, T3 data3) {
        ArrayList<LogicAppCallback> callbacks = _callbacks.get(key);
        if (callbacks == null) return;

        int index = 0;
        while (index < callbacks.size()) {
            P3Callback<T1, T2, T3> callback = (P3Callback<T1, T2, T3>) callbacks.get(index);
            callback.AppCallback(data1, data2, data3);
            if (_callbackOnce.contains(callback)) {
                _callbackOnce.remove(callback);
                callbacks.remove(index);
            } else {
                index++;
            }
        }
        if (callbacks.isEmpty()) {
            _callbacks.remove(key);
        }
    }

    /**
     * Empties the key map only; _callbackOnce is left as it is.
     */
    public static void clearAllAppCallbacks() {
        _callbacks.clear();
    }

    /**
     * Chooses between sending script calls at once and queueing them until the script side reports
     * it is ready.
     */
    static boolean bScriptsEnvCreated = false;

    /**
     * The guard makes the queued calls flush only on the first notification after the flag was
     * cleared; repeated calls while it is set do nothing.
     */
    public static void notifyScriptsEnvCreated() {
        if (bScriptsEnvCreated) return;

        bScriptsEnvCreated = true;
        triggerLogicAppCallbacks("CommonUtils-notifyScriptsEnvCreated");
    }

    /**
     * After this, new script calls queue again until the next notifyScriptsEnvCreated.
     */
    public static void notifyScriptsEnvDestroyed() {
        bScriptsEnvCreated = false;
    }

    public static boolean isScriptsEnvCreated() {
        return bScriptsEnvCreated;
    }

    /**
     * Queued calls are one-shot callbacks under one key, so they flush in the order they were
     * made. Each send is posted to the game thread, whichever thread called this.
     */
    static void _callScriptFunctionWithArray(String name, ArrayList<Object> args) {
        final JSONArray ja = new JSONArray();
        for (Object obj : args) {
            ja.put(obj);
        }

        if (bScriptsEnvCreated) {
            CocosHelper.runOnGameThread(() -> JsbBridge.sendToScript(name, ja.toString()));
        } else {
            addLogicAppCallbackOnce("CommonUtils-notifyScriptsEnvCreated", (CommonUtils.EmptyCallback) () -> {
                CocosHelper.runOnGameThread(() -> JsbBridge.sendToScript(name, ja.toString()));
            });
        }
    }

    /**
     * Sends the arguments as one array under "call_script"; for example
     * callScriptFunction("android_orientation_changed", 1) sends
     * ["android_orientation_changed",1].
     */
    public static void callScriptFunction(Object... args) {
        _callScriptFunctionWithArray("call_script", new ArrayList<Object>(Arrays.asList(args)));
    }

    /**
     * Payload shape: ["on_native_error", level, message, ...args], sent under "call_script".
     */
    public static void notifyErrorToScript(String level, String message, Object... args) {
        ArrayList<Object> ja = new ArrayList<>();
        ja.add("on_native_error");
        ja.add(level);
        ja.add(message);
        ja.addAll(Arrays.asList(args));
        _callScriptFunctionWithArray("call_script", ja);
    }

    /**
     * Reports with level "java exception" and the message that TinyCommonTools builds from the
     * throwable.
     */
    public static void notifyJavaExceptionToScript(Throwable err) {
        notifyErrorToScript("java exception", TinyCommonTools.getMessageFromThrowable(err));
    }

    /**
     * The id -1 stands for no callback and sends nothing. Otherwise the id goes first under
     * "call_local_script"; callLocalScriptFunction(7, "x") sends [7,"x"].
     */
    public static void callLocalScriptFunction(int callback, Object... args) {
        if (callback == -1) return;

        ArrayList<Object> ja = new ArrayList<>();
        ja.add(callback);
        ja.addAll(Arrays.asList(args));
        _callScriptFunctionWithArray("call_local_script", ja);
    }

    /**
     * Unlike Runnable, run may throw checked exceptions, so tryLogic can wrap I/O code directly.
     */
    public static interface TryCallback {
        void run() throws Throwable;
    }

    /**
     * Any Throwable, including Errors, is reported to the script and swallowed, so the caller
     * cannot tell that the body failed.
     */
    public static void tryLogic(TryCallback callback) {
        try {
            callback.run();
        } catch (Throwable err) {
            notifyJavaExceptionToScript(err);
        }
    }

    /**
     * The script is notified before onCatch runs; an exception thrown from onCatch itself
     * propagates.
     */
    public static void tryLogicExcept(TryCallback callback, P1Callback<Throwable> onCatch) {
        try {
            callback.run();
        } catch (Throwable err) {
            notifyJavaExceptionToScript(err);
            onCatch.AppCallback(err);
        }
    }

    /**
     * Echoes the message back to the given script callback.
     */
    public static void test(String message, int callback) {
        callLocalScriptFunction(callback, message);
    }

    /**
     * Starts empty; the onResume handler overwrites it with the launch URI's "arg0" query value,
     * which is null when that parameter is absent.
     */
    static String extLoginInfo = "";
    public static String getExtLoginInfo() {
        return extLoginInfo;
    }

    /**
     * Set only by the onCreate handler; it stays null until that event fires.
     */
    static CocosActivity _appActivity = null;
    static Application _app = null;

    /**
     * Clearing the registry first drops anything registered earlier, including script calls queued
     * before the environment was ready. Every handler added below is registered after the clear,
     * so each one survives.
     */
    public static void init(Application app) {
        _app = app;
        clearAllAppCallbacks();

        // The cast requires the host activity to be a CocosActivity. The vibrator, the orientation
        // listener and _appActivity are all set here and nowhere else.
        addLogicAppCallback("AppActivity-onCreate", (P1Callback<Activity>) activity -> {
            _appActivity = (CocosActivity)activity;

            //判断屏幕是否转向
            mOrientationListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL){
                @Override
                public void onOrientationChanged(int rotation) {
                    // The sensor reports ORIENTATION_UNKNOWN, for example when the device lies
                    // flat, and that reading says nothing about the screen.
                    if (rotation == ORIENTATION_UNKNOWN) {
                        return;
                    }
                    // The display's rotation bucket is compared instead of raw sensor degrees, so
                    // the script hears only real screen-rotation changes. mOrientation starts at
                    // -1, so the first known reading is sent.
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    int value = display.getRotation();
                    if (mOrientation != value) {
                        mOrientation = value;
                        callScriptFunction("android_orientation_changed", mOrientation);
                    }
                }
            };
            mOrientationListener.enable();
            sVibrateService = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
            ConnectivityHelper.init();
            AvatarHelper.init();
            SplashUtils.show(_appActivity);
        });
        addLogicAppCallback("AppActivity-onResume", (EmptyCallback) () -> {
            // extLoginInfo changes only when the current intent carries a data URI; otherwise it
            // keeps its last value.
            Uri uri = _appActivity.getIntent().getData();
            if (uri != null) {
                String param = uri.getQueryParameter("arg0");
                extLoginInfo = param;
                Log.d("CommonUtils", "onResume extLoginInfo updated");
            }
        });
        addLogicAppCallback("AppActivity-onNewIntent", (P1Callback<Intent>) intent -> {
            // Each extra is removed before it is forwarded, so the same intent does not deliver it
            // a second time if it is read again.
            String extra = intent.getStringExtra("_gh_extra");
            if (extra != null) {
                intent.removeExtra("_gh_extra");
                callScriptFunction("android_on_new_indent", extra);
            }

            String firebase_extra = intent.getStringExtra("_firebase_remote_message");
            if (firebase_extra != null) {
                intent.removeExtra("_firebase_remote_message");
                callScriptFunction("android_on_new_firebase_message", firebase_extra);
            }
        });
        addLogicAppCallback("AppActivity-onDestroy", (EmptyCallback) () -> {
            // Stops sensor callbacks that would otherwise keep reading this activity's display
            // after it is destroyed.
            mOrientationListener.disable();
        });
        // Adds the permission-result and activity-result handlers that requestPermissions and
        // openGallery depend on.
        _initPermissionLogic();
        _openGalleryInit();
    }

    public static CocosActivity getAppActivity() {
        return _appActivity;
    }
    /**
     * Returns the same object as getAppActivity, typed as a plain Activity.
     */
    public static Activity activity() {
        return _appActivity;
    }

    public static Application getApp() {
        return _app;
    }

    public static FrameLayout getAppActivityRootFrameLayout() {
        return _appActivity.getmRootLayout();
    }

    /**
     * Reads the extra on the UI thread and answers the callback from there. A missing extra calls
     * back with no arguments, and consume removes the extra so later calls find nothing.
     */
    public static void getLaunchExtra(String key, boolean consume, int callback) {
        _appActivity.runOnUiThread(() -> {
            Intent intent = _appActivity.getIntent();
            String value = intent.getStringExtra(key);
            if (value != null) {
                if (consume) {
                    intent.removeExtra(key);
                }
                callLocalScriptFunction(callback, value);
            } else {
                callLocalScriptFunction(callback);
            }
        });
    }

    /**
     * The parameter is the text that is copied; the fixed string is only the clip's description
     * label.
     */
    public static void addStringToClipboard(final String label) {
        _appActivity.runOnUiThread(() -> {
            ClipboardManager clipboard = (ClipboardManager) _appActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("JustALabel", label);
            clipboard.setPrimaryClip(clip);
        });
    }

    /**
     * Answers the callback exactly once: the first clip item's text, or "" when there is no clip,
     * the item has no text, or any step throws.
     */
    public static void getStringFromClipboard(int callback) {
        _appActivity.runOnUiThread(() -> {
            try {
                ClipboardManager clipboard = (ClipboardManager) _appActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null && clipboard.hasPrimaryClip()) {

                    ClipData clipData = clipboard.getPrimaryClip();   //根据 ClipData 类对象的各类方法进行粘贴操作
                    ClipData.Item item = clipData != null ? clipData.getItemAt(0) : null;   //获取保存文本的 Item 类对象
                    CharSequence text = item != null ? item.getText() : null;  //根据 item 类的方法获取粘贴板中文本
                    String content = text != null ? text.toString() : null;    //将文本内容转为 String

                    if (content != null) {
                        callLocalScriptFunction(callback, content);
                    } else {
                        callLocalScriptFunction(callback, "");
                    }
                } else {
                    callLocalScriptFunction(callback, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                callLocalScriptFunction(callback, "");
            }
        });
    }

    /**
     * Returns null when the package lookup fails; the metaData Bundle is also null when the
     * manifest declares none, and callers treat both cases the same way.
     */
    static Bundle _getMetaData() {
        String pkgName = _app.getPackageName();
        ApplicationInfo appInfo = null;
        try {
            appInfo = _app.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return appInfo.metaData;
    }

    /**
     * Each call queries the package manager again; no result is cached.
     */
    public static String getMetaData(String name, String defaultValue) {
        Bundle bundle = _getMetaData();
        return bundle != null ? bundle.getString(name, defaultValue) : defaultValue;
    }

    /**
     * Bundle.getInt returns the default when the entry exists but was stored with another type.
     */
    public static int getMetaData(String name, int defaultValue) {
        Bundle bundle = _getMetaData();
        return bundle != null ? bundle.getInt(name, defaultValue) : defaultValue;
    }

    public static boolean getMetaData(String name, boolean defaultValue) {
        Bundle bundle = _getMetaData();
        return bundle != null ? bundle.getBoolean(name, defaultValue) : defaultValue;
    }

    /**
     * Uses the activity's package; getIdentifier returns 0 when no resource matches.
     */
    public static int getResID(String name, String type) {
        Resources resource = _appActivity.getResources();
        return resource.getIdentifier(name, type, _appActivity.getPackageName());
    }

    public static int getResID(String name, String type, Context context) {
        Resources resource = context.getResources();
        return resource.getIdentifier(name, type, context.getPackageName());
    }

    /**
     * An unknown key gives id 0, getString then throws, and the method returns null.
     */
    public static String getStringData(String key) {
        try {
            int resID = getResID(key, "string");
            return _appActivity.getString(resID);
        } catch (Exception err) {
            err.printStackTrace();
        }

        return null;
    }

    public static String getAndroidID() {
        return SupportHelper.getAndroidId();
    }

    /**
     * Without phone-state permission the platform throws SecurityException, and this returns null.
     */
    public static String getDeviceId() {
        try {
            TelephonyManager phoneManager = (TelephonyManager)_appActivity.getSystemService(Context.TELEPHONY_SERVICE);
            return phoneManager.getDeviceId();
        } catch (SecurityException err) {
            err.printStackTrace();
            return null;
        }
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * A null receiver returns the last sticky battery broadcast without registering anything. The
     * JSON keys are the BatteryManager extra names; level 45 with scale 100 means 45 percent. With
     * no sticky broadcast the result is "{}", and a JSON failure leaves the fields added so far.
     */
    public static String getBatteryProperties() {
        JSONObject props = new JSONObject();
        Intent batIntent = _appActivity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if(batIntent != null) {
            try {
                props.put(BatteryManager.EXTRA_LEVEL, batIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
                props.put(BatteryManager.EXTRA_SCALE, batIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
                props.put(BatteryManager.EXTRA_STATUS, batIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN));
                props.put(BatteryManager.EXTRA_TEMPERATURE, batIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
                props.put(BatteryManager.EXTRA_VOLTAGE, batIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
                props.put(BatteryManager.EXTRA_HEALTH, batIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN));
                props.put(BatteryManager.EXTRA_PRESENT, batIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false));
                props.put(BatteryManager.EXTRA_PLUGGED, batIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
            } catch (JSONException err) {
                err.printStackTrace();
            }
        }
        return props.toString();
    }

    /**
     * Converts bytes to kilobytes, for example 3,221,225,472 bytes becomes 3,145,728, then narrows
     * to int.
     */
    public static int getAvailMemory() {
        ActivityManager am = (ActivityManager)_appActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return (int)(mi.availMem / 1024);
    }

    /**
     * Only the first line of /proc/meminfo is parsed: "MemTotal: 3915824 kB" splits on whitespace
     * into tmp[1] = "3915824", a kilobyte count. A read failure returns 0.
     */
    public static int getTotalMemory() {
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String[] tmp = br.readLine().split("\\s+");
            int ret = 0;
            if(tmp.length >= 2) {
                ret = Integer.valueOf(tmp[1]);
            }
            br.close();
            return ret;
        } catch (IOException err) {
            return 0;
        }
    }

    /**
     * Checks only methods declared on that class, not inherited ones. Any one public static
     * overload with the name makes this true, and an unknown class gives false.
     */
    public static boolean isMethodStaticAndPublic(String className, String methodName) {
        boolean ret = false;
        try {
            for(Method method : Class.forName(className).getDeclaredMethods()) {
                if(Modifier.isStatic(method.getModifiers()) && Modifier.isPublic(method.getModifiers()) && method.getName().equals(methodName)) {
                    ret = true;
                }
            }
        } catch (ClassNotFoundException err) {

        }
        return ret;
    }

    /**
     * Class.forName never returns null, so the result is true whenever the class loads; loading it
     * also runs its static initializer.
     */
    public static boolean isClassExists(String className) {
        boolean ret = false;
        try {
            if(Class.forName(className) != null) {
                ret = true;
            }
        } catch (ClassNotFoundException err) {

        }
        return ret;
    }

    /**
     * Compares each installed package name without regard to case and keeps looping after a match.
     */
    public static boolean isPackageInstalled(String packageName) {
        boolean ret = false;
        List<PackageInfo> pinfo = _appActivity.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Reads a Java system property, not an Android system property; it returns null when the key
     * is absent.
     */
    public static String getSystemProperty(String key) {
        try {
            return System.getProperty(key);
        } catch (Exception err) {
            return "";
        }
    }

    /**
     * Looks up a public static field of Build by name. A non-String field such as TIME fails the
     * cast and, like an unknown name, gives null.
     */
    public static String getBuildInfo(String property) {
        String ret;
        try {
            Field field = Build.class.getField(property);
            ret = (String)field.get(Build.class);
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    /**
     * Each of the five fields is put separately, so one failing put does not lose the others; an
     * unknown package gives "".
     */
    public static String getPackageInfo(String packageName) {
        PackageManager packageManager = _appActivity.getPackageManager();
        if(packageManager != null) {
            try {
                PackageInfo pInfo = packageManager.getPackageInfo(packageName, 0);
                JSONObject jo = new JSONObject();
                //此方法是通过catch Exception进行处理
                try {
                    jo.put("firstInstallTime", pInfo.firstInstallTime);
                } catch (Exception e){
                    e.printStackTrace();
                } catch(Error e) {
                    e.printStackTrace();
                }
                try {
                    jo.put("lastUpdateTime", pInfo.lastUpdateTime);
                } catch (Exception e){
                    e.printStackTrace();
                } catch(Error e) {
                    e.printStackTrace();
                }
                try {
                    jo.put("packageName", pInfo.packageName);
                } catch (Exception e){
                    e.printStackTrace();
                } catch(Error e) {
                    e.printStackTrace();
                }
                try {
                    jo.put("versionCode", pInfo.versionCode);
                } catch (Exception e){
                    e.printStackTrace();
                } catch(Error e) {
                    e.printStackTrace();
                }
                try {
                    jo.put("versionName", pInfo.versionName);
                } catch (Exception e){
                    e.printStackTrace();
                } catch(Error e) {
                    e.printStackTrace();
                }
                return jo.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    /**
     * Reports megabytes of free space on the external storage volume: 4096-byte blocks times
     * 262,144 available blocks is 1,073,741,824 bytes, which gives 1024.0. Any failure gives -1.0.
     */
    public static float getDeviceFreeSpace() {
        try {
            File path = Environment.getExternalStorageDirectory();

            StatFs stat = new StatFs(path.getAbsolutePath());

            long blockSize = stat.getBlockSizeLong();
            return (float) stat.getAvailableBlocksLong() * blockSize / 1024.0f / 1024.0f;
        } catch (Exception e) {
            e.printStackTrace();
            return -1.0f;
        }
    }

    /**
     * Delegates to SignatureHelper, using the activity as the context.
     */
    public static String signatureGetMd5(String pkgName) {
        return SignatureHelper.getMd5(_appActivity, pkgName);
    }
    public static String gisnatureGetSha1(String pkgName) {
        return SignatureHelper.getSha1(_appActivity, pkgName);
    }

    /**
     * Returns the app-specific directory on external storage, passing null for the subtype so the
     * root of that directory is used.
     */
    public static String getExternalFilesPath() {
        File path = _appActivity.getExternalFilesDir(null);
        return path.getPath();
    }

    public static String getExternalCachePath() {
        File path = _appActivity.getExternalCacheDir();
        return path.getPath();
    }

    /**
     * Produces one JSON entry per method name, so overloads overwrite each other and the last one
     * in getDeclaredMethods order is kept. Synthetic and bridge methods are skipped, and an
     * unknown class gives "".
     */
    public static String getClassInformation(String className) {
        try {
            JSONObject classInformation = new JSONObject();
            for (Method method : Class.forName(className).getDeclaredMethods()) {
                if (method.isSynthetic() || method.isBridge()) {
                    continue;
                }
                JSONObject methodInfo = new JSONObject();

                methodInfo.put("resultTypeName", method.getReturnType().getName());
                methodInfo.put("modifiers", method.getModifiers());
                methodInfo.put("isPublic", Modifier.isPublic(method.getModifiers()));
                methodInfo.put("isStatic", Modifier.isStatic(method.getModifiers()));
                methodInfo.put("isVarArgs", method.isVarArgs());

                JSONArray methodParamTypes = new JSONArray();
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes != null) {
                    for (int i = 0; i < parameterTypes.length; i++) {
                        methodParamTypes.put(i, parameterTypes[i].getName());
                    }
                }
                methodInfo.put("parameterTypes", methodParamTypes);

                JSONArray methodExceptionTypes = new JSONArray();
                Class<?>[] exceptionTypes = method.getExceptionTypes();
                if (exceptionTypes != null) {
                    for (int i = 0; i < exceptionTypes.length; i++) {
                        methodExceptionTypes.put(i, exceptionTypes[i].getName());
                    }
                }
                methodInfo.put("exceptionTypes", methodExceptionTypes);

                methodInfo.put("toString", method.toString());

                classInformation.put(method.getName(), methodInfo);
            }
            return classInformation.toString();
        } catch (ClassNotFoundException err) {

        } catch (Exception err) {
            err.printStackTrace();
        }

        return "";
    }

    /**
     * extras must be a JSON array of {"type","name","value"} objects whose type is string,
     * boolean, int, double or long. For example [{"type":"int","name":"n","value":3}] adds n=3;
     * items of other types are ignored, and a malformed item is skipped. If the whole string is
     * not an array, no extras are added.
     */
    public static boolean openApplicationPage(String packageName, String className, String action, String data, String extras) {
        ComponentName component_name = new ComponentName(packageName, className);

        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        try {
            JSONArray array = new JSONArray(extras);
            for (int i = 0; i < array.length(); ++i) {
                try {
                    JSONObject item = (JSONObject)array.get(i);
                    String typeName = item.getString("type");

                    boolean isStringType = "string".equals(typeName);

                    if(isStringType) {
                        String ext_name = item.getString("name");
                        String ext_value = item.getString("value");
                        bundle.putString(ext_name, ext_value);
                    } else if ("boolean".equals(typeName)) {
                        String ext_name = item.getString("name");
                        boolean ext_value = item.getBoolean("value");
                        bundle.putBoolean(ext_name, ext_value);
                    } else if ("int".equals(typeName)) {
                        String ext_name = item.getString("name");
                        int ext_value = item.getInt("value");
                        bundle.putInt(ext_name, ext_value);
                    } else if ("double".equals(typeName)) {
                        String ext_name = item.getString("name");
                        double ext_value = item.getDouble("value");
                        bundle.putDouble(ext_name, ext_value);
                    } else if ("long".equals(typeName)) {
                        String ext_name = item.getString("name");
                        long ext_value = item.getLong("value");
                        bundle.putLong(ext_name, ext_value);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        intent.putExtras(bundle);
        intent.setComponent(component_name);
        // NEW_TASK opens the target in its own task, separate from this game's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An empty or null data or action leaves that field unset on the intent.
        if (data != null && !"".equals(data)) {
            intent.setData(Uri.parse(data));
        }
        if (action != null && !"".equals(action)) {
            intent.setAction(action);
        }

        // Returns false when the launch throws, for example when no activity matches the
        // component.
        try {
            _appActivity.startActivity(intent);
        } catch (Exception err) {
            err.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Starts from the package's launcher intent and gives false when it has none. A non-empty
     * action replaces that intent's action, and extras follow the same JSON format as
     * openApplicationPage.
     */
    public static boolean startOtherApplication(String packageName, String action, String data, String extras) {
        PackageManager packageManager = _appActivity.getPackageManager();
        if(packageManager == null) {
            return false;
        }
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if(intent == null) {
            return false;
        }

        Bundle bundle = new Bundle();
        try {
            JSONArray array = new JSONArray(extras);
            for (int i = 0; i < array.length(); ++i) {
                try {
                    JSONObject item = (JSONObject)array.get(i);
                    String typeName = item.getString("type");

                    boolean isStringType = "string".equals(typeName);

                    if(isStringType) {
                        String ext_name = item.getString("name");
                        String ext_value = item.getString("value");
                        bundle.putString(ext_name, ext_value);
                    } else if ("boolean".equals(typeName)) {
                        String ext_name = item.getString("name");
                        boolean ext_value = item.getBoolean("value");
                        bundle.putBoolean(ext_name, ext_value);
                    } else if ("int".equals(typeName)) {
                        String ext_name = item.getString("name");
                        int ext_value = item.getInt("value");
                        bundle.putInt(ext_name, ext_value);
                    } else if ("double".equals(typeName)) {
                        String ext_name = item.getString("name");
                        double ext_value = item.getDouble("value");
                        bundle.putDouble(ext_name, ext_value);
                    } else if ("long".equals(typeName)) {
                        String ext_name = item.getString("name");
                        long ext_value = item.getLong("value");
                        bundle.putLong(ext_name, ext_value);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (data != null && !"".equals(data)) {
            intent.setData(Uri.parse(data));
        }
        if (action != null && !"".equals(action)) {
            intent.setAction(action);
        }

        try {
            _appActivity.startActivity(intent);
        } catch (Exception err) {
            err.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * The code argument is not used; the process is killed by its own pid.
     */
    public static boolean exitWithCode(int code) {
        Process.killProcess(Process.myPid());
        return true;
    }
    //开始录音
    public static int AudioRecordStartRecord(String action) {
        // Each recording helper below delegates to the AudioRecordUtils instance obtained with the
        // current activity.
        return AudioRecordUtils.getInstance(_appActivity).startRecordWork(action);
    }
    //结束录音
    public static boolean AudioRecordStopRecord() {
        return AudioRecordUtils.getInstance(_appActivity).stopRecord();
    }
    //是否正在录音
    public static boolean AudioRecordIsRecording() {
        return AudioRecordUtils.getInstance(_appActivity).isRecording();
    }
    //获取音量
    public static int AudioRecordGetVolume() {
        return AudioRecordUtils.getInstance(_appActivity).getVolume();
    }
    //是否有麦克风权限
    public static void AudioRecordHasPermission(int listenID) {
        AudioRecordUtils.getInstance(_appActivity).hasPermission(listenID);
    }
    //初始化录音
    public static void AudioRecordResetRecord(boolean ifRecycle) {
        AudioRecordUtils.getInstance(_appActivity).resetRecord(ifRecycle);
    }

    /**
     * Starts from the notification manager's setting. Only when that is on does it also check the
     * post-notification app-op by reflection and return that result. If reflection throws, the
     * earlier value is returned, or true if the first check itself threw.
     */
    public static boolean isNotificationEnabled() {
        boolean ret = true;
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(_appActivity);
            ret = manager.areNotificationsEnabled();
            if(ret) {
                AppOpsManager mAppOps = (AppOpsManager)_appActivity.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = _appActivity.getApplicationInfo();
                String pkg = _appActivity.getApplicationContext().getPackageName();
                int uid = appInfo.uid;
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                int value = (Integer)opPostNotificationValue.get(Integer.class);
                return (Integer)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        return ret;
    }

    public static boolean openAppNotification() {
        try {
            Intent intent = new Intent();
            // Both branches use the same action; only the extras differ. O and later read the
            // package from the provider extra, while older releases read the package and uid
            // extras.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", _appActivity.getPackageName());
            } else {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", _appActivity.getPackageName());
                intent.putExtra("app_uid", _appActivity.getApplicationInfo().uid);
            }
            _appActivity.startActivity(intent);
            return true;
        } catch (Exception err) {
            return false;
        }
    }

    /**
     * Opens the system details screen for the given package, which need not be this app.
     */
    public static void openAppSettings(String pkgName) {
        try {
            Intent localIntent = new Intent();
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

            Uri uri = Uri.fromParts("package", pkgName, null);
            localIntent.setData(uri);
            _appActivity.startActivity(localIntent);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Input like {"latitude":1.5,"longitude":2.5,"max":3}, where max defaults to 1. The output is
     * an array of objects keyed by the Address getter names. The lookup runs on the calling
     * thread, and any failure returns the addresses added so far or "[]".
     */
    public static String getLocationInfo(String data) {
        JSONArray ret = new JSONArray();
        try {
            JSONObject jo = new JSONObject(data);
            double latitude = jo.getDouble("latitude");
            double longitude = jo.getDouble("longitude");
            int maxResults = jo.optInt("max", 1);
            Geocoder geocoder = new Geocoder(_appActivity);
            List<Address> addList = geocoder.getFromLocation(latitude, longitude, maxResults);
            if(addList == null) {
                addList = new ArrayList<>();
            }
            for(int i=0; i<addList.size(); ++i) {
                Address address = addList.get(i);
                JSONObject jsObj = new JSONObject();
                jsObj.put("getCountryName", address.getCountryName());
                jsObj.put("getCountryCode", address.getCountryCode());
                jsObj.put("getLatitude", address.getLatitude());
                jsObj.put("getLongitude", address.getLongitude());
                jsObj.put("getPhone", address.getPhone());
                jsObj.put("getPostalCode", address.getPostalCode());
                jsObj.put("getPremises", address.getPremises());
                jsObj.put("getAdminArea", address.getAdminArea());
                jsObj.put("getFeatureName", address.getFeatureName());
                jsObj.put("getLocality", address.getLocality());
                jsObj.put("getSubLocality", address.getSubLocality());
                jsObj.put("getSubThoroughfare", address.getSubThoroughfare());
                jsObj.put("getUrl", address.getUrl());
                ret.put(jsObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * An empty name means this app's own package.
     */
    public static void openGooglePlay(String packageName) {
        try
        {
            if (TextUtils.isEmpty(packageName)) {
                packageName = _appActivity.getPackageName();
            }

            // Tries the store app's activity first; if that throws, it opens the web page in the
            // stock browser activity, and a failure there is only logged.
            try {
                Intent intent;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                _appActivity.startActivity(intent);
            } catch (Exception err2) {
                err2.printStackTrace();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                _appActivity.startActivity(intent);
            }
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }

    public static boolean demandPermissionGranted(String permission) {
        return PermissionHelper.demandPermissionGranted(_appActivity, permission);
    }

    public static boolean demandMutilPermissionGranted(String permission) {
        return PermissionHelper.demandMutilPermissionGranted(_appActivity, permission);
    }

    /**
     * Starts a new unpooled thread for each call.
     */
    public static void executeInAnotherThread(Runnable runable) {
        new Thread(runable).start();
    }

    public static void resizeAndSaveImage(String src, int width, int height, String dst, boolean keep_ratio, int callback) {
        // A source that can't be decoded is reported to the script like a write failure.
        executeInAnotherThread(() -> CommonUtils.tryLogic(() -> {
            // With keep_ratio the output fits inside the requested box. For an 800x400 source
            // (ratio 2.0), 300x300 gives 1.0, not above 2.0, so the height becomes 150 and the
            // output is 300x150. A request of 600x100 gives 6.0, so the width becomes 200 and the
            // output is 200x100.
            int dst_width = width;
            int dst_height = height;
            Bitmap bitmap = BitmapFactory.decodeFile(src);
            if(keep_ratio) {
                float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                if ((float) width / (float) height > ratio) {
                    dst_width = (int) ((float) dst_height * (ratio));
                } else {
                    dst_height = (int) ((float) dst_width / (ratio));
                }
            }

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, dst_width, dst_height, true);
            File file = new File(dst);
            // The output format follows the source's extension, not dst. Other extensions write an
            // empty file and still call back. A write failure is reported and the callback is
            // skipped; otherwise the callback is sent from this worker thread.
            CommonUtils.tryLogic(() -> {
                FileOutputStream out = new FileOutputStream(file);
                if(src.endsWith(".png")) {
                    scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else if(src.endsWith(".jpg") || src.endsWith(".jpeg")) {
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                out.flush();
                out.close();
                CommonUtils.callLocalScriptFunction(callback);
            });
        }));
    }

    public static void hideSplash() {
        SplashUtils.hide(_appActivity);
    }

    /**
     * Splits the package list on ',' or '|' and skips empty entries. Every activity whose package
     * name contains a listed entry goes into the chooser's excluded-components extra; for example
     * "com.a|com.b" matches any package containing either string.
     */
    public static boolean openSystemShare(String title, String text, String supported_package_names) {
        try {
            String split_string[] = supported_package_names.split("[,|]");
            Set<String> supported_package_list = new HashSet<String>();
            for(int i = 0; i<split_string.length; ++i) {
                supported_package_list.add(split_string[i]);
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            //获得系统可以接受该分享的所有APP
            List<ResolveInfo> resInfos = _appActivity.getPackageManager().queryIntentActivities(shareIntent, 0);
            List<ComponentName> excludeComponentNames = new ArrayList<ComponentName>();
            for (int i = 0; i < resInfos.size(); i++) {
                ResolveInfo resolveInfo = resInfos.get(i);
                String packageName = resolveInfo.activityInfo.packageName;
                boolean ifSupported = false;
                for(String package_name : supported_package_list) {
                    if(!TextUtils.isEmpty(package_name) && packageName.contains(package_name)) {
                        ifSupported = true;
                    }
                }
                if(ifSupported) {
                    ComponentName comp = new ComponentName(packageName, resolveInfo.activityInfo.name);
                    excludeComponentNames.add(comp);
                }
            }
            // The chooser wraps a separate intent with the same type and extras as the query
            // intent.
            Intent executeIntent = new Intent(Intent.ACTION_SEND);
            executeIntent.setType("text/plain");
            executeIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            executeIntent.putExtra(Intent.EXTRA_TEXT, text);
            Intent chooserIntent = Intent.createChooser(executeIntent, title);
            chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludeComponentNames.toArray(new Parcelable[] {}));
            _appActivity.startActivity(chooserIntent);
            return true;
        } catch (Exception err) {
            notifyJavaExceptionToScript(err);
            return false;
        }
    }

    /**
     * Set by the onCreate handler and null until then.
     */
    private static Vibrator sVibrateService = null;
    public static void vibrate(float durationInSecond) {
        // Converts seconds to milliseconds and drops any fraction: 0.25 becomes 250 and 0.0004
        // becomes 0.
        long duration = (long)(1000 * durationInSecond);
        sVibrateService.vibrate(duration);
    }

    /**
     * Returns -1 when the activity or its ApplicationInfo cannot be read.
     */
    public static int getTargetVersion() {
        try {
            return activity().getApplicationInfo().targetSdkVersion;
        } catch (Exception err) {
            err.printStackTrace();
        }
        return -1;
    }

    /**
     * Only one request can be pending: a second requestPermissions before the result overwrites
     * this slot, so only the newer callback is answered. The value -1 means none.
     */
    static int _requestPermissionCallback = -1;
    static final int REQUEST_PERMISSION_CODE = 1000;
    static void _initPermissionLogic() {
        addLogicAppCallback("AppActivity-onRequestPermissionsResult", (P3Callback<Integer, String[], int[]>) (requestCode, permissions, grantResults) -> {
            boolean granted = false;
            if(REQUEST_PERMISSION_CODE == requestCode) {
                // An empty result array, as returned when the request is interrupted, counts as
                // denied. So does a result carrying another request code.
                granted = grantResults.length != 0;
                for (int dst : grantResults) {
                    if (dst != PackageManager.PERMISSION_GRANTED) {
                        // 权限没有被授予
                        granted = false;
                        break;
                    }
                }
            }

            // The slot is answered and then reset, even for other request codes; when it is -1 the
            // call sends nothing.
            CommonUtils.callLocalScriptFunction(_requestPermissionCallback, granted);
            _requestPermissionCallback = -1;
        });
    }

    /**
     * A failing check is reported to the script and treated as not granted.
     */
    public static boolean isPermissionGranted(String permission) {
        try {
            int permissionCheck = ActivityCompat.checkSelfPermission(_appActivity, permission);
            return permissionCheck == PackageManager.PERMISSION_GRANTED;
        } catch (Exception err) {
            notifyJavaExceptionToScript(err);
            return false;
        }
    }

    /**
     * Takes an '&'-separated list and asks only for permissions not yet granted. For "A&B" with A
     * granted, only B is requested; if all are granted, the callback gets true without a prompt.
     */
    public static void requestPermissions(String permission, int callback) {
        String[] permissions = permission.split("&");
        ArrayList<String> requestPermissions = new ArrayList<>();
        for(String p : permissions) {
            if(!isPermissionGranted(p)) {
                requestPermissions.add(p);
            }
        }
        if(requestPermissions.size() == 0) {
            callLocalScriptFunction(callback, true);
            return;
        }
        String[] required_permissions = requestPermissions.toArray(new String[]{});
        try {
            _requestPermissionCallback = callback;
            ActivityCompat.requestPermissions(_appActivity, required_permissions, REQUEST_PERMISSION_CODE);
        } catch (Exception err) {
            notifyJavaExceptionToScript(err);
            callLocalScriptFunction(callback, false);
            _requestPermissionCallback = -1;
        }
    }

    /**
     * Created by the onCreate handler; onDestroy disables it.
     */
    private static OrientationEventListener mOrientationListener;
    /**
     * The last display rotation sent to the script, starting at -1 so the first reading always
     * counts as a change.
     */
    private static int mOrientation = -1;

    static void _openGalleryInit() {
        // Forwards every activity result to the picker singleton, whatever the request code.
        addLogicAppCallback("AppActivity-onActivityResult", (P3Callback<Integer, Integer, Intent>) (requestCode, resultCode, data) -> {
            PictureSelectorSimple.getInstance().onActivityResult(requestCode, resultCode, data);
        });
    }

    public static void openGallery(int enableCrop, String rect_w_to_h, int selectMode , String compressFormat, int callback) {
        // compressFormat must name a Bitmap.CompressFormat constant such as "JPEG", or valueOf
        // throws before the picker opens. The callback gets true with the file list, or false when
        // nothing was picked.
        PictureSelectorSimple.getInstance().openGallery(CommonUtils.activity(), GlideEngine.createGlideEngine(), enableCrop, rect_w_to_h, selectMode, Bitmap.CompressFormat.valueOf(compressFormat), (files) -> {
            if(files != null && files.size() > 0) {
                CommonUtils.callLocalScriptFunction(callback, true, new JSONArray(files));
            } else {
                CommonUtils.callLocalScriptFunction(callback, false);
            }
        });
    }

    /**
     * Built on first use and never changed afterwards.
     */
    static Set<String> s_availableFunctions = null;
    /**
     * Returns true only for the five fixed names listed below, matched exactly.
     */
    public static boolean is_new_function_available(String name) {
        if(null == s_availableFunctions) {
            String[] newFunctions = {
                "android_onRequestPermissionsResult",
                "android_fix_native_message_push",
                "android_thinking_support_date_format",
                "android_support_bugly_log",
                "android_ws_support_aes_encrypt"
            };
            s_availableFunctions = new HashSet<>(Arrays.asList(newFunctions));
        }

        return s_availableFunctions.contains(name);
    }
}
