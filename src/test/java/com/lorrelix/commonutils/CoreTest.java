/*
 * Exercises the CommonUtils bridge and its helpers against Robolectric's Android. The tests cover
 * messages to the script, intent extras, the splash, the clipboard, device and package queries,
 * reflection probes, other apps, permissions, vibration, notch data, StrictMode and private-data
 * audits, preferences, the callback registry, an extras parser and signature formatting. Most
 * tests start the game through Script.start so that an activity and a script environment exist;
 * the registry and preferences tests run without one. Expected script traffic is read back from
 * the JsbBridge log.
 */
package com.lorrelix.commonutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.AsyncNotedAppOp;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cocos.game.AppActivity;
import com.cocos.game.Script;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void scriptBridge() {
        Script.start();
        // A non-negative number gets a local-script reply of the number and the text. With -1 the
        // call sends nothing, which the count of 3 below confirms.
        CommonUtils.test("hi", 4);
        CommonUtils.test("silent", -1);
        CommonUtils.notifyErrorToScript("warn", "msg", 2);
        // tryLogic catches the exception and reports it as a java exception error whose text is
        // the message, a newline and the stack trace.
        CommonUtils.tryLogic(() -> {
            throw new IllegalStateException("boom");
        });
        List<String> m = Script.messages();
        assertEquals("call_local_script [4,\"hi\"]", m.get(0));
        assertEquals("call_script [\"on_native_error\",\"warn\",\"msg\",2]", m.get(1));
        assertTrue(m.get(2).startsWith("call_script [\"on_native_error\",\"java exception\",\"boom\\njava.lang.IllegalStateException: boom"));
        assertEquals(3, m.size());
        // A known feature name answers true and an unknown one false.
        assertTrue(CommonUtils.is_new_function_available("android_ws_support_aes_encrypt"));
        assertFalse(CommonUtils.is_new_function_available("android_nothing"));
    }

    @Test
    public void orientationChangeReachesTheScript() {
        // Registered before start, so the sensor exists when the activity comes up.
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accel);
        ActivityController<AppActivity> c = Script.start();
        shadowOf(c.get().getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accel).setValues(new float[]{9.8f, 0f, 0f}).build());
        // With the display turned to ROTATION_90, an accelerometer event makes the script receive
        // the rotation value 1.
        assertEquals("call_script [\"android_orientation_changed\",1]", Script.last());
    }

    @Test
    public void newIntentExtrasDeepLinkAndLaunchExtra() {
        ActivityController<AppActivity> c = Script.start();
        Intent i = new Intent().putExtra("_gh_extra", "g").putExtra("_firebase_remote_message", "f")
                .setData(Uri.parse("game://open?arg0=abc"));
        // pause and resume around newIntent follow the order Android uses for a running activity.
        c.pause().newIntent(i).resume();
        assertEquals(Arrays.asList("call_script [\"android_on_new_indent\",\"g\"]",
                "call_script [\"android_on_new_firebase_message\",\"f\"]"), Script.messages());
        // The game-helper extra is removed once delivered, so the stored intent does not replay
        // it.
        assertFalse(i.hasExtra("_gh_extra"));
        // The deep link's arg0 query value becomes the external login info.
        assertEquals("abc", CommonUtils.getExtLoginInfo());

        // Extras put on the activity's current intent are what getLaunchExtra reads.
        c.get().getIntent().putExtra("k", "v");
        CommonUtils.getLaunchExtra("k", false, 5);
        CommonUtils.getLaunchExtra("k", true, 6);
        CommonUtils.getLaunchExtra("k", false, 7);
        // true removes the extra after reading it, so the third call replies with only its number.
        assertEquals(Arrays.asList("call_local_script [5,\"v\"]", "call_local_script [6,\"v\"]",
                "call_local_script [7]"), Script.messages().subList(2, 5));
    }

    @Test
    public void splashShowsAndHides() {
        ActivityController<AppActivity> c = Script.start();
        ViewGroup content = c.get().findViewById(android.R.id.content);
        // The splash overlay sits above the game view as the second child of the content view; its
        // first box holds the image.
        assertEquals(2, content.getChildCount());
        ViewGroup box = (ViewGroup) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        assertNotNull(((android.widget.ImageView) box.getChildAt(0)).getDrawable());
        CommonUtils.hideSplash();
        Script.idle();
        assertEquals(1, content.getChildCount());

        content = Script.start().get().findViewById(android.R.id.content);
        // Without hideSplash, the splash is still there after 9 s and gone by 10 s.
        ShadowLooper.idleMainLooper(9, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(2, content.getChildCount());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void clipboard() {
        Script.start();
        CommonUtils.addStringToClipboard("hello");
        CommonUtils.getStringFromClipboard(8);
        assertEquals("call_local_script [8,\"hello\"]", Script.last());
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        ApplicationInfo ai = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo;
        // Meta-data is written into the package manager before start; metaData may be null when
        // the manifest declares none.
        if (ai.metaData == null) ai.metaData = new Bundle();
        ai.metaData.putInt("T_INT", 7);
        ai.metaData.putBoolean("T_BOOL", true);
        ai.metaData.putString("T_STR", "s");
        ActivityController<AppActivity> c = Script.start();
        assertEquals(7, CommonUtils.getMetaData("T_INT", 1));
        assertTrue(CommonUtils.getMetaData("T_BOOL", false));
        assertEquals("s", CommonUtils.getMetaData("T_STR", "d"));
        // A typed lookup returns the value only when the stored type matches the default's type.
        // T_INT holds an int, so the string lookup gives d.
        assertEquals("d", CommonUtils.getMetaData("T_INT", "d"));
        assertNotEquals(0, CommonUtils.getResID("splash", "drawable"));
        assertNotNull(CommonUtils.getStringData("server_client_id"));
        assertNull(CommonUtils.getStringData("no_such_string"));
        assertEquals(Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID), CommonUtils.getAndroidID());
        assertNull(CommonUtils.getDeviceId());
        assertEquals(Build.MODEL, CommonUtils.getDeviceName());
        assertEquals(Build.VERSION.RELEASE, CommonUtils.getReleaseVersion());

        // Level 45 and temperature 312 from this sticky broadcast are expected back unchanged.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("temperature", 312));
        JSONObject battery = new JSONObject(CommonUtils.getBatteryProperties());
        assertEquals(45, battery.getInt("level"));
        assertEquals(312, battery.getInt("temperature"));
        // scale is not in the broadcast, yet the result reports 100.
        assertEquals(100, battery.getInt("scale"));

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = 3221225472L;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        // Reported in KiB: 3221225472 bytes / 1024 = 3145728.
        assertEquals(3145728, CommonUtils.getAvailMemory());
        assertTrue(CommonUtils.getTotalMemory() > 0);
        assertEquals(System.getProperty("java.version"), CommonUtils.getSystemProperty("java.version"));
        assertEquals(Build.MANUFACTURER, CommonUtils.getBuildInfo("MANUFACTURER"));
        // System and Build lookups go by name; an unknown Build field gives null rather than an
        // error.
        assertNull(CommonUtils.getBuildInfo("NO_SUCH_FIELD"));
        assertEquals("com.cocos.game", new JSONObject(CommonUtils.getPackageInfo("com.cocos.game")).getString("packageName"));
        // An unknown package gives an empty string instead of JSON.
        assertEquals("", CommonUtils.getPackageInfo("no.such.pkg"));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1000000, 1000000);
        // Robolectric's StatFs uses 4096-byte blocks, so 1000000 available blocks are 4096000000
        // bytes, which is 3906.25 MiB.
        assertEquals(3906.25f, CommonUtils.getDeviceFreeSpace(), 0.01f);
        assertEquals(c.get().getExternalFilesDir(null).getPath(), CommonUtils.getExternalFilesPath());
        assertEquals(c.get().getExternalCacheDir().getPath(), CommonUtils.getExternalCachePath());
        assertEquals(app().getApplicationInfo().targetSdkVersion, CommonUtils.getTargetVersion());
        // The test expects an empty JSON array for these coordinates.
        assertEquals("[]", CommonUtils.getLocationInfo("{\"latitude\":1}"));
        assertEquals(Build.VERSION.SDK_INT, SupportHelper.getSdkVersion());
        assertFalse(SupportHelper.isStorageLegacy());
    }

    @Test
    public void classProbing() throws Exception {
        // vibrate is a public static method, so the probe answers true.
        assertTrue(CommonUtils.isMethodStaticAndPublic("com.lorrelix.commonutils.CommonUtils", "vibrate"));
        // The check fails for _getMetaData, and for a class that does not exist it returns false
        // rather than throwing.
        assertFalse(CommonUtils.isMethodStaticAndPublic("com.lorrelix.commonutils.CommonUtils", "_getMetaData"));
        assertFalse(CommonUtils.isMethodStaticAndPublic("no.Such", "x"));
        assertTrue(CommonUtils.isClassExists("com.lorrelix.commonutils.SharedPreferencesHelper"));
        assertFalse(CommonUtils.isClassExists("no.Such"));
        // Class information maps each method name to its return type name, a static flag and its
        // parameter type names.
        JSONObject set = new JSONObject(CommonUtils.getClassInformation("com.lorrelix.commonutils.SharedPreferencesHelper")).getJSONObject("set");
        assertEquals("boolean", set.getString("resultTypeName"));
        assertTrue(set.getBoolean("isStatic"));
        assertEquals("[\"android.content.Context\",\"java.lang.String\",\"java.lang.String\",\"java.lang.String\"]",
                set.getJSONArray("parameterTypes").toString());
        assertEquals("", CommonUtils.getClassInformation("no.Such"));
    }

    /**
     * Installs a package with a fixed signature, a launcher activity and a text share activity.
     * The app-launch, chooser and signature tests rely on these.
     */
    private static ComponentName installOtherApp() throws Exception {
        PackageManager pm = app().getPackageManager();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.other.app";
        pi.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4, 5})};
        shadowOf(pm).installPackage(pi);
        ComponentName main = new ComponentName("com.other.app", "com.other.app.Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addCategory(Intent.CATEGORY_DEFAULT);
        share.addDataType("text/plain");
        shadowOf(pm).addIntentFilterForActivity(main, share);
        return main;
    }

    @Test
    public void otherAppsAndSettings() throws Exception {
        ComponentName main = installOtherApp();
        Script.start();
        // Package lookup ignores case.
        assertTrue(CommonUtils.isPackageInstalled("COM.OTHER.APP"));
        assertFalse(CommonUtils.isPackageInstalled("com.none"));

        // Starts the other app's launcher with action act.X and a string extra parsed from the
        // JSON list; an uninstalled package returns false.
        assertTrue(CommonUtils.startOtherApplication("com.other.app", "act.X", "", "[{\"type\":\"string\",\"name\":\"a\",\"value\":\"b\"}]"));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.other.app", started.getComponent().getPackageName());
        assertEquals("act.X", started.getAction());
        assertEquals("b", started.getStringExtra("a"));
        assertFalse(CommonUtils.startOtherApplication("com.none", "", "", "[]"));

        // An empty package name links to this app's own store page.
        CommonUtils.openGooglePlay("");
        assertEquals("market://details?id=com.cocos.game", shadowOf(app()).getNextStartedActivity().getDataString());
        CommonUtils.openAppSettings("com.other.app");
        started = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:com.other.app", started.getDataString());
        // The notification settings intent carries this app's package.
        assertTrue(CommonUtils.openAppNotification());
        assertEquals("com.cocos.game", shadowOf(app()).getNextStartedActivity().getStringExtra("android.provider.extra.APP_PACKAGE"));

        // The enabled state follows the NotificationManager's own flag.
        assertTrue(CommonUtils.isNotificationEnabled());
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(CommonUtils.isNotificationEnabled());

        // The third argument, other.app|, keeps com.other.app's share activity out of the chooser.
        // The text rides in the wrapped send intent.
        assertTrue(CommonUtils.openSystemShare("T", "text", "other.app|"));
        started = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        assertEquals(Arrays.asList(main), Arrays.asList(started.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS)));
        assertEquals("text", started.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // Returns true and kills the current process, which Robolectric only records.
        assertTrue(CommonUtils.exitWithCode(0));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void permissions() {
        ActivityController<AppActivity> c = Script.start();
        AppActivity a = c.get();
        assertFalse(CommonUtils.isPermissionGranted(Manifest.permission.CAMERA));
        // Permissions are joined with &. The activity request uses code 1000, and the caller's
        // number 5 comes back in the reply.
        CommonUtils.requestPermissions(Manifest.permission.CAMERA + "&" + Manifest.permission.RECORD_AUDIO, 5);
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        assertEquals(1000, req.requestCode);
        assertEquals(2, req.requestedPermissions.length);
        // Both permissions granted answers the first caller with true.
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{0, 0});
        CommonUtils.requestPermissions(Manifest.permission.CAMERA, 6);
        a.onRequestPermissionsResult(1000, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial, demanding the permission again returns false and issues a new request
        // with code 1.
        assertFalse(CommonUtils.demandPermissionGranted(Manifest.permission.CAMERA));
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        assertTrue(CommonUtils.demandMutilPermissionGranted(Manifest.permission.CAMERA + "&" + Manifest.permission.RECORD_AUDIO));
        // The permission is already granted, so the reply is true. The three replies carry each
        // caller's number and result in call order.
        CommonUtils.requestPermissions(Manifest.permission.CAMERA, 7);
        assertEquals(Arrays.asList("call_local_script [5,true]", "call_local_script [6,false]", "call_local_script [7,true]"), Script.messages());
    }

    @Test
    public void vibrate() {
        Script.start();
        CommonUtils.vibrate(0.5f);
        // 0.5 becomes 500 ms, so the argument is taken as seconds.
        assertEquals(500, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void notchAndScreenInfo() throws Exception {
        ActivityController<AppActivity> c = Script.start();
        NotchHelper.setNotchSupport(c.get());
        // Notch support lets the window draw into short-edge cutouts.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                c.get().getWindow().getAttributes().layoutInDisplayCutoutMode);
        JSONObject notch = new JSONObject(NotchHelper.getNotchInfo());
        assertTrue(notch.getBoolean("SUPPORT_ANDROID_P"));
        assertTrue(notch.getBoolean("SUPPORT_ANDROID_O"));
        JSONObject p = notch.getJSONObject("ANDROIDP");
        // The test display has no cutout, so no notch and a zero size are reported.
        assertFalse(p.getBoolean("HAS_NOTCH"));
        assertEquals(0, p.getInt("NOTCH_HEIGHT"));
        assertEquals(0, p.getInt("NOTCH_WIDTH"));
        JSONObject screen = new JSONObject(NotchHelper.getScreenInfo());
        assertEquals(app().getResources().getDisplayMetrics().widthPixels, screen.getInt("widthPixels"));
        assertEquals(app().getResources().getDisplayMetrics().density, screen.getDouble("density"), 0.001);
        assertTrue(screen.has("rect"));
    }

    @Test
    public void strictModeAndPrivateDataAudit() {
        ActivityController<AppActivity> c = Script.start();
        // Policies are saved and restored so the strict ones do not carry into later tests in the
        // same JVM.
        android.os.StrictMode.ThreadPolicy oldThread = android.os.StrictMode.getThreadPolicy();
        android.os.StrictMode.VmPolicy oldVm = android.os.StrictMode.getVmPolicy();
        try {
            SupportHelper.setVmStrict();
            SupportHelper.setThreadStrict();
            // The text of LAX differs from the policies just set, which shows that both were
            // tightened.
            assertNotEquals(android.os.StrictMode.VmPolicy.LAX.toString(), android.os.StrictMode.getVmPolicy().toString());
            assertNotEquals(android.os.StrictMode.ThreadPolicy.LAX.toString(), android.os.StrictMode.getThreadPolicy().toString());
        } finally {
            android.os.StrictMode.setThreadPolicy(oldThread);
            android.os.StrictMode.setVmPolicy(oldVm);
        }
        SupportHelper.checkPrivateData(c.get());
        AppOpsManager ops = c.get().getSystemService(AppOpsManager.class);
        // A noted location access is reported to the script as an error with the op name and its
        // message.
        shadowOf(ops).simulateAsyncOpNoted(new AsyncNotedAppOp(AppOpsManager.OP_COARSE_LOCATION, Process.myUid(), null, "why", 0));
        assertEquals("call_script [\"on_native_error\",\"SupportHelper.checkPrivateData\",\"android:coarse_location\",\"why\"]", Script.last());
    }

    @Test
    public void sharedPreferences() {
        assertTrue(SharedPreferencesHelper.set(app(), "f", "k", "v"));
        assertEquals("v", SharedPreferencesHelper.get(app(), "f", "k"));
        // A missing key reads as an empty string.
        assertEquals("", SharedPreferencesHelper.get(app(), "f", "missing"));
    }

    // ---- rules ----

    @Test
    public void callbackRegistryOneShotRemovalWhileTriggeringAndArity() {
        List<String> seen = new ArrayList<>();
        // Two one-shot callbacks and one lasting callback share a key; the lasting one adds a
        // further one-shot during the first trigger.
        CommonUtils.addLogicAppCallbackOnce("t-k", (CommonUtils.EmptyCallback) () -> seen.add("once1"));
        CommonUtils.addLogicAppCallbackOnce("t-k", (CommonUtils.EmptyCallback) () -> seen.add("once2"));
        CommonUtils.addLogicAppCallback("t-k", (CommonUtils.EmptyCallback) () -> {
            seen.add("always");
            if (seen.size() == 3) {
                CommonUtils.addLogicAppCallbackOnce("t-k", (CommonUtils.EmptyCallback) () -> seen.add("added"));
            }
        });
        CommonUtils.triggerLogicAppCallbacks("t-k");
        CommonUtils.triggerLogicAppCallbacks("t-k");
        // The first trigger gives once1, once2 and always; at size 3, always adds one. The new
        // one-shot waits for the next trigger, where it runs before always; at size 4 nothing more
        // is added.
        assertEquals(Arrays.asList("once1", "once2", "always", "added", "always"), seen);

        CommonUtils.addLogicAppCallback("t-2", (CommonUtils.P2Callback<Integer, String>) (a, b) -> seen.add(a + b));
        CommonUtils.triggerLogicAppCallbacks("t-2", 1, "x");
        // seen.get(5): the five entries above come first, then 1 and x joined.
        assertEquals("1x", seen.get(5));
        // A trigger with fewer arguments than the registered callback takes fails with
        // ClassCastException.
        assertThrows(ClassCastException.class, () -> CommonUtils.triggerLogicAppCallbacks("t-2", 1));
    }

    @Test
    public void extrasParserOfOpenApplicationPage() {
        Script.start();
        // Of eight entries, only the string, boolean, int, double and long ones land, and the
        // string 12 converts to an int. The float, the int x and the bare 5 are dropped.
        String extras = "[{\"type\":\"string\",\"name\":\"s\",\"value\":\"v\"},{\"type\":\"boolean\",\"name\":\"b\",\"value\":true},"
                + "{\"type\":\"int\",\"name\":\"i\",\"value\":\"12\"},{\"type\":\"double\",\"name\":\"d\",\"value\":1.5},"
                + "{\"type\":\"long\",\"name\":\"l\",\"value\":9000000000},{\"type\":\"float\",\"name\":\"f\",\"value\":1},"
                + "{\"type\":\"int\",\"name\":\"bad\",\"value\":\"x\"},5]";
        assertTrue(CommonUtils.openApplicationPage("com.x", "com.x.Main", "act.Y", "x://y", extras));
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName("com.x", "com.x.Main"), i.getComponent());
        assertEquals("act.Y", i.getAction());
        assertEquals("x://y", i.getDataString());
        // The started page runs in a new task.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Bundle b = i.getExtras();
        assertEquals("v", b.getString("s"));
        assertTrue(b.getBoolean("b"));
        assertEquals(12, b.getInt("i"));
        assertEquals(1.5, b.getDouble("d"), 0);
        assertEquals(9000000000L, b.getLong("l"));
        assertEquals(5, b.size());

        // Extras that are not JSON still open the page, with no extras, and an empty action sets
        // none.
        assertTrue(CommonUtils.openApplicationPage("com.x", "com.x.Main", "", "", "not json"));
        i = shadowOf(app()).getNextStartedActivity();
        assertNull(i.getAction());
        assertTrue(i.getExtras() == null || i.getExtras().isEmpty());
    }

    @Test
    public void signatureFormatting() throws Exception {
        installOtherApp();
        Script.start();
        // Signature digests are formatted as upper-case hex byte pairs joined by colons: 16 pairs
        // for MD5, 20 for SHA-1.
        assertEquals("7C:FD:D0:78:89:B3:29:5D:6A:55:09:14:AB:35:E0:68", CommonUtils.signatureGetMd5("com.other.app"));
        assertEquals("11:96:6A:B9:C0:99:F8:FA:BE:FA:C5:4C:08:D5:BE:2B:D8:C9:03:AF", CommonUtils.gisnatureGetSha1("com.other.app"));
        // An uninstalled package gives null.
        assertNull(CommonUtils.signatureGetMd5("no.such.pkg"));
    }
}
