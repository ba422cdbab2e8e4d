/*
 * Reports notch (display cutout) and screen data for the app's current activity as JSON strings.
 * getNotchInfo picks a path from two static flags and the SDK level. From Android P it reads the
 * platform DisplayCutout. On Android O and O_MR1 it runs four vendor probes and nests each result
 * under its own key, and below O it writes only the two flags. Each probe starts from a fresh
 * default object from getJSONObject and catches its own failure, recording HAS_NOTCH false and the
 * message, so one failed probe doesn't stop the rest. setNotchSupport and getScreenInfo work apart
 * from that path.
 */
package com.lorrelix.commonutils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotchHelper {

    private static String SUPPORT_ANDROID_P_KEY = "SUPPORT_ANDROID_P"; // if the current system is above android p.
    private static String SUPPORT_ANDROID_O_KEY = "SUPPORT_ANDROID_O"; // if the version is above android o.
    private static String NOTCH_WIDTH_KEY = "NOTCH_WIDTH";
    private static String NOTCH_HEIGHT_KEY = "NOTCH_HEIGHT";
    private static String HAS_NOTCH_KEY = "HAS_NOTCH";
    private static String EXCEPTION_MESSAGE_KEY = "EXCEPTION_MESSAGE";
    private static String DEVICE_TYPE_XIAOMI = "XIAOMI";
    private static String DEVICE_TYPE_VIVO = "VIVO";
    private static String DEVICE_TYPE_OPPO = "OPPO";
    private static String DEVICE_TYPE_HUAWEI = "HUAWEI";
    private static String DEVICE_TYPE_ANDROIDP = "ANDROIDP";
    private static final int VIVO_FILLET = 0x00000008;
    /**
     * Feature id passed to FtFeature.isFeatureSupport by getNotchParamsVivo.
     */
    private static final int VIVO_NOTCH = 0x00000020;
    /**
     * Both flags start true and nothing in this class reassigns them; supprtAndroidP copies
     * supprtAndroidO's value once at class initialization, so the two are not linked afterwards.
     */
    private static Boolean supprtAndroidO = true;
    private static Boolean supprtAndroidP = supprtAndroidO;

    /**
     * From Android P, sets the window's cutout mode to SHORT_EDGES so the window may lay out into
     * the cutout area on the short screen edges; on older versions it changes nothing.
     */
    public static void setNotchSupport(Activity activity) {
        if (supprtAndroidP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
        } else if (supprtAndroidO) {

        }
    }

    /**
     * Builds the default result each probe fills in: no notch and zero width and height. Putting a
     * null value into an org.json object leaves the key out, so EXCEPTION_MESSAGE appears only
     * after a probe fails with a non-null message.
     */
    private static JSONObject getJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(EXCEPTION_MESSAGE_KEY, null);
        jo.put(HAS_NOTCH_KEY, false);
        jo.put(NOTCH_HEIGHT_KEY, 0);
        jo.put(NOTCH_WIDTH_KEY, 0);
        return jo;
    }

    /**
     * Takes the activity from CommonUtils.getAppActivity and returns the combined JSON as a
     * string. The probes handle their own exceptions, so the outer catch only sees failures
     * outside them, which it rethrows unchecked.
     */
    public static String getNotchInfo() {
        Activity activity = CommonUtils.getAppActivity();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SUPPORT_ANDROID_P_KEY, supprtAndroidP);
            jsonObject.put(SUPPORT_ANDROID_O_KEY, supprtAndroidO);
            // Example: on an API 29 device the result holds the two flags and an ANDROIDP object;
            // on API 27 it holds the four vendor objects instead; on API 25 it holds only the
            // flags.
            if (supprtAndroidP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                JSONObject androidP = getNotchParamsAndroidP(activity, getJSONObject());
                jsonObject.put(DEVICE_TYPE_ANDROIDP, androidP);
            } else if (supprtAndroidO && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                JSONObject huawei = getNotchParamsHuawei(activity, getJSONObject());
                jsonObject.put(DEVICE_TYPE_HUAWEI, huawei);
                JSONObject vivo = getNotchParamsVivo(activity, getJSONObject());
                jsonObject.put(DEVICE_TYPE_VIVO, vivo);
                JSONObject oppo = getNotchParamsOppo(activity, getJSONObject());
                jsonObject.put(DEVICE_TYPE_OPPO, oppo);
                JSONObject mi = getNotchParamsXiaoMi(activity, getJSONObject());
                jsonObject.put(DEVICE_TYPE_XIAOMI, mi);
            }
            return jsonObject.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fills jsonObject from the decor view's root insets and its cutout. getRootWindowInsets gives
     * null while the decor view is not attached, and that case, like a missing cutout, ends in the
     * catch, which sets HAS_NOTCH false and records the message.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    private static JSONObject getNotchParamsAndroidP(Activity activity, JSONObject jsonObject) throws JSONException {
        try {
            View decorView = activity.getWindow().getDecorView();
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            // A null cutout is turned into an exception so the catch writes the same no-notch
            // result as any other failure.
            if (displayCutout == null)
                throw new IllegalStateException("displayCutout is null, maybe user closed the cutout mode");
            jsonObject.put("getSafeInsetLeft", displayCutout.getSafeInsetLeft());
            jsonObject.put("getSafeInsetRight", displayCutout.getSafeInsetRight());
            jsonObject.put("getSafeInsetTop", displayCutout.getSafeInsetTop());
            jsonObject.put("getSafeInsetBottom", displayCutout.getSafeInsetBottom());
            jsonObject.put("getStableInsetLeft", windowInsets.getStableInsetLeft());
            jsonObject.put("getStableInsetRight", windowInsets.getStableInsetRight());
            jsonObject.put("getStableInsetTop", windowInsets.getStableInsetTop());
            jsonObject.put("getStableInsetBottom", windowInsets.getStableInsetBottom());
            jsonObject.put("getSystemWindowInsetLeft", windowInsets.getSystemWindowInsetLeft());
            jsonObject.put("getSystemWindowInsetRight", windowInsets.getSystemWindowInsetRight());
            jsonObject.put("getSystemWindowInsetTop", windowInsets.getSystemWindowInsetTop());
            jsonObject.put("getSystemWindowInsetBottom", windowInsets.getSystemWindowInsetBottom());
            JSONArray jsonArray = new JSONArray();
            List<Rect> rects = displayCutout.getBoundingRects();
            for (int i = 0; i < rects.size(); i++) {
                jsonArray.put(rects.get(i).toShortString());
            }
            jsonObject.put("getBoundingRects", jsonArray);
            // Any bounding rectangle counts as a notch; an empty list keeps width and height at
            // their defaults of 0.
            boolean hasNotch = rects.size() != 0;
            jsonObject.put(HAS_NOTCH_KEY, hasNotch);
            if (hasNotch) {
                Display display = activity.getWindowManager().getDefaultDisplay();
                // The rotation picks one safe inset: top at ROTATION_0, left at 90, bottom at 180,
                // right at 270. Any other value leaves notchHeight at 0.
                int rotation = display.getOrientation();
                int notchHeight = 0;
                if (rotation == Surface.ROTATION_0) {
                    notchHeight = displayCutout.getSafeInsetTop();
                } else if (rotation == Surface.ROTATION_90) {
                    notchHeight = displayCutout.getSafeInsetLeft();
                } else if (rotation == Surface.ROTATION_180) {
                    notchHeight = displayCutout.getSafeInsetBottom();
                } else if (rotation == Surface.ROTATION_270) {
                    notchHeight = displayCutout.getSafeInsetRight();
                }
                // Width gets the same inset value as height, so both keys match on this path.
                jsonObject.put(NOTCH_HEIGHT_KEY, notchHeight);
                jsonObject.put(NOTCH_WIDTH_KEY, notchHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject.put(HAS_NOTCH_KEY, false);
            jsonObject.put(EXCEPTION_MESSAGE_KEY, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Probes through a class loaded by name from the activity's class loader. Where that class or
     * its methods don't exist, the exception lands in the catch and the result reports no notch
     * along with the message.
     */
    private static JSONObject getNotchParamsHuawei(Activity activity, JSONObject jsonObject) throws JSONException {
        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The methods are static, so the Class object passed to invoke is ignored as a
            // receiver.
            boolean hasNotch = (boolean) get.invoke(HwNotchSizeUtil);
            // The device answer only counts when the app's meta-data entry android.notch_support
            // is true; false is passed as the default.
            boolean confNotchSupport = CommonUtils.getMetaData("android.notch_support", false);
            hasNotch = hasNotch && confNotchSupport;
            jsonObject.put(HAS_NOTCH_KEY, hasNotch);
            if (hasNotch) {
                Method getNotchSize = HwNotchSizeUtil.getMethod("getNotchSize");
                int[] ret = (int[]) getNotchSize.invoke(HwNotchSizeUtil);
                // The array is read as width at index 0 and height at index 1; any other length
                // leaves both at 0.
                if (ret.length == 2) {
                    jsonObject.put(NOTCH_HEIGHT_KEY, ret[1]);
                    jsonObject.put(NOTCH_WIDTH_KEY, ret[0]);
                }
            }
        } catch (Exception e) {
            jsonObject.put(HAS_NOTCH_KEY, false);
            jsonObject.put(EXCEPTION_MESSAGE_KEY, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Asks FtFeature.isFeatureSupport about VIVO_NOTCH through reflection. On a match the size is
     * fixed at 27 high by 100 wide, passed through TinyCommonTools.dip2px rather than read from
     * the device.
     */
    private static JSONObject getNotchParamsVivo(Activity activity, JSONObject jsonObject) throws JSONException {
        try {
            ClassLoader cl = activity.getClassLoader();
            Class ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            boolean hasNotch = (boolean) get.invoke(ftFeature, VIVO_NOTCH);
            jsonObject.put(HAS_NOTCH_KEY, hasNotch);
            if (hasNotch) {
                jsonObject.put(NOTCH_HEIGHT_KEY, TinyCommonTools.dip2px(activity, 27));
                jsonObject.put(NOTCH_WIDTH_KEY, TinyCommonTools.dip2px(activity, 100));
            }
        } catch (Exception e) {
            jsonObject.put(HAS_NOTCH_KEY, false);
            jsonObject.put(EXCEPTION_MESSAGE_KEY, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Presence comes from a package-manager system feature, with no reflection. The size is a
     * fixed 80 high by 324 wide and gets no unit conversion, unlike getNotchParamsVivo.
     */
    private static JSONObject getNotchParamsOppo(Activity activity, JSONObject jsonObject) throws JSONException {
        try {
            boolean hasNotch = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            jsonObject.put(HAS_NOTCH_KEY, hasNotch);
            if (hasNotch) {
                jsonObject.put(NOTCH_HEIGHT_KEY, 80);
                jsonObject.put(NOTCH_WIDTH_KEY, 324);
            }
        } catch (Exception e) {
            jsonObject.put(HAS_NOTCH_KEY, false);
            jsonObject.put(EXCEPTION_MESSAGE_KEY, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Checks the system property ro.miui.notch only when the app's meta-data notch.config equals
     * portrait|landscape, ignoring case. Any other value, including the empty default, reports no
     * notch.
     */
    private static JSONObject getNotchParamsXiaoMi(Activity activity, JSONObject jsonObject) throws JSONException {
        try {
            boolean hasNotch = false;
            String config = CommonUtils.getMetaData("notch.config", "");
            if ("portrait|landscape".equalsIgnoreCase(config)) {
                hasNotch = SystemPropertiesUtil.getIntMethod("ro.miui.notch", 0) == 1;
            }
            jsonObject.put(HAS_NOTCH_KEY, hasNotch);
            if (hasNotch) {
                // getIdentifier returns 0 when the framework has no such dimen, so a missing
                // notch_height or notch_width keeps its default of 0 while HAS_NOTCH stays true.
                int resourceId = activity.getResources().getIdentifier("notch_height", "dimen", "android");
                if (resourceId > 0) {
                    int notchHeight = activity.getResources().getDimensionPixelSize(resourceId);
                    jsonObject.put(NOTCH_HEIGHT_KEY, notchHeight);
                }
                resourceId = activity.getResources().getIdentifier("notch_width", "dimen", "android");
                if (resourceId > 0) {
                    int notchWidth = activity.getResources().getDimensionPixelSize(resourceId);
                    jsonObject.put(NOTCH_WIDTH_KEY, notchWidth);
                }
            }
        } catch (Exception e) {
            jsonObject.put(HAS_NOTCH_KEY, false);
            jsonObject.put(EXCEPTION_MESSAGE_KEY, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Collects display metrics, the status bar height and Display values for the current activity.
     * A failure only prints its trace, so the string holds whatever keys were put before it; a
     * null activity gives {}.
     */
    public static String getScreenInfo() {
        Activity activity = CommonUtils.getAppActivity();
        JSONObject jsonObject = new JSONObject();
        try {
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            jsonObject.put("density", displayMetrics.density);
            jsonObject.put("densityDpi", displayMetrics.densityDpi);
            jsonObject.put("scaledDensity", displayMetrics.scaledDensity);
            jsonObject.put("heightPixels", displayMetrics.heightPixels);
            jsonObject.put("widthPixels", displayMetrics.widthPixels);
            jsonObject.put("xdpi", displayMetrics.xdpi);
            jsonObject.put("ydpi", displayMetrics.ydpi);
            int statusBarHeight = 0;
            // The status bar height comes from the framework dimen resource, in pixels, and is 0
            // when the resource doesn't exist.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
            jsonObject.put("status_bar_height", statusBarHeight);

            Display display = activity.getWindowManager().getDefaultDisplay();
            jsonObject.put("width", display.getWidth());
            jsonObject.put("height", display.getHeight());
            jsonObject.put("pixelFormat", display.getPixelFormat());
            jsonObject.put("orientation", display.getOrientation());
            Rect rect = new Rect();
            display.getRectSize(rect);
            jsonObject.put("rect", rect.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
